/*
 * Holds the seven values passed to the constructor and returns each unchanged. Nothing is checked,
 * so any value may be null, as the broker and user credentials are when DriverExample builds it.
 * The property map is kept by reference, so later changes by the caller show through
 * getAdditionProperties.
 */
package emds.util.xa;

import java.util.Map;

/**
 * The settings the host server hands a {@link JMSConnectionFactory}: where the broker is, who
 * connects, the destination and the system-specific additional properties.
 */
public class JMSConnectionSettings {

	private final String brokerUrl;
	private final String brokerUser;
	private final String brokerPassword;
	private final String userName;
	private final String password;
	private final String destination;
	/**
	 * System-specific keys, such as the mq. and JNDI keys the JMS tests pass; may be null.
	 */
	private final Map<String, String> additionProperties;

	public JMSConnectionSettings(String brokerUrl, String brokerUser,
			String brokerPassword, String userName, String password,
			String destination, Map<String, String> additionProperties) {
		this.brokerUrl = brokerUrl;
		this.brokerUser = brokerUser;
		this.brokerPassword = brokerPassword;
		this.userName = userName;
		this.password = password;
		this.destination = destination;
		this.additionProperties = additionProperties;
	}

	public String getBrokerUrl() {
		return brokerUrl;
	}

	public String getBrokerUser() {
		return brokerUser;
	}

	public String getBrokerPassword() {
		return brokerPassword;
	}

	public String getUserName() {
		return userName;
	}

	public String getPassword() {
		return password;
	}

	public String getDestination() {
		return destination;
	}

	public Map<String, String> getAdditionProperties() {
		return additionProperties;
	}
}
