/*
 * Supplies ActiveMQ connection factories to BaseJMSConnectionFactory, which chooses the topic or
 * queue interface and opens connections with them. Both methods build a fresh factory from the
 * broker user, password and URL in the settings.
 */
package emds.driver.jms;

import emds.util.xa.JMSConnectionFactory;
import emds.util.xa.JMSConnectionSettings;

import javax.jms.ConnectionFactory;
import javax.jms.XAConnectionFactory;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.ActiveMQXAConnectionFactory;

/**
 * Factory to create ActiveMQ {@link ConnectionFactory} objects from the JMS connection settings
 */
public class JMSActiveMQConnectionFactory extends BaseJMSConnectionFactory
		implements JMSConnectionFactory {

	@Override
	public <T extends ConnectionFactory> T getConnectionFactory(
			JMSConnectionSettings connectionSettings, Class<T> requiredClass) {
		// The same ActiveMQ class answers both topic and queue requests. If it lacks the requested
		// interface, cast throws ClassCastException, which the base class's connection methods
		// wrap in TechnicalException.
		return requiredClass
				.cast(new ActiveMQConnectionFactory(connectionSettings
						.getBrokerUser(), connectionSettings
						.getBrokerPassword(), connectionSettings.getBrokerUrl()));
	}

	@Override
	public <T extends XAConnectionFactory> T getXAConnectionFactory(
			JMSConnectionSettings connectionSettings, Class<T> requiredClass) {
		return requiredClass
				.cast(new ActiveMQXAConnectionFactory(connectionSettings
						.getBrokerUser(), connectionSettings
						.getBrokerPassword(), connectionSettings.getBrokerUrl()));
	}

}
