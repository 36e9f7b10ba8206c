package emds.epi.decl.exceptions;

/**
 * A technical failure, such as a broker that can't be reached or a factory that can't be
 * created.
 */
public class TechnicalException extends EpiBaseException {

	private static final long serialVersionUID = 1L;

	/** true if trying again later may succeed, as when a broker can't be reached */
	private final boolean recoverable;

	public TechnicalException(String message, Throwable cause, boolean recoverable) {
		super(message, cause);
		this.recoverable = recoverable;
	}

	public TechnicalException(String message, boolean recoverable) {
		this(message, null, recoverable);
	}
}
