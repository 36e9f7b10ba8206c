/*
 * Creates plain or XA JMS connection factories from the client library's queue and topic classes,
 * taking host and port from the settings' broker URL. Both methods parse the URL the same way and
 * choose topic or queue by whether the requested class is a topic type, so the caller's class
 * decides both the kind of factory and the cast.
 */
package emds.driver.jms;

import com.stc.jms.client.STCQueueConnectionFactory;
import com.stc.jms.client.STCTopicConnectionFactory;
import com.stc.jms.client.STCXAQueueConnectionFactory;
import com.stc.jms.client.STCXATopicConnectionFactory;

import emds.epi.decl.exceptions.TechnicalException;
import emds.util.xa.JMSConnectionFactory;
import emds.util.xa.JMSConnectionSettings;

import javax.jms.ConnectionFactory;
import javax.jms.JMSException;
import javax.jms.TopicConnectionFactory;
import javax.jms.XAConnectionFactory;
import javax.jms.XATopicConnectionFactory;

/**
 * JCaps JMS Connection Factory Implementation
 *
 */
public class JMSSTCjCapsConnectionFactory extends BaseJMSConnectionFactory implements JMSConnectionFactory {

	/**
	 * Create default implementation for JMS Connection Factory for SeeBeyond JMS
	 * 
	 * @see JMSConnectionFactory#getConnectionFactory(JMSConnectionSettings, Class)
	 */
	@Override
	public <T extends ConnectionFactory> T getConnectionFactory(JMSConnectionSettings connectionSettings, Class<T> requiredClass) throws TechnicalException {
		try {
			String brokerURL = connectionSettings.getBrokerUrl();
			String host = brokerURL;
			int port = 24053;
			// Only the first colon splits host from port; with none, or with one at index 0, the
			// full string is the host and port 24053 applies.
			int idx = brokerURL.indexOf(':');
			if(idx > 0) {
				host = brokerURL.substring(0, idx);
				// Empty or non-numeric text after the colon, as in "mq01:", throws
				// NumberFormatException, which escapes the JMSException catch.
				port = Integer.parseInt(brokerURL.substring(idx + 1));
			}
			
			if(TopicConnectionFactory.class.isAssignableFrom(requiredClass)) {
				return requiredClass.cast(new STCTopicConnectionFactory(host, port));
			}
			// Reached for ConnectionFactory, QueueConnectionFactory or any other non-topic class;
			// cast throws ClassCastException if the queue factory is not an instance of the
			// requested class.
			return requiredClass.cast(new STCQueueConnectionFactory(host, port));
		} catch (JMSException e) {
			throw new TechnicalException("Failed to create connection factory", false);
		}
	}

	/** 
	 * Create default implementation for XA JMS Connection Factory for SeeBeyond JMS
	 * 
	 * @see JMSConnectionFactory#getXAConnectionFactory(JMSConnectionSettings, Class)
	 */
	@Override
	public <T extends XAConnectionFactory> T getXAConnectionFactory(JMSConnectionSettings connectionSettings, Class<T> requiredClass) throws TechnicalException {
		try {
			String brokerURL = connectionSettings.getBrokerUrl();
			String host = brokerURL;
			int port = 24053;
			int idx = brokerURL.indexOf(':');
			if(idx > 0) {
				host = brokerURL.substring(0, idx);
				port = Integer.parseInt(brokerURL.substring(idx + 1));
			}
			
			// The same rule applies here, so a request for XAConnectionFactory itself gets the XA
			// queue factory.
			if(XATopicConnectionFactory.class.isAssignableFrom(requiredClass)) {
				return requiredClass.cast(new STCXATopicConnectionFactory(host, port));
			}
			return requiredClass.cast(new STCXAQueueConnectionFactory(host, port));
		} catch (JMSException e) {
			throw new TechnicalException("Failed to create connection factory", false);
		}
	}

}
