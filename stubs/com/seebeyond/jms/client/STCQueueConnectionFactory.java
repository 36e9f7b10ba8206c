/*
 * Stand-in for the SeeBeyond eGate client class of the same name, which no registry serves.
 * It hands on to ActiveMQ's client on tcp://host:port; see broker.StandInBroker.
 */
package com.seebeyond.jms.client;

import javax.jms.JMSException;

import org.apache.activemq.ActiveMQConnectionFactory;

public class STCQueueConnectionFactory extends ActiveMQConnectionFactory {

	public STCQueueConnectionFactory(String host, int port) throws JMSException {
		super("tcp://" + host + ":" + port);
	}
}
