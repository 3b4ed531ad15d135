/*
 * Checked exception that carries only a message, with no cause.
 */
package unnamed;

/**
 * Application exception.
 */
public final class AppException extends Exception {

	public AppException(final String msg) {
		super(msg);
	}
}
