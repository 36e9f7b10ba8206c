/*
 * Starts one broker for the whole class, listening on the fixed port 24053 and on a free port the
 * system picks. Each test then loads a JMS factory from emds.driver.jms by simple class name. Most
 * tests send a message through a non-XA connection to the destination the factory resolves, read
 * it back and then open XA connections. The broker is shared across tests, so each round trip uses
 * its own destination name. Unreachable ports must surface as TechnicalException.
 */
package emds.driver.jms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import broker.StandInBroker;

import com.ibm.mq.jms.MQConnectionFactory;
import com.ibm.mq.jms.MQTopicConnectionFactory;
import com.ibm.mq.jms.MQXAQueueConnectionFactory;

import emds.epi.decl.exceptions.TechnicalException;
import emds.epi.decl.server.landscape.JMSTransport;
import emds.util.xa.JMSConnectionFactory;
import emds.util.xa.JMSConnectionSettings;

import java.util.HashMap;
import java.util.Map;

import javax.jms.Connection;
import javax.jms.Destination;
import javax.jms.MessageConsumer;
import javax.jms.QueueConnection;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.jms.XAConnection;
import javax.jms.XAQueueConnection;
import javax.jms.XAQueueConnectionFactory;
import javax.jms.XATopicConnection;

import org.apache.activemq.ActiveMQConnection;
import org.apache.activemq.broker.BrokerService;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The JMS connection factories as the host loads them by class name, against the stand-in broker
 * on the default STC port 24053 and on a second, free port.
 */
public class JMSConnectionFactoriesTest {

	private static BrokerService broker;
	/**
	 * Port of the second connector, filled in by startBroker.
	 */
	private static int port;

	@BeforeClass
	public static void startBroker() throws Exception {
		// Port 0 lets the system choose a free port. Port 24053 must be free too, because STC
		// settings that name only a host reach the broker there.
		broker = StandInBroker.start("tcp://localhost:24053", "tcp://localhost:0");
		// Connectors keep the order they were added, so index 1 is the port-0 connector, and after
		// start its connect URI carries the real port.
		port = broker.getTransportConnectors().get(1).getConnectUri().getPort();
	}

	@AfterClass
	public static void stopBroker() throws Exception {
		broker.stop();
	}

	private static JMSConnectionFactory factory(String className) throws Exception {
		return (JMSConnectionFactory) Class.forName("emds.driver.jms." + className)
				.getDeclaredConstructor().newInstance();
	}

	private static JMSConnectionSettings settings(String brokerUrl, String brokerUser,
			String userName, String destination, Map<String, String> properties) {
		return new JMSConnectionSettings(brokerUrl, brokerUser, null, userName, null, destination,
				properties);
	}

	/** Sends a message through a non-XA connection to the factory's destination and reads it back. */
	private static Connection roundTrip(JMSConnectionFactory factory, JMSConnectionSettings settings,
			boolean topic) throws Exception {
		Class<? extends Connection> kind = topic ? TopicConnection.class : QueueConnection.class;
		Connection connection = factory.createNonXAConnection(settings, kind);
		try {
			// The factory must return the requested topic or queue interface, not merely some
			// Connection.
			assertTrue(kind.isInstance(connection));
			connection.start();
			Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
			JMSTransport transport = new JMSTransport(settings, session);
			Destination destination = topic ? factory.getTopic(transport) : factory.getQueue(transport);
			// The consumer is created before sending so a topic subscription is in place. If
			// nothing arrives in 5000 ms, receive returns null and the getText call below throws,
			// failing the test.
			MessageConsumer consumer = session.createConsumer(destination);
			session.createProducer(destination).send(session.createTextMessage("hello"));
			assertEquals("hello", ((TextMessage) consumer.receive(5000)).getText());
		} finally {
			connection.close();
		}
		// Returns the now-closed connection so a caller can read what it was opened with, such as
		// the user name.
		return connection;
	}

	private static void assertXA(JMSConnectionFactory factory, JMSConnectionSettings settings,
			Class<? extends XAConnection> kind) throws Exception {
		XAConnection connection = factory.createXAConnection(settings, kind);
		assertTrue(kind.isInstance(connection));
		// An XA session is created and closed only to show the connection works. No destination is
		// resolved, so the destination name in the settings does not matter.
		connection.createXASession().close();
		connection.close();
	}

	@Test
	public void activeMQConnectsWithBrokerUserOrConnectionUser() throws Exception {
		JMSConnectionFactory factory = factory("JMSActiveMQConnectionFactory");
		String url = "tcp://localhost:" + port;
		ActiveMQConnection queued = (ActiveMQConnection) roundTrip(factory,
				settings(url, "bob", null, "Q.amq", null), false);
		// With only a broker user set, bob is the connection user. Below, user name alice wins
		// over broker user bob.
		assertEquals("bob", queued.getConnectionInfo().getUserName());

		XATopicConnection xa = factory.createXAConnection(
				settings(url, "bob", "alice", "T.amq", null), XATopicConnection.class);
		assertEquals("alice", ((ActiveMQConnection) xa).getConnectionInfo().getUserName());
		xa.close();

		try {
			// Nothing is expected to listen on port 1; the connect failure must come back as
			// TechnicalException.
			factory.createNonXAConnection(settings("tcp://localhost:1", null, null, "Q", null),
					QueueConnection.class);
			fail("connected to a closed port");
		} catch (TechnicalException expected) {
		}
	}

