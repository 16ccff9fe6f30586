-- accounts and their codes
CREATE OR REPLACE VIEW V_ACC AS
    SELECT	ID, C_CODE FROM "Z#ACC";
