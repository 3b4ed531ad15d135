/*
 * Stand-in for the phone's media player (JSR-135), not the phone's own code. MicroEmulator's
 * Manager supports no protocol at all, so this class takes its place: it stands before
 * microemu-midp on the run and test class paths and is never packed with the MIDlet. It knows the
 * audio types that the app streams and plays them through SpeakerPlayer.
 */
package javax.microedition.media;

import java.io.IOException;
import java.io.InputStream;

public final class Manager {

	private static final String[] AUDIO_TYPES = { "audio/mpeg", "audio/mp3", "audio/mpeg3", "audio/x-wav" };

	private Manager() {
	}

	/**
	 * "http" for the audio types above, nothing for any other type.
	 */
	public static String[] getSupportedProtocols(String contentType) {
		for (int i = 0; i < AUDIO_TYPES.length; i++)
			if (AUDIO_TYPES[i].equals(contentType))
				return new String[] { "http" };
		return new String[0];
	}

	public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
		return new SpeakerPlayer(stream, type);
	}
}
