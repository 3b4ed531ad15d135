/*
 * Plays one station's stream through a fetch thread that fills a PlayerQueue and a media thread
 * that plays from it. Calls must go initialize, then play, then stop. initialize builds the queue
 * and both threads and opens the station URL; play starts the threads and sets playing; stop
 * cancels them, waits briefly and drops all three references. These three methods synchronize on
 * this object, so they do not interleave. Static helpers split and rebuild URLs and turn
 * exceptions into short messages.
 */
package unnamed;

import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public class PlaybackManager {
	
	private PlaylistEntry station;
	private StreamPlayerThread streamThread;
	private PlayerThread mediaThread;
	private PlayerQueue queue;
	public boolean playing;
	private MainController controller;
	public PlayerListener listener;

	public PlaybackManager(MainController controller) {
		super();
		this.controller = controller;
		listener = null;
		playing = false;
	}
	
	public final synchronized void initialize(PlaylistEntry station) throws InterruptedException, AppException {
		// A running stream must be stopped first, because initialize does not stop it.
		if (playing) throw new AppException(controller.getStrings().translate("Must_be_stopped"));
		controller.showStatus(controller.getStrings().translate("Initialize"));
		this.station = station;
		
		try {
			controller.checkCancelled();
	    	queue = new PlayerQueue(controller);
	    	streamThread = new StreamPlayerThread(controller);
	    	mediaThread = new PlayerThread(queue, controller);
	    	streamThread.open(this.station.url, queue, mediaThread);
	    	controller.checkCancelled();
		}
		
		catch (Exception ex) {
			// On failure the references are cleared so that play() rejects with Must_be_inited,
			// and rethrow passes InterruptedException or AppException on unchanged.
			mediaThread = null; streamThread = null; queue = null;
			System.gc();
			throw rethrow(ex);
		}
	}
	
	public final synchronized void play() {
		try {
			if (playing) throw new Exception(controller.getStrings().translate("Must_be_stopped"));
			if ((streamThread == null) || (mediaThread == null)) throw new Exception(controller.getStrings().translate("Must_be_inited"));

			streamThread.start();
			mediaThread.start();
			playing = true;
		}
		catch (Throwable ex) {
			// rethrow lets the checked Exception leave this method without a throws clause.
			throw rethrow(ex);
		}
	}
	
	public final synchronized void stop() {
		boolean stoppingStream, stoppingMedia;
		int counter;
	
		if (!playing) return;

		// A thread is never stopped and waited for from itself, since waiting for its own end
		// could only time out.
		stoppingStream = ((streamThread != null) && (!streamThread.cancelFlag.isCancelled()) && (streamThread != Thread.currentThread()));
		if (stoppingStream)
			if (streamThread.isAlive()) {
				streamThread.cancelFlag.cancel();
				if (streamThread.connection != null)
					streamThread.connection.stopFlag.cancel();
			}
			
		if (queue != null) queue.closeAll();

		stoppingMedia = ((mediaThread != null) && (!mediaThread.stopper.isCancelled()) && (mediaThread != Thread.currentThread()));
		if (stoppingMedia)
			if (mediaThread.isAlive()) {
				mediaThread.stopper.cancel();
				// Notifying signal wakes the media thread if it waits on that monitor, so that it
				// sees the stopper flag.
				synchronized (mediaThread.signal) { mediaThread.signal.notify(); }
			}

		Thread.yield();
		
		try {
			counter = 0;
	
			// Waits at most 6 × 500 ms = 3 s; a user cancel through checkCancelled ends the wait
			// early, and in either case the references are cleared afterwards.
			while ((stoppingStream && streamThread.isAlive()) || (stoppingMedia && mediaThread.isAlive())) {
				if (counter >= 6) break;
				Thread.sleep(500);
				controller.checkCancelled();
				counter++;
			}
		}
		
		catch (InterruptedException ex) {
		}
		
		streamThread = null; mediaThread = null; queue = null;
		playing = false;
	}

	public final void setVolume(int value) {
		// Read once, as stop() and the end of a chunk clear them on other threads.
		PlayerThread thread = mediaThread;
		if (thread != null) {
			VolumeControl control;
			Player player = thread.currentPlayer;
			if ((player != null) && (player.getState() == Player.STARTED)
					&& ((control = (VolumeControl) player.getControl("VolumeControl")) != null))
				control.setLevel(value);
		}
	}

	private PlaybackManager() {}

	public static String[] splitUrl(String url) throws PlaylistException {
		StringBuffer source;
		String[] result;
		int i, j;
		
		source = new StringBuffer(url);
		
		result = new String[6];
		for (int k = 0; k <= 5; k++) result[k] = "";
		
		if ((i = url.indexOf(":")) > 0) {
			result[0] = url.substring(0, i);
			source.delete(0, i + 1);
		} else
			if (i == 0) throw new PlaylistException("protocol");

		// Host and port are parsed only after "//", and the port is the text between the first ':'
		// and the first '/'.
		if ((source.length() > 2) && (source.charAt(0) == '/') && (source.charAt(1) == '/')) {
			source.delete(0, 2);
			if ((i = source.toString().indexOf('/')) < 0) i = source.length();
			if (((j = source.toString().indexOf(':')) >=  0) && (j < i)) {
				if (j > i) throw new PlaylistException("port");
				result[2] = source.toString().substring(j + 1, i);
			}
			else j = i;
			result[1] = source.toString().substring(0, j);
			source.delete(0, i);
		}
		
		if (source.length() > 0) {
			String s = source.toString();
			
			// A single leading slash, as in "/file", leaves the directory part "" because index 0
			// does not count.
			if ((j = s.lastIndexOf('/')) > 0)
				result[3] = s.substring(0, j);

			if (j < s.length() - 1) {
				s = s.substring(j + 1, s.length());
				if ((i = s.indexOf("#")) >= 0) {
					result[4] = s.substring(0, i);
					result[5] = s.substring(i + 1);
				}
				else
					result[4] = s;
			}
		}
		
		return result;
	}

	public static String joinUrl(String[] parts) {
		String result = 
			((parts[0].length() == 0) ? "" : parts[0] + ":/") +
			((parts[1].length() == 0) ? "" : "/" + parts[1]) + 
			((parts[2].length() == 0) ? "" : ":" + parts[2]) + 
			parts[3] + "/" + parts[4] +
			((parts[5].length() == 0) ? "" : "#" + parts[5]);
			
		
		return result;
	}

	public static String describeError(Throwable exception) {
		String result = exception.toString();
		int i1, i2, i3;
		
		if (exception instanceof MediaException)
			if ((exception.getMessage() != null) && (exception.getMessage().indexOf(" ") > 5)) return exception.getMessage();
			
		while (true) {
			// Package prefixes are stripped one dot at a time while the dot comes before any space
			// or colon, so "java.io.IOException: reset" becomes "IOException: reset".
			i1 = result.indexOf(".");
			if ((i2 = result.indexOf(" ")) < 0) i2 = result.length();
			if ((i3 = result.indexOf(":")) < 0) i3 = result.length();
			
			if ((i1 >= 0) && (i1 < i2) && (i1 < i3))
				result = result.substring(i1 + 1);
			else
				break;
		}

		return result;
	}

	// Rethrows any exception, checked or not, without declaring it
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The unchecked cast is erased, so the original throwable is thrown as it is; the
		// RuntimeException return type only lets callers write throw rethrow(ex).
		throw (T) thrown;
	}
	
}
