/*
 * Runs on its own thread to fetch a page through PlaylistParser and append its MP3 links to a
 * shared PlaylistStore, then wakes whatever thread waits on the store's lock. The title and URL
 * vectors are consumed from the front in step, so they must be the same length.
 */
package unnamed;

import java.util.Vector;

final class LinkLoader implements Runnable {

	private final PlaylistParser parser;
	private final String url;
	private final PlaylistStore playlist;

	LinkLoader(PlaylistStore p, final PlaylistParser parser, final String url) {
		this.playlist = p;
		this.parser = parser;
		this.url = url;
	}

	public final void run() {
		Vector[] names_urls = null;
		try {
			names_urls = parser.fetchLinks(url);

			while (names_urls[0].size() != 0) {
				String link = (String) names_urls[0].firstElement();
				String uri = (String) names_urls[1].firstElement();

				// omit non-MP3 links
				if (uri.toLowerCase().indexOf("mp3", uri.length() - 4) > 0) {
					playlist.names.addElement(link);
					playlist.urls.addElement(uri);
				}

				names_urls[0].removeElementAt(0);
				names_urls[1].removeElementAt(0);
			}
			names_urls[0] = null;
			names_urls[1] = null;
		} catch (Throwable e) {
			System.out.println("Error 1: " + e);
			e.printStackTrace();
		}

		// The notify comes after the try/catch, so a waiting thread is woken even when fetching or
		// parsing threw.
		synchronized (playlist.lock) {
			playlist.lock.notify();
		}
	}

}
