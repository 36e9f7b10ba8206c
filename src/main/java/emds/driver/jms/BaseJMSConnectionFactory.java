package emds.driver.jms;

import emds.epi.decl.exceptions.EpiBaseException;
import emds.epi.decl.exceptions.TechnicalException;
import emds.epi.decl.server.landscape.JMSTransport;
import emds.util.xa.JMSConnectionFactory;
import emds.util.xa.JMSConnectionSettings;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.JMSException;
import javax.jms.Queue;
import javax.jms.QueueConnectionFactory;
import javax.jms.Session;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.jms.XAConnection;
import javax.jms.XAConnectionFactory;
import javax.jms.XAQueueConnectionFactory;
import javax.jms.XATopicConnection;
import javax.jms.XATopicConnectionFactory;

/**
 * Base-Class for {@link JMSConnectionFactory}-Implementations. The base class
 * encapsulates common functions
 */
public abstract class BaseJMSConnectionFactory implements JMSConnectionFactory {

    /**
     * Implementation has to return a correct {@link XAConnectionFactory} which
     * matches the required settings.
     *
     * @param connectionSettings the connection settings
     * @param requiredClass      the high level interface needed
     * @return the {@link XAConnectionFactory}-Object
     * @throws EpiBaseException thrown if an error occurs. The factory should
     *                          throw a more specific Exception if it is
     *                          recognized
     */
    public abstract <T extends XAConnectionFactory> T getXAConnectionFactory(
            JMSConnectionSettings connectionSettings, Class<T> requiredClass)
            throws EpiBaseException;

    /**
     * Implementation has to return a correct {@link ConnectionFactory} which
     * matches the required settings.
     *
     * @param connectionSettings the connection settings
     * @param requiredClass      the high level interface needed
     * @return the {@link ConnectionFactory}-Object
     * @throws EpiBaseException thrown if an error occurs. The factory should
     *                          throw a more specific Exception if it is
     *                          recognized
     */
    public abstract <T extends ConnectionFactory> T getConnectionFactory(
            JMSConnectionSettings connectionSettings, Class<T> requiredClass)
            throws EpiBaseException;

    /**
     * A requiredClass assignable to XATopicConnection gets a topic connection. Every other class,
     * including plain XAConnection, gets a queue connection from an XAQueueConnectionFactory.
     */
    @Override
    public <T extends XAConnection> T createXAConnection(
            JMSConnectionSettings connectionSettings, Class<T> requiredClass)
            throws TechnicalException {
        // Any exception, including a ClassCastException from the casts below, comes out as a
        // TechnicalException with the cause attached.
        try {
            if (XATopicConnection.class.isAssignableFrom(requiredClass)) {
                XATopicConnectionFactory connectionFactory = getXAConnectionFactory(
                        connectionSettings, XATopicConnectionFactory.class);
                // Credentials are passed only when a user name is set, and then the password is
                // passed even if it is null. Without a user name the factory's own defaults apply.
                if (connectionSettings.getUserName() != null) {
                    // cast throws if the created connection is not an instance of requiredClass,
                    // and the catch below wraps that.
                    return requiredClass.cast(connectionFactory
                            .createXATopicConnection(
                                    connectionSettings.getUserName(),
                                    connectionSettings.getPassword()));
                } else {
                    return requiredClass.cast(connectionFactory
                            .createXATopicConnection());
                }
            } else {
                XAQueueConnectionFactory connectionFactory = getXAConnectionFactory(
                        connectionSettings, XAQueueConnectionFactory.class);
                if (connectionSettings.getUserName() != null) {
                    return requiredClass.cast(connectionFactory
                            .createXAQueueConnection(
                                    connectionSettings.getUserName(),
                                    connectionSettings.getPassword()));
                } else {
                    return requiredClass.cast(connectionFactory
                            .createXAQueueConnection());
                }
            }
        } catch (Exception e) {
            throw new TechnicalException("Failed to connect to jms queue", e,
                    true);
        }
    }

    /**
     * Uses the same selection as createXAConnection: a TopicConnection-assignable class gets a
     * topic connection, and anything else, plain Connection included, gets a queue connection.
     */
    @Override
    public <T extends Connection> T createNonXAConnection(
            JMSConnectionSettings connectionSettings, Class<T> requiredClass)
            throws TechnicalException {
        try {
            if (TopicConnection.class.isAssignableFrom(requiredClass)) {
                TopicConnectionFactory connectionFactory = getConnectionFactory(
                        connectionSettings, TopicConnectionFactory.class);
                // As in the XA variant, credentials are used only when a user name is set.
                if (connectionSettings.getUserName() != null) {
                    return requiredClass.cast(connectionFactory
                            .createTopicConnection(
                                    connectionSettings.getUserName(),
                                    connectionSettings.getPassword()));
                } else {
                    return requiredClass.cast(connectionFactory
                            .createTopicConnection());
                }
            } else {
                QueueConnectionFactory connectionFactory = getConnectionFactory(
                        connectionSettings, QueueConnectionFactory.class);
                if (connectionSettings.getUserName() != null) {
                    return requiredClass.cast(connectionFactory
                            .createQueueConnection(
                                    connectionSettings.getUserName(),
                                    connectionSettings.getPassword()));
                } else {
                    return requiredClass.cast(connectionFactory
                            .createQueueConnection());
                }
            }
        } catch (Exception e) {
            throw new TechnicalException("Failed to connect to jms queue", e,
                    true);
        }
    }

    /**
     * Creates a topic for the transport from its session
     *
     * @param transport the transport
     * @return the topic
     * @throws JMSException if an error occurs
     */
    @Override
    public Topic getTopic(JMSTransport transport) throws JMSException {
        // The destination string goes to the session as a provider-specific name, with no JNDI
        // lookup. JMSJNDIConnectionFactory overrides this to look the name up in JNDI.
        return transport.getSession(Session.class).createTopic(
                transport.getSettings().getDestination());
    }

    /**
     * Create a queue for the transport from its session
     *
     * @param transport the transport
     * @return the queue
     * @throws JMSException if an error occurs
     */
    @Override
    public Queue getQueue(JMSTransport transport) throws JMSException {
        return transport.getSession(Session.class).createQueue(
                transport.getSettings().getDestination());
    }

}
