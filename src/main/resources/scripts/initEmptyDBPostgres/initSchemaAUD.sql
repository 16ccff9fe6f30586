-- Журнал изменений, который пишет функция logvals триггеров логирования
CREATE SCHEMA IF NOT EXISTS aud;
CREATE SEQUENCE IF NOT EXISTS aud.vals_id;
CREATE TABLE IF NOT EXISTS aud.valsh (
    id NUMERIC(38) PRIMARY KEY,
    time TIMESTAMP NOT NULL,
    obj_id VARCHAR(128),
    class_id VARCHAR(16),
    audsid NUMERIC,
    user_id VARCHAR(70),
    qual VARCHAR(700),
    base_id VARCHAR(16),
    value VARCHAR(4000)
);
