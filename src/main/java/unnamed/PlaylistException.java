package unnamed;

/**
 * Playlist exception.
 */
public final class PlaylistException extends Exception {

	/**
	 * Create Exception with a message.
	 * 
	 * @param msg
	 *            error message
	 */
	public PlaylistException(final String msg) {
		super(msg);
	}

	/**
	 * Create Exception without a message.
	 * 
	 */
	public PlaylistException() {
		// With no message, getMessage returns null.
		super();
	}
}
