package emds.util.xa;

import emds.epi.decl.exceptions.TechnicalException;
import emds.epi.decl.server.landscape.JMSTransport;

import javax.jms.Connection;
import javax.jms.JMSException;
import javax.jms.Queue;
import javax.jms.Topic;
import javax.jms.XAConnection;

/**
 * Opens connections to one JMS system and resolves its destinations. The host server loads an
 * implementation by class name from its configuration.
 */
public interface JMSConnectionFactory {

	/**
	 * @param connectionSettings the connection settings
	 * @param requiredClass the XA connection interface needed, topic or queue
	 * @return the open XA connection
	 * @throws TechnicalException if no connection can be made
	 */
	<T extends XAConnection> T createXAConnection(
			JMSConnectionSettings connectionSettings, Class<T> requiredClass)
			throws TechnicalException;

	/**
	 * @param connectionSettings the connection settings
	 * @param requiredClass the connection interface needed, topic or queue
	 * @return the open connection
	 * @throws TechnicalException if no connection can be made
	 */
	<T extends Connection> T createNonXAConnection(
			JMSConnectionSettings connectionSettings, Class<T> requiredClass)
			throws TechnicalException;

	/**
	 * @param transport the transport
	 * @return the topic named by the transport's destination
	 * @throws JMSException if an error occurs
	 */
	Topic getTopic(JMSTransport transport) throws JMSException;

	/**
	 * @param transport the transport
	 * @return the queue named by the transport's destination
	 * @throws JMSException if an error occurs
	 */
	Queue getQueue(JMSTransport transport) throws JMSException;
}
