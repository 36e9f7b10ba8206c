/*
 * Creates a MySQL XA data source from the given user, password and URL; the URL is stored
 * unparsed, with no prefix check here.
 */
package emds.driver.jdbc;

import com.mysql.jdbc.jdbc2.optional.MysqlXADataSource;

import emds.util.xa.XADataSourceFactory;

import java.sql.SQLException;

import javax.sql.XADataSource;

/**
 * This class creates MysqlXADataSources
 * 
 */
public class XAMySQLDataSourceFactory implements XADataSourceFactory {

    /**
     * {@inheritDoc}
     */
    @Override
    public XADataSource createXADataSource(String user, String password,
            String url) throws SQLException {
        // A new data source is built on every call, so separate calls never share an instance.
        MysqlXADataSource mySQLDataSource = new MysqlXADataSource();
        mySQLDataSource.setUser(user);
        mySQLDataSource.setPassword(password);
        mySQLDataSource.setURL(url);
        return mySQLDataSource;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean supportsBranchMigration() {
        return false;
    }
}
