package emds.driver.jms;

import emds.epi.decl.exceptions.TechnicalException;
import emds.epi.decl.server.landscape.JMSTransport;
import emds.util.xa.JMSConnectionFactory;
import emds.util.xa.JMSConnectionSettings;

import java.util.Map;
import java.util.Properties;

import javax.jms.ConnectionFactory;
import javax.jms.JMSException;
import javax.jms.Queue;
import javax.jms.Topic;
import javax.jms.XAConnectionFactory;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * Factory to create {@link ConnectionFactory} objects from the JMS connection settings. To create the {@link ConnectionFactory} a JNDI-resource is used. 
 */
public class JMSJNDIConnectionFactory extends BaseJMSConnectionFactory implements JMSConnectionFactory{
	
	private static final String PROP_JAVA_NAMING_FACTORY_INITIAL	= "java.naming.factory.initial";
	private static final String PROP_JAVA_NAMING_PROVIDER_URL	= "java.naming.provider.url";
	private static final String PROP_JAVA_NAMING_SECURITY_AUTH		= "java.naming.security.authentication";
	private static final String PROP_JAVA_NAMING_SECURITY_PRINCIPAL= "java.naming.security.principal";
	private static final String PROP_JAVA_NAMING_SECURITY_CREDENTIALS	= "java.naming.security.credentials";
	private static final String PROP_JAVA_NAMING_SECURITY_PROTOCOL		= "java.naming.security.protocol";
	
	private static final String PROP_CONNECTION_FACTORY_NORMAL	= "emds.ConnectionFactory";
	private static final String PROP_CONNECTION_FACTORY_XA		= "emds.ConnectionFactoryXA";
	
	@Override
	public <T extends XAConnectionFactory> T getXAConnectionFactory(JMSConnectionSettings connectionSettings,
			Class<T> requiredClass) throws TechnicalException {
		try {
			// The JNDI name here is the value stored under the key "emds.ConnectionFactoryXA" in the
			// additional properties.
			return requiredClass.cast(lookup(connectionSettings, connectionSettings.getAdditionProperties().get(PROP_CONNECTION_FACTORY_XA)));
		}catch (NamingException e) {
			throw new TechnicalException("Failed to obtain connection factory", e, true);
		}
	}

	@Override
	public <T extends ConnectionFactory> T getConnectionFactory(JMSConnectionSettings connectionSettings,
			Class<T> requiredClass) throws TechnicalException {
		try {
			// The JNDI name here is the value stored under the key "emds.ConnectionFactory" in the
			// additional properties.
			return requiredClass.cast(lookup(connectionSettings, connectionSettings.getAdditionProperties().get(PROP_CONNECTION_FACTORY_NORMAL)));
		}catch (NamingException e) {
			throw new TechnicalException("Failed to obtain connection factory", e, true);
		}
	}
	
	/**
	 * Null or empty values are left out, so InitialContext falls back to system properties or
	 * jndi.properties for that key.
	 */
	private void setAndCheckProperty(Properties jndiProperties, String key, String value){
		if(value != null && value.length() > 0){
			jndiProperties.put(key, value);
		}
	}
	
	/**
	 * The JNDI key is also the key read from parameters, so additional properties must use the
	 * standard java.naming.* names.
	 */
	private void setAndCheckProperty(Properties jndiProperties, String key, Map<String, String> parameters){
		String value = parameters.get(key);
		if(value != null && value.length() > 0){
			jndiProperties.put(key, value);
		}
	}
	
	/**
	 * Get or create an {@link InitialContext} from the given transport
	 * @param transport the transport
	 * @return the initialcontext
	 * @throws NamingException if an error occurs
	 */
	public InitialContext getJndi(JMSTransport transport) throws NamingException{
		return getJndi(transport.getSettings());
	}
	
	/**
	 * Get or create an {@link InitialContext} from the given settings
	 * @param settings the settings
	 * @return the initialcontext
	 * @throws NamingException if an error occurs
	 */
	public InitialContext getJndi(JMSConnectionSettings settings) throws NamingException{
		return getJndi(settings.getBrokerUrl(), settings.getBrokerUser(), settings.getBrokerPassword(), settings.getAdditionProperties());
	}
	
	
	/**
	 * Get or create an {@link InitialContext} from the given url and user informations
	 * @param brokerURL the url
	 * @param brokerUser the user
	 * @param brokerPwd the password
	 * @param parameters the properties
	 * @return the initialcontext
	 * @throws NamingException if an error occurs
	 */
	public InitialContext getJndi(String brokerURL, String brokerUser, String brokerPwd, Map<String, String> parameters) throws NamingException{
		
		// Provider URL, principal and credentials come from the broker settings. Factory class,
		// authentication and protocol come only from the additional properties.
		Properties jndiProperties = new Properties();
		
		setAndCheckProperty(jndiProperties, PROP_JAVA_NAMING_FACTORY_INITIAL, parameters);
		setAndCheckProperty(jndiProperties, PROP_JAVA_NAMING_PROVIDER_URL, brokerURL);
		setAndCheckProperty(jndiProperties, PROP_JAVA_NAMING_SECURITY_AUTH, parameters);
		setAndCheckProperty(jndiProperties, PROP_JAVA_NAMING_SECURITY_CREDENTIALS, brokerPwd);
		setAndCheckProperty(jndiProperties, PROP_JAVA_NAMING_SECURITY_PRINCIPAL, brokerUser);
		setAndCheckProperty(jndiProperties, PROP_JAVA_NAMING_SECURITY_PROTOCOL, parameters);
		
		// Every call builds a new InitialContext, and none is cached here.
		return new InitialContext(jndiProperties); 
	}

	/**
	 * Looks the name up in a new {@link InitialContext} and closes that context again.
	 */
	private Object lookup(JMSConnectionSettings settings, String name) throws NamingException{
		InitialContext jndi = getJndi(settings);
		try {
			return jndi.lookup(name);
		} finally {
			jndi.close();
		}
	}

	@Override
	public Topic getTopic(JMSTransport transport) throws JMSException {
		try {
			// The destination is treated as a JNDI name. A bound object that is not a Topic raises
			// an unwrapped ClassCastException.
			return (Topic)lookup(transport.getSettings(), transport.getSettings().getDestination());
		} catch (NamingException e) {
			// The NamingException is kept as the linked exception so the lookup cause is not lost.
			JMSException exception = new JMSException("Failed resolve topic");
			exception.setLinkedException(e);
			throw exception;
		}
	}

	@Override
	public Queue getQueue(JMSTransport transport) throws JMSException {
		try {
			// The destination is treated as a JNDI name. A bound object that is not a Queue raises
			// an unwrapped ClassCastException.
			return (Queue)lookup(transport.getSettings(), transport.getSettings().getDestination());
		} catch (NamingException e) {
			JMSException exception = new JMSException("Failed resolve queue");
			exception.setLinkedException(e);
			throw exception;
		}
	}
	
}
