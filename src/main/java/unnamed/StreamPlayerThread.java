/*
 * Downloads an HTTP audio stream in chunks and turns each chunk into a prefetched Player that is
 * handed to a PlayerQueue. open must run first: it connects, requires status 200, picks a content
 * type from the headers or the URL extension, maps it to a type the platform can play over http,
 * and allocates the buffer. run then loops until the shared CancelFlag is set, retrying empty
 * reads and reconnecting during a long streak of them. On exit it closes the connection and
 * returns to the main screen.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

/**
 * Stream player thread.
 */
final class StreamPlayerThread extends Thread {

	CancelFlag cancelFlag;
	PlayerQueue queue;
	Hashtable headers;
	MainController app;
	String contentType;
	PlayerListener listener;
	StreamFetcher connection;
	byte[] buffer;

	public StreamPlayerThread(MainController app) {
		this.app = app;
		headers = null;
	}

	public final void run() {
		ByteArrayInputStream bytearrayinputstream = null;
		Player player = null;
		int i = 0;
		Localizer strings = app.getStrings();
		try {
			while (!cancelFlag.isCancelled()) {
				app.showStatus(strings.translate("Prefetching"));
				int read = connection.prefetch(buffer, 0);
				if (cancelFlag.isCancelled()) break;
				if (read <= 0) {
					app.showStatus(strings.translate("Try_again"));
					Thread.yield();
					i++;
					if (i > 5) break;
					// i counts consecutive empty reads: the third triggers a reconnect, the sixth
					// ends the loop, and any successful read resets it to zero.
					if (i == 3) {
						try {
							app.showStatus(strings.translate("Reconnecting"));
							connection.close();
							if (!connection.connect()) {
								app.showStatus(strings.translate("Cant_connect"));
								break;
							}
						} catch (InterruptedException interruptedexception) {
							break;
						}
					}
				} else {
					Player created = null;
					try {
						i = 0;
						bytearrayinputstream = new ByteArrayInputStream(buffer, 0, read);
						created = Manager.createPlayer(bytearrayinputstream, contentType);
						created.addPlayerListener(listener);
						created.addPlayerListener(app.playback.listener);
						created.realize();
						created.prefetch();
						player = created;
						queue.enqueue(player);
					} catch (Exception exception) {
						closeStream(bytearrayinputstream);
						if (created != null) {
							created.close();
							player = null;
						}
					}
				}
			}
		} catch (InterruptedException interruptedexception1) {
			cancelFlag.cancel();
		} catch (Exception exception1) {
		}
		closeStream(bytearrayinputstream);
		connection.close();
		connection = null;
		buffer = null;
		System.gc();
		// Ending without cancellation (retries exhausted or an error) also marks the flag
		// cancelled; either way the main screen is shown, or null is passed if it is already
		// current.
		if (!cancelFlag.isCancelled()) {
			cancelFlag.cancel();
			PlaylistCanvas mainScreen = app.getMainScreen();
			app.switchScreen(app.current != mainScreen ? mainScreen : null);
		} else {
			PlaylistCanvas mainScreen = app.getMainScreen();
			app.switchScreen(app.current != mainScreen ? mainScreen : null);
		}
	}

	private void closeStream(InputStream inputstream) {
		if (inputstream != null)
			try {
				inputstream.close();
			} catch (IOException ioexception) {
			}
		headers = null;
	}

	public final void open(String url, PlayerQueue q, PlayerListener l) throws Exception {
		try {
			app.checkCancelled();
			Localizer strings = app.getStrings();
			this.cancelFlag = new CancelFlag(false);
			this.listener = l;
			queue = q;
			app.checkCancelled();
			this.connection = new StreamFetcher(app);
			app.showStatus(strings.translate("Connecting"));
			app.checkCancelled();
			// Parts 1 and 2 become host:port, and after parts 0 to 2 are blanked, joining the
			// remaining parts gives the request path.
			String parts[] = PlaybackManager.splitUrl(url);
			connection.host =
			        (new StringBuffer()).append(parts[1]).append(":").append(parts[2]).toString();
			parts[0] = ""; parts[1] = ""; parts[2] = "";
			connection.path = PlaybackManager.joinUrl(parts);
			if (!connection.connect()) {
				throw new IOException(strings.translate("Cant_connect"));
			}
			String status[] = connection.readStatusParts();
			if (!"200".equals(status[1])) {
				throw new IOException(
				    (new StringBuffer()).append(strings.translate("HTTP_response_code"))
				    .append(status[1]).append(" ").append(status[2]).toString()
				);
			}
			headers = connection.readHeaders();
			// Header keys are looked up in lower case; without a content-type the extension
			// decides, so a URL ending in .wav gives audio/x-wav and anything else without .mp3
			// gives audio/mpeg.
			if (headers.containsKey("content-type")) {
				contentType = (String) headers.get("content-type");
			} else if (url.endsWith(".mp3")) {
				contentType = "audio/mp3";
			} else if (url.endsWith(".wav")) {
				contentType = "audio/x-wav";
			} else
				contentType = "audio/mpeg";

			// When http playback is not listed for the type, the MPEG aliases are tried:
			// audio/mpeg or audio/mp3 falls back to audio/mpeg3, and audio/mpeg3 to audio/mpeg and
			// then audio/mp3; any other type is rejected.
			if (!supportsProtocol("http", contentType)) {
				boolean flag = contentType.equals("audio/mpeg") || contentType.equals("audio/mp3");
				if (flag) {
					if (supportsProtocol("http", "audio/mpeg3")) {
						contentType = "audio/mpeg3";
					} else {
						throw new MediaException((new StringBuffer())
						                         .append(strings.translate("Unsupported_content_type_BEGIN")).append(contentType).
						                         append(strings.translate("Unsupported_content_type_END")).toString());
					}
				} else if (contentType.equals("audio/mpeg3")) {
					if (supportsProtocol("http", "audio/mpeg"))
						contentType = "audio/mpeg";
					else if (supportsProtocol("http", "audio/mp3")) {
						contentType = "audio/mp3";
					} else
						throw new MediaException((new StringBuffer()).append(strings.translate("Unsupported_content_type_BEGIN")).append(contentType)
						                         .append(strings.translate("Unsupported_content_type_END")).toString());
				} else {
					throw new MediaException((new StringBuffer()).append(strings.translate("Unsupported_content_type_BEGIN")).append(contentType).append(strings.translate("Unsupported_content_type_END")).toString());
				}
			}
			buffer = new byte[49152];
		} catch (Exception exception) {
			if (connection != null) connection.close();
			connection = null;
			throw exception;
		}
	}

	/**
	 * True when Manager lists protocol for type; the listed names are lowercased, so protocol must
	 * be lower case.
	 */
	static boolean supportsProtocol(String protocol, String type) {
		boolean flag = false;
		String protocols[] = Manager.getSupportedProtocols(type);
		// Returns false when the list of protocols is empty.
		for (int i = 0; i < protocols.length; i++) {
			if (!protocols[i].toLowerCase().equals(protocol))
				continue;
			flag = true;
			break;
		}

		return flag;
	}
}
