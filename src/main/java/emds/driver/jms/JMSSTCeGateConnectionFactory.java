/*
 * Builds plain or XA JMS connection factories for a broker reached by host and port, both parsed
 * from the settings' broker URL. Each method splits the URL, creates a topic factory when the
 * requested class is a topic type and a queue factory otherwise, and casts the result to that
 * class.
 */
package emds.driver.jms;

import com.seebeyond.jms.client.STCQueueConnectionFactory;
import com.seebeyond.jms.client.STCTopicConnectionFactory;
import com.seebeyond.jms.client.STCXAQueueConnectionFactory;
import com.seebeyond.jms.client.STCXATopicConnectionFactory;

import emds.epi.decl.exceptions.TechnicalException;
import emds.util.xa.JMSConnectionFactory;
import emds.util.xa.JMSConnectionSettings;

import javax.jms.ConnectionFactory;
import javax.jms.JMSException;
import javax.jms.TopicConnectionFactory;
import javax.jms.XAConnectionFactory;
import javax.jms.XATopicConnectionFactory;

/**
 * Connection factory for SeeBeyond eGate Broker
 * 
 */
public class JMSSTCeGateConnectionFactory extends BaseJMSConnectionFactory implements JMSConnectionFactory {

	/**
	 * Create ConnectionFactory for SeeBeyond eGate Broker
	 * 
	 * @see JMSConnectionFactory#getConnectionFactory(JMSConnectionSettings, Class) 
	 */
	@Override
	public <T extends ConnectionFactory> T getConnectionFactory(JMSConnectionSettings connectionSettings, 
																Class<T> requiredClass) 
																throws TechnicalException {
		try {
			String brokerURL = connectionSettings.getBrokerUrl();
			// With no colon the whole URL is the host and port 24053 is used; a colon at index 0
			// fails the idx > 0 test, so ":7000" stays the host with the default port.
			String host = brokerURL;
			int port = 24053;
			
			int idx = brokerURL.indexOf(':');
			if(idx > 0) {
				host = brokerURL.substring(0, idx);
				// Text after the first colon must parse as an int: "mq01:7000" gives host "mq01"
				// and port 7000, while "mq01:x" throws NumberFormatException, which the
				// JMSException catch does not take.
				port = Integer.parseInt(brokerURL.substring(idx + 1));
			}
			
			// A request for plain ConnectionFactory fails this test and gets the queue factory; a
			// class the new object does not implement makes cast throw ClassCastException.
			if(TopicConnectionFactory.class.isAssignableFrom(requiredClass)) {
				return requiredClass.cast(new STCTopicConnectionFactory(host, port));
			}
			return requiredClass.cast(new STCQueueConnectionFactory(host, port));
		} catch (JMSException e) {
			throw new TechnicalException("Failed to create connection factory", false);
		}
	}

	/**
	 * Create XAConnectionFactory for SeeBeyond eGate Broker
	 * 
	 * @see JMSConnectionFactory#getXAConnectionFactory(JMSConnectionSettings, Class)
	 */
	@Override
	public <T extends XAConnectionFactory> T getXAConnectionFactory(JMSConnectionSettings connectionSettings, 
																	Class<T> requiredClass) 
																	throws TechnicalException {
		try {
			String brokerURL = connectionSettings.getBrokerUrl();
			String host = brokerURL;
			int port = 24053;
			int idx = brokerURL.indexOf(':');
			if(idx > 0) {
				host = brokerURL.substring(0, idx);
				port = Integer.parseInt(brokerURL.substring(idx + 1));
			}
			
			// XAConnectionFactory itself fails this test, so it gets the XA queue factory.
			if(XATopicConnectionFactory.class.isAssignableFrom(requiredClass)) {
				return requiredClass.cast(new STCXATopicConnectionFactory(host, port));
			}
			return requiredClass.cast(new STCXAQueueConnectionFactory(host, port));
		} catch (JMSException e) {
			throw new TechnicalException("Failed to create connection factory", false);
		}
	}

}
