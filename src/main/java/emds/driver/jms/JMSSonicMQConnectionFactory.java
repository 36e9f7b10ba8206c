/*
 * Creates plain or XA JMS connection factories by passing the settings' broker URL unchanged to
 * the client library's constructors. Each method makes a topic factory when the requested class is
 * a topic type and a queue factory otherwise, then casts it to the requested class.
 */
package emds.driver.jms;

import emds.epi.decl.exceptions.TechnicalException;
import emds.util.xa.JMSConnectionFactory;
import emds.util.xa.JMSConnectionSettings;

import javax.jms.ConnectionFactory;
import javax.jms.JMSException;
import javax.jms.TopicConnectionFactory;
import javax.jms.XAConnectionFactory;
import javax.jms.XATopicConnectionFactory;

import progress.message.jclient.QueueConnectionFactory;
import progress.message.jclient.xa.XAQueueConnectionFactory;

/**
 * SonicMQ JMS Connection Factory Implementation
 * 
 */
public class JMSSonicMQConnectionFactory extends BaseJMSConnectionFactory implements JMSConnectionFactory {

	/**
	 * Create generic connection factory for SonicMQ
	 * 
	 * @see JMSConnectionFactory#getConnectionFactory(JMSConnectionSettings, Class)
	 */
	@Override
	public <T extends ConnectionFactory> T getConnectionFactory(JMSConnectionSettings connectionSettings, Class<T> requiredClass) throws TechnicalException {
		try {
			// ConnectionFactory itself is not a topic type, so a request for it gets the queue
			// factory; an unrelated subtype makes cast throw ClassCastException.
			if(TopicConnectionFactory.class.isAssignableFrom(requiredClass)) {
				return requiredClass.cast(new progress.message.jclient.TopicConnectionFactory(connectionSettings.getBrokerUrl()));
			}
			return requiredClass.cast(new QueueConnectionFactory(connectionSettings.getBrokerUrl()));
		} catch (JMSException e) {
			// Only JMSException is converted here; runtime exceptions from the constructors or the
			// cast pass through unchanged.
			throw new TechnicalException("Failed to create connection factory", false);
		}
	}

	/**
	 * Create generic XA connection factory for SonicMQ
	 * 
	 * @see JMSConnectionFactory#getXAConnectionFactory(JMSConnectionSettings, Class)
	 */
	@Override
	public <T extends XAConnectionFactory> T getXAConnectionFactory(JMSConnectionSettings connectionSettings, Class<T> requiredClass) throws TechnicalException {
		try {
			// The same choice for XA: a request for XAConnectionFactory itself gets the XA queue
			// factory.
			if(XATopicConnectionFactory.class.isAssignableFrom(requiredClass)) {
				return requiredClass.cast(new progress.message.jclient.xa.XATopicConnectionFactory(connectionSettings.getBrokerUrl()));
			}
			return requiredClass.cast(new XAQueueConnectionFactory(connectionSettings.getBrokerUrl()));
		} catch (JMSException e) {
			throw new TechnicalException("Failed to create connection factory", false);
		}
	}

}
