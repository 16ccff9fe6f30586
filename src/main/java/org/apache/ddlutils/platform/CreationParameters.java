package org.apache.ddlutils.platform;

/**
 * Parameters of table creation handed to the change handlers. PostgreSQL tables take none.
 */
public class CreationParameters {
}
