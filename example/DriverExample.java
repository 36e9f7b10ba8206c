/*
 * Loads a driver factory by class name and drives it as the host server would. A data source
 * factory yields an XA connection, and the database product name and version are printed. A JMS
 * factory instead gets settings built from the arguments. It sends one text message to its own
 * destination through a non-XA connection and waits for it, then opens and closes an XA connection
 * of the same kind. SQL, technical and JMS failures print the message and any cause, then exit
 * with status 1.
 */
import emds.epi.decl.exceptions.TechnicalException;
import emds.epi.decl.server.landscape.JMSTransport;
import emds.util.xa.JMSConnectionFactory;
import emds.util.xa.JMSConnectionSettings;
import emds.util.xa.XADataSourceFactory;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.MessageConsumer;
import javax.jms.QueueConnection;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.jms.TopicConnection;
import javax.jms.XAQueueConnection;
import javax.jms.XATopicConnection;
import javax.sql.XAConnection;

/**
 * Does the host server's part: loads a driver by class name, hands it the settings and uses what
 * comes back.
 * <pre>
 * DriverExample &lt;XADataSourceFactory class&gt; url user password
 * DriverExample &lt;JMSConnectionFactory class&gt; brokerUrl queue|topic destination [key=value ...]
 * </pre>
 */
public class DriverExample {

	public static void main(String[] args) throws Exception {
		// Needs a public no-argument constructor; reflection failures are not caught and leave
		// main.
		Object factory = Class.forName(args[0]).getDeclaredConstructor().newInstance();
		try {
			if (factory instanceof XADataSourceFactory) {
				useDataSource((XADataSourceFactory) factory, args[1], args[2], args[3]);
			} else {
				// Any object that is not an XADataSourceFactory is cast here, so a class
				// implementing neither interface ends in a ClassCastException, which the catch
				// below does not handle.
				useJms((JMSConnectionFactory) factory, args);
			}
		} catch (SQLException | TechnicalException | JMSException e) {
			System.err.println(e.getMessage() + (e.getCause() == null ? "" : ": " + e.getCause()));
			System.exit(1);
		}
	}

	private static void useDataSource(XADataSourceFactory factory, String url, String user,
			String password) throws SQLException {
		// The command line gives url, user, password, but the factory takes user, password, url.
		XAConnection xaConnection = factory.createXADataSource(user, password, url).getXAConnection();
		try (Connection connection = xaConnection.getConnection()) {
			DatabaseMetaData metaData = connection.getMetaData();
			System.out.println(metaData.getDatabaseProductName() + " "
					+ metaData.getDatabaseProductVersion());
		} finally {
			// Runs after the logical connection is closed, and also when getConnection or the
			// metadata calls throw.
			xaConnection.close();
		}
	}

	private static void useJms(JMSConnectionFactory factory, String[] args)
			throws TechnicalException, JMSException {
		// Anything but exactly "topic", including "Topic", selects queues.
		boolean topic = "topic".equals(args[2]);
		Map<String, String> properties = new HashMap<>();
		for (int i = 4; i < args.length; i++) {
			int idx = args[i].indexOf('=');
			// Splits at the first '=', so "a=b=c" gives key a and value b=c. An argument without
			// '=' makes idx -1, and substring throws. A repeated key keeps its last value.
			properties.put(args[i].substring(0, idx), args[i].substring(idx + 1));
		}
		JMSConnectionSettings settings = new JMSConnectionSettings(args[1], null, null, null, null,
				args[3], properties);

		Class<? extends javax.jms.Connection> kind = topic ? TopicConnection.class : QueueConnection.class;
		javax.jms.Connection connection = factory.createNonXAConnection(settings, kind);
		try {
			connection.start();
			Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
			JMSTransport transport = new JMSTransport(settings, session);
			Destination destination = topic ? factory.getTopic(transport) : factory.getQueue(transport);
			// The consumer exists before the send, which a topic needs in order to get the message
			// at all.
			MessageConsumer consumer = session.createConsumer(destination);
			session.createProducer(destination).send(session.createTextMessage("Hello from DriverExample"));
			// Waits at most 5000 ms; on null the line below prints "nothing".
			TextMessage received = (TextMessage) consumer.receive(5000);
			System.out.println("Received from " + destination + ": "
					+ (received == null ? "nothing" : received.getText()));
		} finally {
			connection.close();
		}

		Class<? extends javax.jms.XAConnection> xaKind = topic ? XATopicConnection.class
				: XAQueueConnection.class;
		javax.jms.XAConnection xaConnection = factory.createXAConnection(settings, xaKind);
		System.out.println("XA connection: " + xaConnection.getClass().getName());
		xaConnection.close();
	}
}
