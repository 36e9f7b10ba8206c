package emds.util.xa;

import java.sql.SQLException;

import javax.sql.XADataSource;

/**
 * Creates the {@link XADataSource} for one database system. The host server loads an
 * implementation by class name from its configuration.
 */
public interface XADataSourceFactory {

	/**
	 * @param user the database user
	 * @param password the user's password
	 * @param url the JDBC URL of the database
	 * @return the configured data source
	 * @throws SQLException if the URL does not fit this database system
	 */
	XADataSource createXADataSource(String user, String password, String url)
			throws SQLException;

	/**
	 * @return true if an XA transaction branch may move between connections
	 */
	boolean supportsBranchMigration();
}
