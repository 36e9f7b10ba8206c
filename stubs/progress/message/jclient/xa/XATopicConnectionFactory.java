/*
 * Stand-in for the SonicMQ client class of the same name, which no registry serves.
 * It hands on to ActiveMQ's client on the broker URL as given; see broker.StandInBroker.
 */
package progress.message.jclient.xa;

import javax.jms.JMSException;

import org.apache.activemq.ActiveMQXAConnectionFactory;

public class XATopicConnectionFactory extends ActiveMQXAConnectionFactory {

	public XATopicConnectionFactory(String brokerUrl) throws JMSException {
		super(brokerUrl);
	}
}