	@Test
	public void stcFactoriesUseHostAndPortOrTheDefaultPort() throws Exception {
		for (String name : new String[] { "JMSSTCeGateConnectionFactory",
				"JMSSTCjCapsConnectionFactory" }) {
			JMSConnectionFactory factory = factory(name);
			// With host:port the free port is used; with the host alone the factory must reach the
			// broker on 24053.
			roundTrip(factory, settings("localhost:" + port, null, null, "T." + name, null), true);
			roundTrip(factory, settings("localhost", null, null, "Q." + name, null), false);
			assertXA(factory, settings("localhost:" + port, null, null, "Q", null), XATopicConnection.class);
			assertXA(factory, settings("localhost", null, null, "Q", null), XAQueueConnection.class);
		}
	}

	@Test
	public void sonicMQUsesTheBrokerUrlAsGiven() throws Exception {
		JMSConnectionFactory factory = factory("JMSSonicMQConnectionFactory");
		JMSConnectionSettings settings = settings("tcp://localhost:" + port, null, null, "T.sonic", null);
		roundTrip(factory, settings, true);
		assertXA(factory, settings, XAQueueConnection.class);
	}

	@Test
	public void jndiLooksUpConfiguredFactoriesAndDestinations() throws Exception {
		JMSConnectionFactory factory = factory("JMSJNDIConnectionFactory");
		Map<String, String> properties = new HashMap<>();
		properties.put("java.naming.factory.initial",
				"org.apache.activemq.jndi.ActiveMQInitialContextFactory");
		properties.put("emds.ConnectionFactory", "ConnectionFactory");
		properties.put("emds.ConnectionFactoryXA", "XAConnectionFactory");
		String url = "tcp://localhost:" + port;
		// The dynamicQueues/ and dynamicTopics/ prefixes make the ActiveMQ JNDI context create the
		// destination on lookup. The two emds. keys name the JNDI entries for the plain and the XA
		// factory.
		roundTrip(factory, settings(url, null, null, "dynamicQueues/Q.jndi", properties), false);
		roundTrip(factory, settings(url, null, null, "dynamicTopics/T.jndi", properties), true);
		assertXA(factory, settings(url, null, null, "Q", properties), XAQueueConnection.class);
	}

	@Test
	public void mqSeriesConfiguresClientFactoriesAndFailsWithoutQueueManager() throws Exception {
		// Cast to the concrete class to reach getConnectionFactory and getXAConnectionFactory,
		// which the interface lacks.
		JMSMQSeriesConnectionFactory factory = (JMSMQSeriesConnectionFactory) factory(
				"JMSMQSeriesConnectionFactory");
		Map<String, String> properties = new HashMap<>();
		properties.put("mq.QueueManager", "QM1");
		properties.put("mq.Channel", "DEV.APP.SVRCONN");
		// Keys under mq.prop. are expected to reach the client factory, as XMSC_WMQ_APPNAME shows
		// up as the app name below.
		properties.put("mq.prop.XMSC_WMQ_APPNAME", "backend");

		MQConnectionFactory topics = (MQConnectionFactory) factory.getConnectionFactory(
				settings("mqhost", null, null, "T", properties), TopicConnectionFactory.class);
		assertTrue(topics instanceof MQTopicConnectionFactory);
		assertEquals("mqhost", topics.getHostName());
		// There is no port in "mqhost", so 1414 is expected. Transport type 1, queue manager and
		// channel must also come through.
		assertEquals(1414, topics.getPort());
		assertEquals(1, topics.getTransportType());
		assertEquals("QM1", topics.getQueueManager());
		assertEquals("DEV.APP.SVRCONN", topics.getChannel());
		assertEquals("backend", topics.getAppName());

		MQConnectionFactory xaQueues = (MQConnectionFactory) factory.getXAConnectionFactory(
				settings("mqhost:1415", null, null, "Q", properties), XAQueueConnectionFactory.class);
		assertTrue(xaQueues instanceof MQXAQueueConnectionFactory);
		// An explicit :1415 overrides the default port.
		assertEquals(1415, xaQueues.getPort());

		try {
			// With no queue manager at localhost:1 the connect must fail as TechnicalException.
			factory.createNonXAConnection(settings("localhost:1", null, null, "Q", properties),
					QueueConnection.class);
			fail("connected without a queue manager");
		} catch (TechnicalException expected) {
		}
	}
}
