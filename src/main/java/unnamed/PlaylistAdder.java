/*
 * Takes name and URL pairs through the KeyValueStore interface and turns valid ones into
 * PlaylistEntry objects for the controller's playlist. Rejected URLs and successful additions are
 * reported through the controller's error and info messages.
 */
package unnamed;

/**
 * User interface for adding URLs to playlist.
 */
public class PlaylistAdder implements KeyValueStore {

	private MainController mainController;

	public PlaylistAdder(final MainController controller) {
		mainController = controller;
	}

	/**
	 * True only for keys ending in ".mp3" in any letter case, such as "Song.MP3".
	 */
	public final boolean containsKey(final String key) {
		return key.toLowerCase().endsWith(".mp3");
	}

	public final void putValue(final String key, final String value) {
		Localizer str = mainController.getStrings();
		PlaylistEntry entry = null;

		if (value == null || "".equals(value)
				|| !value.toLowerCase().startsWith("http://")
				|| -1 != value.indexOf("\n") || 255 <= value.length()) {

			mainController.showError(str.translate("Invalid_URL"), null);
			return;
		}

		entry = new PlaylistEntry(value, key);
		// The info message appears only when addStation reports that the entry was added.
		if (mainController.addStation(entry))
			mainController.showInfo(key + " "
				+ str.translate("Saved_in_playlist"), null);
	}

	public PlaylistAdder() {
	}
}
