package emds.driver.jdbc;

import com.informix.jdbcx.IfxXADataSource;

import emds.util.xa.XADataSourceFactory;

import java.lang.reflect.Method;
import java.sql.SQLException;

import javax.sql.XADataSource;

/**
 * Factory to create {@link IfxXADataSource} for our encapsulated JDBC-Driver
 * implementation
 */
public class XAInformixDataSourceFactory implements XADataSourceFactory {

	static final String JDBC_URL_PREFIX = "jdbc:informix-sqli://";

	static Class<?>[] valueParams = new Class<?>[] { String.class, int.class,
			short.class, long.class };

	private static void assignValue(IfxXADataSource dataSource, String methodName,
			String value) throws SQLException {
		Method m = null;
		int typePos = -1;
		for (int i = 0; i < valueParams.length; i++) {
			try {
				m = dataSource.getClass().getMethod(methodName, valueParams[i]);
				typePos = i;
				break;
			} catch (Exception e) {
				// iterate around
			}
		}

		Object objValue = null;
		if (valueParams[typePos] == String.class) {
			objValue = value;
		} else if (valueParams[typePos] == int.class) {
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

	private static void prepareDataSource(IfxXADataSource dataSource,
			String url) throws SQLException {

		if (!url.startsWith(JDBC_URL_PREFIX)) {
			throw new SQLException(
					"Excpected url for informix database in format jdbc:informix-sqli://<host>:<port>[/<dbname>]:INFORMIXSERVER=<Server>");
		}
		url = url.substring(JDBC_URL_PREFIX.length());
		String host = null;
		String port = null;

		String database = null;

		// split to <hostname>:<port>/<database>;<property1>;...;<propertyN>
		// with: host:port/ifx:INFORMIXSERVER=<name of server>;propertyN
		String serverName = null;
		// Traced with localhost:9088/ifx:INFORMIXSERVER=srv;IFX_LOCK_MODE_WAIT=10, this gives host
		// localhost:9088 and database ifx:INFORMIXSERVER=srv;IFX_LOCK_MODE_WAIT=10.
		int dbPart = url.indexOf("/");
		if (dbPart > 0) {
			database = url.substring(dbPart + 1);
			host = url.substring(0, dbPart);
		} else {
			host = url;
		}
		int portIdx = host.indexOf(':');
		// localhost:9088 splits into host localhost and port 9088; in a URL without a slash, the
		// port keeps everything after the first colon, e.g. 9088:INFORMIXSERVER=srv.
		if (portIdx > 0) {
			port = host.substring(portIdx + 1);
			host = host.substring(0, portIdx);
		}
		// Without a database part, the server and the properties follow the port.
		int serverPart = port == null ? -1 : port.indexOf(':');
		if (serverPart >= 0) {
			// For 9088:INFORMIXSERVER=srv, the port becomes 9088 and the database becomes
			// :INFORMIXSERVER=srv, keeping the leading colon so the server split below still finds
			// it.
			database = port.substring(serverPart);
			port = port.substring(0, serverPart);
		}
		if (database != null && database.contains(";")) {
			// The first part keeps the database and server; IFX_LOCK_MODE_WAIT=10 is then added as
			// a property with its key unchanged.
			String[] parts = database.split(";");
			database = parts[0];
			for (int i = 1; i < parts.length; i++) {
				String part = parts[i];
				int idx = part.indexOf("=");
				if (idx < 0) {
					throw new SQLException("Expected <property>=<value> in informix url, got " + part);
				}
				String key = part.substring(0, idx);
				String val = part.substring(idx + 1);
				dataSource.addProp(key, val);
			}
		}
		if (database != null && database.contains(":")) {
			int idx = database.indexOf(':');
			// ifx:INFORMIXSERVER=srv gives server srv and database ifx. The prefix is removed only
			// if present, so ifx:srv also yields srv. A leading colon leaves the database empty.
			serverName = database.substring(idx + 1).replaceFirst("^INFORMIXSERVER=", "");
			database = database.substring(0, idx);
		}
		if (port != null) {
			dataSource.setPortNumber(Integer.parseInt(port));
		}
		// The empty database left by a URL without a slash is skipped rather than set.
		if (database != null && !database.isEmpty()) {
			dataSource.setDatabaseName(database);
		}
		if (serverName != null) {
			dataSource.setServerName(serverName);
		}
		if (host != null) {
			dataSource.setIfxIFXHOST(host);
		}
	}

	@Override
	public XADataSource createXADataSource(String user, String password,
			String url) throws SQLException {

		IfxXADataSource ifxDataSource = new IfxXADataSource();

		ifxDataSource.setUser(user);
		ifxDataSource.setPassword(password);
		prepareDataSource(ifxDataSource, url);
		return ifxDataSource;
	}

	@Override
	public boolean supportsBranchMigration() {
		return false;
	}

	public static void main(String[] args) throws SQLException {
		XAInformixDataSourceFactory f = new XAInformixDataSourceFactory();
		f.createXADataSource("user", "psd",
				"jdbc:informix-sqli://localhost:9088/ifx:INFORMIXSERVER=ol_ids_1150_1;IFX_LOCK_MODE_WAIT=10");
	}

}
