-- Идентификатор сеанса и пользователь, которые проверяют и записывают триггеры логирования
CREATE OR REPLACE FUNCTION get_ses_id() RETURNS NUMERIC LANGUAGE sql STABLE AS 'SELECT pg_backend_pid()::numeric';
CREATE OR REPLACE FUNCTION get_usr() RETURNS VARCHAR LANGUAGE sql STABLE AS 'SELECT session_user::varchar';
-- to_char(число) без формата, которым триггеры пишут значения NUMBER
CREATE OR REPLACE FUNCTION to_char(NUMERIC) RETURNS TEXT LANGUAGE sql IMMUTABLE AS 'SELECT $1::text';
