/*
 * Checked exception holding only a message, passed to the Exception superclass.
 */
package unnamed;

/**
 * Player queue exception.
 */
public final class PlayerException extends Exception {

	public PlayerException(final String msg) {
		super(msg);
	}
}
