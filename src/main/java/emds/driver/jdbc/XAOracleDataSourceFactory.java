/*
 * Creates an Oracle XA data source from the given user, password and URL; the URL is stored
 * unparsed, with no prefix check here.
 */
package emds.driver.jdbc;

import emds.util.xa.XADataSourceFactory;

import java.sql.SQLException;

import javax.sql.XADataSource;

import oracle.jdbc.xa.client.OracleXADataSource;

/**
 * This class creates OracleXADataSources
 * 
 */
public class XAOracleDataSourceFactory implements XADataSourceFactory {

    /**
     * {@inheritDoc}
     */
    @Override
    public XADataSource createXADataSource(String user, String password,
            String url) throws SQLException {
        // A new data source is built on every call, so separate calls never share an instance.
        OracleXADataSource oracleDataSource = new OracleXADataSource();
        oracleDataSource.setUser(user);
        oracleDataSource.setPassword(password);
        oracleDataSource.setURL(url);
        return oracleDataSource;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean supportsBranchMigration() {
        return false;
    }

}
