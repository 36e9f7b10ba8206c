/*
 * Loads each data source factory from emds.driver.jdbc by simple class name, the way the host
 * does, and checks the vendor data source it builds. URL-parsing factories must split host, port,
 * database and trailing properties into setters and must refuse URLs of another system. The other
 * factories must keep the URL and user unchanged. The last test opens a real XA connection and
 * needs a database on localhost:3306.
 */
package emds.driver.jdbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.db2.jcc.DB2XADataSource;
import com.informix.jdbcx.IfxXADataSource;
import com.microsoft.sqlserver.jdbc.SQLServerXADataSource;

import emds.util.xa.XADataSourceFactory;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.XAConnection;

import oracle.jdbc.xa.client.OracleXADataSource;

import org.junit.Test;

/**
 * The data source factories as the host loads them by class name. The MySQL test needs the
 * MariaDB database and user that .ci/run sets up.
 */
public class XADataSourceFactoriesTest {

	private static XADataSourceFactory factory(String className) throws Exception {
		return (XADataSourceFactory) Class.forName("emds.driver.jdbc." + className)
				.getDeclaredConstructor().newInstance();
	}

	/**
	 * Passes only when SQLException is thrown. The AssertionError from fail is not caught here,
	 * and any other exception also fails the test.
	 */
	private static void assertRejected(XADataSourceFactory factory, String url) {
		try {
			factory.createXADataSource("user", "pwd", url);
			fail("accepted " + url);
		} catch (SQLException expected) {
		}
	}

	@Test
	public void db2UrlGivesServerPortDatabaseAndProperties() throws Exception {
		XADataSourceFactory factory = factory("XADB2DataSourceFactory");
		// Traced: host hosta, port 50001, database dab2, and the trailing ;currentLockTimeout=20
		// becomes the int 20.
		DB2XADataSource ds = (DB2XADataSource) factory.createXADataSource("user", "pwd",
				"jdbc:db2://hosta:50001/dab2;currentLockTimeout=20");
		assertEquals("hosta", ds.getServerName());
		assertEquals(50001, ds.getPortNumber());
		assertEquals("dab2", ds.getDatabaseName());
		assertEquals(20, ds.getCurrentLockTimeout());
		assertEquals("user", ds.getUser());
		assertRejected(factory, "jdbc:informix-sqli://hosta:50001/dab2");
	}

	@Test
	public void informixUrlGivesHostPortDatabaseServerAndProperties() throws Exception {
		XADataSourceFactory factory = factory("XAInformixDataSourceFactory");
		// After the database, :INFORMIXSERVER=ol_1 gives the server name. Each further key=value,
		// such as IFX_LOCK_MODE_WAIT=10, is kept as a string property.
		IfxXADataSource ds = (IfxXADataSource) factory.createXADataSource("user", "pwd",
				"jdbc:informix-sqli://ifxhost:9088/ifx:INFORMIXSERVER=ol_1;IFX_LOCK_MODE_WAIT=10");
		assertEquals("ifxhost", ds.getIfxIFXHOST());
		assertEquals(9088, ds.getPortNumber());
		assertEquals("ifx", ds.getDatabaseName());
		assertEquals("ol_1", ds.getServerName());
		assertEquals("10", ds.getProp("IFX_LOCK_MODE_WAIT"));
		assertEquals("pwd", ds.getPassword());
		// Without a /database part the port ends at the colon and the database name stays null.
		// The server still comes from INFORMIXSERVER.
		IfxXADataSource noDatabase = (IfxXADataSource) factory.createXADataSource("user", "pwd",
				"jdbc:informix-sqli://ifxhost:9089:INFORMIXSERVER=ol_2");
		assertEquals(9089, noDatabase.getPortNumber());
		assertEquals("ol_2", noDatabase.getServerName());
		assertEquals(null, noDatabase.getDatabaseName());
		assertRejected(factory, "jdbc:db2://ifxhost:9088/ifx");
	}

	@Test
	public void sqlServerAndOracleTakeUrlAndUserAsGiven() throws Exception {
		SQLServerXADataSource mssql = (SQLServerXADataSource) factory("XAMSSQLDataSourceFactory")
				.createXADataSource("sa", "pwd", "jdbc:sqlserver://mssql:1433;databaseName=db");
		assertEquals("jdbc:sqlserver://mssql:1433;databaseName=db", mssql.getURL());
		assertEquals("sa", mssql.getUser());
		OracleXADataSource oracle = (OracleXADataSource) factory("XAOracleDataSourceFactory")
				.createXADataSource("scott", "tiger", "jdbc:oracle:thin:@//ora:1521/XE");
		assertEquals("jdbc:oracle:thin:@//ora:1521/XE", oracle.getURL());
		assertEquals("scott", oracle.getUser());
	}

	@Test
	public void mysqlDataSourceConnectsToMariaDB() throws Exception {
		// Needs user and password backend and a database named backend; the catalog checked below
		// is that name from the URL path.
		XAConnection xa = factory("XAMySQLDataSourceFactory").createXADataSource("backend",
				"backend", "jdbc:mysql://localhost:3306/backend?useSSL=false").getXAConnection();
		try (Connection connection = xa.getConnection()) {
			assertEquals("backend", connection.getCatalog());
			assertTrue(connection.getMetaData().getDatabaseProductVersion().contains("MariaDB"));
		} finally {
			// Closes the physical connection even when an assertion fails.
			xa.close();
		}
	}
}
