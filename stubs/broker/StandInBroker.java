/*
 * Stand-in for the SeeBeyond eGate, JCAPS STC and SonicMQ brokers, which can't be had here:
 * an ActiveMQ broker, not persistent and without JMX, that the client stand-ins in stubs/ reach.
 */
package broker;

import org.apache.activemq.broker.BrokerService;

public class StandInBroker {

	/**
	 * Starts a broker listening on each given URL, such as tcp://localhost:24053.
	 */
	public static BrokerService start(String... urls) throws Exception {
		BrokerService broker = new BrokerService();
		broker.setPersistent(false);
		broker.setUseJmx(false);
		for (String url : urls) {
			broker.addConnector(url);
		}
		broker.start();
		return broker;
	}

	/**
	 * Runs a broker on the URL in the first argument, by default tcp://localhost:24053, until
	 * the process is stopped.
	 */
	public static void main(String[] args) throws Exception {
		BrokerService broker = start(args.length > 0 ? args[0] : "tcp://localhost:24053");
		System.out.println("Broker started on " + broker.getTransportConnectors().get(0).getConnectUri());
		broker.waitUntilStopped();
	}
}
