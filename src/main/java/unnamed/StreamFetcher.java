/*
 * Fetches a station stream over a raw socket by sending a minimal HTTP GET for path to host and
 * then reading the reply step by step. connect runs the blocking socket work of run() on its own
 * thread and polls it, so the user can cancel through the controller in the meantime. After
 * connect returns true, the caller reads the status line with readStatusParts, then the headers
 * with readHeaders, then body bytes with repeated prefetch calls. lock serializes run, close and
 * prefetch. stopFlag, set from another thread, ends a prefetch after its current block.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

public final class StreamFetcher implements Runnable {

	private MainController controller;
	private DataInputStream dataIn;
	
	private StreamConnection connection;
	private DataOutputStream dataOut;
	private InputStream inputStream;
	private OutputStream outputStream;

	public CancelFlag stopFlag;

	private Object lock;

	public String path;
	public String host;

	public StreamFetcher(MainController controller) {
		this.controller = controller;
		lock = new Object();
		stopFlag = new CancelFlag(false);
		bufferPass = 1;
	}
	
	private boolean isConnected() {
		// dataIn is set last in run() and cleared by close(), so it alone marks a usable
		// connection.
		return (dataIn != null);
	}

	public final void close() {
		synchronized (lock) {
			// Each stream closes in its own try so that one failure does not leave the rest open,
			// and every field is nulled for the next connect.
			try { if (dataIn != null) dataIn.close(); dataIn = null; }             catch (Exception ex) {}
			try { if (dataOut != null) dataOut.close(); dataOut = null; }          catch (Exception ex) {}
			try { if (outputStream != null) outputStream.close(); outputStream = null; }   catch (Exception ex) {}
			try { if (inputStream != null) inputStream.close(); inputStream = null; }    catch (Exception ex) {}
			try { if (connection != null) connection.close(); connection = null; } catch (Exception ex) {}
		}
	}
	
	/**
	 * The whole connect holds lock, so close() and prefetch() block until it ends. dataIn is
	 * assigned last, so isConnected() turns true only after the request has been flushed. Any
	 * failure closes everything, leaving dataIn null.
	 */
	public final void run() {
		synchronized (lock) {
			try {
				connection = (StreamConnection)Connector.open("socket://" + host);

				outputStream = connection.openOutputStream();
				dataOut = new DataOutputStream(outputStream);

				// host is used both as the socket address and as the Host header, so it may carry
				// ":port".
				String request = "GET " + path + " HTTP/1.1\r\n"
				               + "Host: " + host + "\r\n"
				               + "User-Agent: Profile/MIDP-1.0 Configuration/CLDC-1.0\r\n"
							   + "\r\n";

				dataOut.write(request.getBytes());
				dataOut.flush();
				
				inputStream = connection.openInputStream();
				dataIn = new DataInputStream(inputStream);
			}

			catch (Exception ex) {
				close();
			}
		}
	}

	// Reads one line; a CR switches the terminator to LF, CRs are not kept
	private String readLine() throws IOException {
		StringBuffer buf = new StringBuffer();
        char mark = 0x0D;
		int ch;
		
        // At end of stream the text read so far is returned, or "" if there is none; a line with
        // no CR is read until end of stream.
        while ((ch = dataIn.read()) != -1) {
            if ((char)ch == 0x0D) { mark = 0x0A; continue; }
            if (mark == (char)ch) break;
            buf.append((char)ch);
        }

        return buf.toString();
	}

	public final String[] readStatusParts() throws IOException {
		String[] result = new String[3];
		String value;
		
		int pos;
		int i;
		int no;
		
		pos = 0;
		value = readLine();
		no = 0;
		
		// Only tokens followed by a space are stored, so "HTTP/1.1 200 OK" yields {"HTTP/1.1",
		// "200", null}.
		for (i = value.indexOf(' '); (i != -1) && (no < 3); i = value.indexOf(' ', pos), no++) {
			result[no] = value.substring(pos, i);
			pos = i + 1;
		}

		return result;
	}

	public final Hashtable readHeaders() throws IOException {
		Hashtable result = new Hashtable(10);
		String current;
		
		int i;
		
		current = readLine();
		
		while (!"".equals(current)) {
			i = current.indexOf(':');
			if (i >= 0)
				result.put(current.substring(0, i).trim().toLowerCase(), current.substring(i + 1).trim());
			current = readLine();
		}
		
		return result;
	}
	
	/**
	 * Alternates between 1 and 2 after each prefetch that reads, and only labels successive fills
	 * in the status text.
	 */
	private int bufferPass;
	
	/**
	 * Polls at most 120 times 500 ms, about 60 s. It stops early once connected or once the worker
	 * thread has died. Cancelling waits up to 3 s for the worker, and close() then blocks on lock
	 * until run() lets go.
	 */
	public boolean connect() throws InterruptedException, AppException {
		Localizer strings = controller.getStrings();

		if ((host == null) || (host.length() == 0) || 
			(path == null) || (path.length() == 0))
			throw new AppException(strings.translate("Invalid_agument"));
			
		// Streams left from an earlier connection are closed before a new worker starts.
		if (inputStream != null) close();
		
		Thread curThread = new Thread(this);
		curThread.start();

		int i;
		
		try {
			for (i=0; (i < 120) && (!isConnected()) && (curThread.isAlive()); i++) {
				controller.checkCancelled();
				Thread.sleep(500);
			}
		}
		catch (InterruptedException ex) {
			controller.showStatus(strings.translate("Stop"));
			
			for (i = 0; (curThread.isAlive()) && (i < 3); i++) {
				controller.checkCancelled();
				Thread.sleep(1000);
			}
			
			close();
		}

		// Returns false after a failed run, a 60 s timeout or a cancel.
		return isConnected();
	}
	
	public final int prefetch(byte[] buffer, int offset) throws InterruptedException {
		synchronized (lock) {
			int current = 0;
			int step = 512;
			// The number of 512-byte blocks per tenth of the buffer: 65536 bytes gives 12, so the
			// status refreshes about every 10 %.
			int refresh = buffer.length / 512 / 10;
			int counter = 0;
			long time1 = System.currentTimeMillis();
			long elapsed;
			Localizer strings = controller.getStrings();
			long kbps;
			long percent;
			
			try {
				if ((dataIn != null) && (buffer.length > 0) && (!stopFlag.isCancelled())) {
					int length;

					while (true) {
						// The last read is shortened so that it never passes buffer.length.
						if (current + step > buffer.length) step = buffer.length - current;
						length = dataIn.read(buffer, current, step);
						if (length == -1) break;

						current += length;
						counter++;
						
						if (counter == refresh) {
							if (buffer.length > 0) {
								if ( (elapsed = System.currentTimeMillis() - time1) > 0 ) {
									// Bytes per millisecond times 125/16 gives kilobits per
									// second, so 64000 bytes in 2000 ms gives 250.
									kbps = current * 125 / (16L * elapsed);
									percent = current * 100 / buffer.length;
									controller.showStatus(strings.translate("Buffer") + " " + bufferPass + ": " + percent + "% / " + kbps + "kbps");
								}
							}
							else
								controller.showStatus(strings.translate("Buffer") + " " + bufferPass + ": 0%");
							
							// A user cancel throws InterruptedException out of prefetch here.
							controller.checkCancelled();
							counter = 0;
						}
						
						// Reading repeats until the buffer is full, the stream ends or stopFlag is
						// cancelled.
						if ((current < buffer.length) && (!stopFlag.isCancelled())) continue;
						break;
					}

					bufferPass = (bufferPass == 1) ? 2 : 1;
				}
			}

			catch (IOException ex) {
			}

			// Shown whether the fill ended normally, through a swallowed IOException, or without
			// reading at all; the return value is the count of bytes read, which is 0 when not
			// connected or already stopped.
			controller.showStatus(strings.translate("Prefetched"));
			return current;
		}
	}

}
