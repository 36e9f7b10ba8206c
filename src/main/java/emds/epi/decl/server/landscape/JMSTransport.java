package emds.epi.decl.server.landscape;

import emds.util.xa.JMSConnectionSettings;

import javax.jms.Session;

/**
 * The settings of a JMS connection together with the session the host server opened on it.
 */
public class JMSTransport {

	private final JMSConnectionSettings settings;
	private final Session session;

	public JMSTransport(JMSConnectionSettings settings, Session session) {
		this.settings = settings;
		this.session = session;
	}

	public JMSConnectionSettings getSettings() {
		return settings;
	}

	/**
	 * @param sessionClass the session interface needed
	 * @return the session as that interface
	 */
	public <T extends Session> T getSession(Class<T> sessionClass) {
		return sessionClass.cast(session);
	}
}
