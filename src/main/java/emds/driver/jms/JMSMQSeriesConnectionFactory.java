/*
 * Builds IBM MQ JMS connection factories for BaseJMSConnectionFactory. getConnectionFactory and
 * getXAConnectionFactory pick the topic or queue variant from requiredClass, and
 * initializeMQConnectionFactory configures it from the settings. The broker URL gives the host and
 * an optional port. The additional properties give the queue manager, the channel and any
 * mq.prop.* pass-through string properties. A JMSException raised during configuration becomes a
 * TechnicalException.
 */
package emds.driver.jms;

import com.ibm.mq.jms.MQConnectionFactory;
import com.ibm.mq.jms.MQQueueConnectionFactory;
import com.ibm.mq.jms.MQTopicConnectionFactory;
import com.ibm.mq.jms.MQXAQueueConnectionFactory;
import com.ibm.mq.jms.MQXATopicConnectionFactory;
import com.ibm.msg.client.wmq.WMQConstants;

import emds.epi.decl.exceptions.TechnicalException;
import emds.util.xa.JMSConnectionFactory;
import emds.util.xa.JMSConnectionSettings;

import java.util.Map;

import javax.jms.ConnectionFactory;
import javax.jms.JMSException;
import javax.jms.TopicConnectionFactory;
import javax.jms.XAConnectionFactory;
import javax.jms.XATopicConnectionFactory;

/**
 * Implementation of the {@link JMSConnectionFactory} for a IBM MQSeries system.
 */
public class JMSMQSeriesConnectionFactory extends BaseJMSConnectionFactory implements JMSConnectionFactory {
	
	private MQConnectionFactory initializeMQConnectionFactory(MQConnectionFactory connectionFactory, JMSConnectionSettings connectionSettings) throws JMSException{
		Map<String, String> properties = connectionSettings.getAdditionProperties();
		String brokerURL = connectionSettings.getBrokerUrl();
		String host = brokerURL;
		// This default client port is kept when the broker URL has no colon after its first
		// character; mqhost:1414 gives host mqhost and port 1414.
		int port =WMQConstants.WMQ_DEFAULT_CLIENT_PORT;
		
		int idx = brokerURL.indexOf(':');
		if(idx > 0){
			host = brokerURL.substring(0, idx);
			// A non-numeric port throws NumberFormatException, which the JMSException catches
			// below do not turn into TechnicalException.
			port = Integer.parseInt(brokerURL.substring(idx+1));
		}
		connectionFactory.setHostName(host);
		connectionFactory.setPort(port);
		
		// client connection over TCP/IP
		connectionFactory.setTransportType(WMQConstants.WMQ_CM_CLIENT);
		
		
		// The queue manager and channel are set only when their keys exist in the additional
		// properties.
		if(properties.containsKey("mq.QueueManager")){
			connectionFactory.setQueueManager(properties.get("mq.QueueManager"));
		}
		
		if(properties.containsKey("mq.Channel")){
			connectionFactory.setChannel(properties.get("mq.Channel"));
		}
		
		//copy mq.prop.* properties to the mqconnection factory
		for(Map.Entry<String, String> prop : properties.entrySet()){
			if(prop.getKey().startsWith("mq.prop.")){
				// mq.prop.NAME is set as string property NAME, after the transport type, queue
				// manager and channel.
				String mqProp = prop.getKey().substring("mq.prop.".length());
				connectionFactory.setStringProperty(mqProp, prop.getValue());
			}
		}
		
		return connectionFactory;
	}

	@Override
	public <T extends ConnectionFactory> T getConnectionFactory(
			JMSConnectionSettings connectionSettings, Class<T> requiredClass) throws TechnicalException {
		
		try {
			// Only a topic request gets a topic factory; any other class, plain ConnectionFactory
			// included, gets a queue factory.
			if(TopicConnectionFactory.class.isAssignableFrom(requiredClass)){
				return requiredClass.cast(initializeMQConnectionFactory(new MQTopicConnectionFactory(), connectionSettings));
			}else{
				return requiredClass.cast(initializeMQConnectionFactory(new MQQueueConnectionFactory(), connectionSettings));
			}
			
		}catch(JMSException e){
			throw new TechnicalException("Failed to create connection factory", e, true);
		}
		
	}

	@Override
	public <T extends XAConnectionFactory> T getXAConnectionFactory(
			JMSConnectionSettings connectionSettings, Class<T> requiredClass) throws TechnicalException {
		try {
			// The same choice applies for XA: any non-topic request gets an XA queue factory.
			if(XATopicConnectionFactory.class.isAssignableFrom(requiredClass)){
				return requiredClass.cast(initializeMQConnectionFactory(new MQXATopicConnectionFactory(), connectionSettings));
			}else{
				return requiredClass.cast(initializeMQConnectionFactory(new MQXAQueueConnectionFactory(), connectionSettings));
			}
		}catch(JMSException e){
			throw new TechnicalException("Failed to create connection factory", e, true);
		}
	}

}
