/*
 * Stand-in for the JCAPS STC client class of the same name, which no registry serves.
 * It hands on to ActiveMQ's client on tcp://host:port; see broker.StandInBroker.
 */
package com.stc.jms.client;

import javax.jms.JMSException;

import org.apache.activemq.ActiveMQXAConnectionFactory;

public class STCXATopicConnectionFactory extends ActiveMQXAConnectionFactory {

	public STCXATopicConnectionFactory(String host, int port) throws JMSException {
		super("tcp://" + host + ":" + port);
	}
}
