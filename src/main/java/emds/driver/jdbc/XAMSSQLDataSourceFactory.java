/*
 * Creates a SQL Server XA data source whose URL, user and password are set directly from the
 * arguments, with no parsing or prefix check of its own.
 */
package emds.driver.jdbc;

import com.microsoft.sqlserver.jdbc.SQLServerXADataSource;

import emds.util.xa.XADataSourceFactory;

import java.sql.SQLException;

import javax.sql.XADataSource;

/**
 * Factory to create {@link SQLServerXADataSource} for our encapsulated JDBC-Driver
 * implementation
 */
public class XAMSSQLDataSourceFactory implements XADataSourceFactory {

	@Override
	public XADataSource createXADataSource(String user, String password,
			String url) throws SQLException {

		SQLServerXADataSource mssqlDataSource = new SQLServerXADataSource();

		// Unlike the DB2 and Informix factories, host, port and properties are not extracted here
		// but stay inside the URL handed to the driver.
		mssqlDataSource.setURL(url);
		mssqlDataSource.setUser(user);
		mssqlDataSource.setPassword(password);
		return mssqlDataSource;
	}

	@Override
	public boolean supportsBranchMigration() {
		return false;
	}

	public static void main(String[] args) throws SQLException {
		XAMSSQLDataSourceFactory f = new XAMSSQLDataSourceFactory();
		f.createXADataSource("user", "psd",
				"jdbc:db2://hosta/dab2;currentLockTimeout=20");
	}

}
