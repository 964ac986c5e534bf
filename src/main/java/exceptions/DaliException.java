package exceptions;

/**
 * Unchecked failure of the client, wrapping its cause.
 */
public class DaliException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public DaliException(Throwable cause) {
		super(cause);
	}
}
