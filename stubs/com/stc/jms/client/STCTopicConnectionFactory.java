/*
 * Stand-in for the JCAPS STC client class of the same name, which no registry serves.
 * It hands on to ActiveMQ's client on tcp://host:port; see broker.StandInBroker.
 */
package com.stc.jms.client;

import javax.jms.JMSException;

import org.apache.activemq.ActiveMQConnectionFactory;

public class STCTopicConnectionFactory extends ActiveMQConnectionFactory {

	public STCTopicConnectionFactory(String host, int port) throws JMSException {
		super("tcp://" + host + ":" + port);
	}
}
