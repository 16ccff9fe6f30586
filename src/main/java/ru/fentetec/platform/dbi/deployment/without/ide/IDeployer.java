/*
 * setConnectionData takes the database URL, credentials and schema; run returns a list of element
 * errors.
 */
package ru.fentetec.platform.dbi.deployment.without.ide;

import java.util.List;

import org.apache.ddlutils.DBIElementException;

public interface IDeployer {
    public List<DBIElementException> run();

    public void setConnectionData(String url, String user, String password, String schema);
}
