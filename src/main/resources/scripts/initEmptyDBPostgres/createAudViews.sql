CREATE OR REPLACE VIEW aud.v_valsh AS
    SELECT id, time, obj_id, class_id, audsid, user_id, qual, base_id, value FROM aud.valsh;
GRANT SELECT ON aud.v_valsh TO aud_reader;
