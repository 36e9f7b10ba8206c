package emds.driver.jdbc;

import com.ibm.db2.jcc.DB2XADataSource;

import emds.util.xa.XADataSourceFactory;

import java.lang.reflect.Method;
import java.sql.SQLException;

import javax.sql.XADataSource;

/**
 * Factory to create {@link DB2XADataSource} for our encapsulated JDBC-Driver
 * implementation
 */
public class XADB2DataSourceFactory implements XADataSourceFactory {

	static final String JDBC_URL_PREFIX = "jdbc:db2://";

	/**
	 * Parameter types are tried in this order, and the first overload found wins, so a String
	 * setter is preferred over a numeric one.
	 */
	static Class<?>[] valueParams = new Class<?>[] { String.class, int.class,
			short.class, long.class };

	private static void assignValue(DB2XADataSource dataSource, String methodName,
			String value) throws SQLException {
		Method m = null;
		int typePos = -1;
		for (int i = 0; i < valueParams.length; i++) {
			try {
				// getMethod throws when no public setter takes this type, and the catch moves on
				// to the next type.
				m = dataSource.getClass().getMethod(methodName, valueParams[i]);
				typePos = i;
				break;
			} catch (Exception e) {
				// iterate around
			}
		}
		// Reached when no type matched; throwing here also keeps a typePos of -1 from being used
		// as an index below.
		if (m == null) {
			throw new SQLException("No setter " + methodName + " on db2-datasource");
		}

		Object objValue = null;
		if (valueParams[typePos] == String.class) {
			objValue = value;
		} else if (valueParams[typePos] == int.class) {
			// A non-numeric value makes the parse throw NumberFormatException rather than
			// SQLException.
			objValue = new Integer(Integer.parseInt(value));
		} else if (valueParams[typePos] == long.class) {
			objValue = new Long(Long.parseLong(value));
		} else if (valueParams[typePos] == short.class) {
			objValue = new Short(Short.parseShort(value));
		}

		try {
			m.invoke(dataSource, objValue);
		} catch (Exception e) {
			throw new SQLException("Failed to invoke method" + methodName
					+ " on db2-datasource");
		}
	}

	private static void prepareDataSource(DB2XADataSource dataSource,
			String url) throws SQLException {

		if (!url.startsWith(JDBC_URL_PREFIX)) {
			throw new SQLException(
					"Excpected url for db2 database in format jdbc:db2://<host>:<port>/<database>");
		}
		url = url.substring(JDBC_URL_PREFIX.length());
		String host = null;
		String port = null;
		String database = null;

		// split to <hostname>:<port>/<database>;<property1>;...;<propertyN>
		int dbPart = url.indexOf("/");
		// Example: hosta:50000/dab2;a=1 gives host hosta:50000 and database dab2;a=1. A slash at
		// index 0, or no slash at all, leaves the whole rest as host.
		if (dbPart > 0) {
			database = url.substring(dbPart + 1);
			host = url.substring(0, dbPart);
		} else {
			host = url;
		}
		int portIdx = host.indexOf(':');
		if (portIdx > 0) {
			port = host.substring(portIdx + 1);
			host = host.substring(0, portIdx);
		}
		// Properties are only found after a database segment; without a slash, any ;key=value
		// stays inside the host.
		if (database != null && database.contains(";")) {
			String[] parts = database.split(";");
			database = parts[0];
			for (int i = 1; i < parts.length; i++) {
				String part = parts[i];
				int idx = part.indexOf("=");
				if (idx < 0) {
					throw new SQLException("Expected <property>=<value> in db2 url, got " + part);
				}
				String key = part.substring(0, idx);
				// setter names need the attribute's first letter
				// in upper case
				String val = part.substring(idx + 1);
				// currentLockTimeout becomes setCurrentLockTimeout; an empty key, as in =5, makes
				// charAt throw.
				if (Character.isLowerCase(key.charAt(0))) {
					key = Character.toUpperCase(key.charAt(0))
							+ key.substring(1);
				}
				String methodName = "set" + key;
				assignValue(dataSource, methodName, val);
			}
		}
		if (port != null) {
			dataSource.setPortNumber(Integer.parseInt(port));

		}
		if (database != null) {
			dataSource.setDatabaseName(database);
		}
		if (host != null) {
			dataSource.setServerName(host);
		}
	}

	@Override
	public XADataSource createXADataSource(String user, String password,
			String url) throws SQLException {

		DB2XADataSource db2DataSource = new DB2XADataSource();

		db2DataSource.setUser(user);
		db2DataSource.setPassword(password);
		prepareDataSource(db2DataSource, url);
		return db2DataSource;
	}

	@Override
	public boolean supportsBranchMigration() {
		return false;
	}

	public static void main(String[] args) throws SQLException {
		XADB2DataSourceFactory f = new XADB2DataSourceFactory();
		f.createXADataSource("user", "psd",
				"jdbc:db2://hosta/dab2;currentLockTimeout=20");
	}

}
