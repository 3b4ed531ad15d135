/*
 * Stand-in for the phone's speaker (part of the JSR-135 stand-in, see Manager). It plays no
 * sound: it takes the chunk's bytes at the pace of a 128 kbit/s stream, prints what it took, and
 * then reports the end of media as a phone's player does.
 */
package javax.microedition.media;

import java.io.IOException;
import java.io.InputStream;
import java.io.ByteArrayOutputStream;

import javax.microedition.media.control.VolumeControl;

import org.microemu.midp.media.BasicPlayer;

final class SpeakerPlayer extends BasicPlayer implements VolumeControl, Runnable {

	/** 128 kbit/s are 1600 bytes in each 100 ms step. */
	private static final int STEP_BYTES = 1600;
	private static final long STEP_MILLIS = 100;

	private final String contentType;
	private InputStream stream;
	private byte[] data;
	private int taken;
	private int level = 100;
	private boolean muted;

	SpeakerPlayer(InputStream stream, String contentType) {
		this.stream = stream;
		this.contentType = contentType;
	}

	public synchronized void realize() throws MediaException {
		checkOpen();
		if (getState() == UNREALIZED)
			setState(REALIZED);
	}

	/**
	 * Buffers the whole chunk, as the source's buffer may be reused once the player is prefetched.
	 */
	public synchronized void prefetch() throws MediaException {
		realize();
		if (getState() != REALIZED)
			return;
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] part = new byte[4096];
			int n;
			while ((n = stream.read(part)) > 0)
				out.write(part, 0, n);
			data = out.toByteArray();
			stream.close();
			stream = null;
		} catch (IOException e) {
			throw new MediaException(e.getMessage());
		}
		setState(PREFETCHED);
	}

	/**
	 * Playing runs on a thread of its own, so the end of media never comes from inside start().
	 */
	public synchronized void start() throws MediaException {
		prefetch();
		if (getState() != PREFETCHED)
			return;
		setState(STARTED);
		new Thread(this).start();
	}

	public synchronized void stop() {
		if (getState() == STARTED)
			setState(PREFETCHED);
		notifyAll();
	}

	public synchronized void close() {
		setState(CLOSED);
		data = null;
		notifyAll();
	}

	public void run() {
		synchronized (this) {
			try {
				while (getState() == STARTED && taken < data.length) {
					wait(STEP_MILLIS);
					if (getState() == STARTED)
						taken = Math.min(data.length, taken + STEP_BYTES);
				}
			} catch (InterruptedException e) {
				return;
			}
			if (getState() != STARTED)
				return;
			System.out.println("speaker: took " + data.length + " bytes of " + contentType + " at volume "
					+ (muted ? 0 : level));
			setState(PREFETCHED);
			taken = 0;
		}
		for (int i = 0; i < getListenersVector().size(); i++) {
			PlayerListener listener = (PlayerListener) getListenersVector().elementAt(i);
			if (listener != null)
				listener.playerUpdate(this, PlayerListener.END_OF_MEDIA, null);
		}
	}

	public Control getControl(String type) {
		if ("VolumeControl".equals(type) || "javax.microedition.media.control.VolumeControl".equals(type))
			return this;
		return null;
	}

	public Control[] getControls() {
		return new Control[] { this };
	}

	public String getContentType() {
		return contentType;
	}

	public int setLevel(int value) {
		level = Math.max(0, Math.min(100, value));
		return level;
	}

	public int getLevel() {
		return level;
	}

	public void setMute(boolean mute) {
		muted = mute;
	}

	public boolean isMuted() {
		return muted;
	}

	private void checkOpen() {
		if (getState() == CLOSED)
			throw new IllegalStateException("closed");
	}
}
