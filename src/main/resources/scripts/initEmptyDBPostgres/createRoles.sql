-- Триггеры любого пользователя пишут журнал; роль aud_reader читает его
DO $$ BEGIN IF NOT EXISTS (SELECT 1 FROM pg_roles WHERE rolname = 'aud_reader') THEN CREATE ROLE aud_reader; END IF; END $$;
GRANT USAGE ON SCHEMA aud TO PUBLIC;
GRANT INSERT ON aud.valsh TO PUBLIC;
GRANT USAGE ON SEQUENCE aud.vals_id TO PUBLIC;
