package emds.epi.decl.exceptions;

/**
 * Base of the checked exceptions the drivers throw to the host server.
 */
public class EpiBaseException extends Exception {

	private static final long serialVersionUID = 1L;

	public EpiBaseException(String message, Throwable cause) {
		super(message, cause);
	}
}
