package ru.TeltaTix;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.TextField;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

import com.sun.net.httpserver.HttpServer;

/**
 * Drives the MIDlet in MicroEmulator's headless device as a user does, with a web server on
 * 127.0.0.1 for the stations, pages and banners that a test needs.
 */
final class Phone {

	/** Paths asked of the server, in order. */
	static final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	private static final Map<String, Object[]> pages = new HashMap<String, Object[]>();
	private static HttpServer server;

	/** The first run's stations: index 0 and 1 play, the others fail. */
	static final String[] TITLES = { "Jazz Radio", "Rock Radio", "Missing", "Nobody", "Page" };

	/** What the media player stand-in printed. */
	static final StringBuffer speaker = new StringBuffer();
	private static PrintStream speakerOut;

	private Phone() {
	}

	/** Lets what is printed through, keeping the stand-in's lines in speaker. */
	private static void listenToSpeaker() {
		final PrintStream out = System.out;
		System.setOut(speakerOut = new PrintStream(new OutputStream() {
			private final StringBuilder line = new StringBuilder();

			public void write(int b) {
				out.write(b);
				line.append((char) b);
				if (b == '\n') {
					if (line.indexOf("speaker:") == 0) speaker.append(line);
					line.setLength(0);
				}
			}
		}, true));
	}

	/** Serves body under path with the given status and type. */
	static void serve(String path, int status, String type, byte[] body) {
		pages.put(path, new Object[] { status, type, body });
	}

	static void serve(String path, String type, String body) {
		serve(path, 200, type, body.getBytes(StandardCharsets.UTF_8));
	}

	static String url(String path) {
		if (server == null) startServer();
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	private static void startServer() {
		try {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		server.createContext("/", exchange -> {
			requests.add(exchange.getRequestURI().getPath());
			Object[] page = pages.get(exchange.getRequestURI().getPath());
			if (page == null) page = new Object[] { 404, "text/plain", "not found".getBytes() };
			// As an HTTP/1.1 server must, a request without Host is refused.
			if (!exchange.getRequestHeaders().containsKey("Host")) page = new Object[] { 400, "text/plain", new byte[0] };
			byte[] body = (byte[]) page[2];
			exchange.getResponseHeaders().set("Content-Type", (String) page[1]);
			exchange.getResponseHeaders().set("Connection", "close");
			exchange.sendResponseHeaders((Integer) page[0], body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
	}

	/**
	 * Starts the MIDlet with a JAD of the test's stations and the given extra lines, and waits for
	 * the playlist screen. Record stores live in files under a new home, so a restart keeps them.
	 */
	static void start(String... extra) throws Exception {
		if (server == null) startServer();
		if (speakerOut == null) {
			listenToSpeaker();
			System.setProperty("user.home", newFolder().getPath());
		}
		StringBuilder jad = new StringBuilder("MIDlet-1: TeltaTix, /i/mflogo32.png, ru.TeltaTix.TeltaTixMidlet\n"
				+ "MIDlet-Name: TeltaTix\nMIDlet-Vendor: TeltaTix\nMIDlet-Version: 1.0\n"
				+ "MicroEdition-Configuration: CLDC-1.1\nMicroEdition-Profile: MIDP-2.0\nLocale: en\n");
		int closedPort;
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		String[] urls = { url("/jazz"), url("/rock"), url("/missing"), "http://127.0.0.1:" + closedPort + "/nobody",
				url("/page.html") };
		for (int i = 0; i < TITLES.length; i++)
			jad.append("RadioURL-" + (i + 1) + ": " + urls[i] + "\nRadioTitle-" + (i + 1) + ": " + TITLES[i] + "\n");
		for (String line : extra)
			jad.append(line).append('\n');
		File file = new File(newFolder(), "TeltaTix.jad");
		try (OutputStream out = new FileOutputStream(file)) {
			out.write(jad.toString().getBytes(StandardCharsets.UTF_8));
		}
		Headless.main(new String[] { "--rms", "file", "--appclasspath", "target/classes",
				"ru.TeltaTix.TeltaTixMidlet", "--propertiesjad", file.getPath() });
		waitFor(() -> current() instanceof Canvas && (hasCommand("Exit") || hasCommand("Выход")));
	}

	private static File newFolder() throws IOException {
		File dir = File.createTempFile("teltatix", "");
		dir.delete();
		dir.mkdirs();
		return dir;
	}

	static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	static Displayable current() {
		try {
			return display().getCurrent();
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** Polls until condition holds, for up to 20 s. */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			try {
				if (condition.call()) return;
			} catch (RuntimeException e) {
				// the screen is still changing
			}
			Thread.sleep(50);
		}
		fail("condition not met; the screen is " + current());
	}

	static Command command(String label) {
		for (Object ui : display().getCurrentUI().getCommandsUI()) {
			Command c = ((CommandUI) ui).getCommand();
			if (c.getLabel().equals(label)) return c;
		}
		return null;
	}

	static boolean hasCommand(String label) {
		return current() != null && command(label) != null;
	}

	/** Chooses the command labelled so on the current screen. */
	static void choose(String label) {
		Command c = command(label);
		assertNotNull("no command " + label + " on " + current(), c);
		Displayable screen = current();
		// As the device does, the command runs on the event thread.
		display().getDisplay().callSerially(() -> display().commandAction(c, screen));
		settle();
	}

	/**
	 * Selects a hyperlink item as a phone does. MicroEmulator's StringItem never takes focus, so
	 * its default command is handed to its listener here.
	 */
	static void selectLink(Item item) throws Exception {
		Field command = Item.class.getDeclaredField("defaultCommand");
		Field listener = Item.class.getDeclaredField("commandListener");
		command.setAccessible(true);
		listener.setAccessible(true);
		Command c = (Command) command.get(item);
		ItemCommandListener l = (ItemCommandListener) listener.get(item);
		display().getDisplay().callSerially(() -> l.commandAction(c, item));
		settle();
	}

	/** Presses and releases the key of a game action (Canvas.UP, FIRE, ...). */
	static void press(int gameAction) {
		int code = ((Canvas) current()).getKeyCode(gameAction);
		display().keyPressed(code);
		display().keyReleased(code);
		settle();
	}

	/** Waits until the events queued so far, and those they queue, have been handled. */
	static void settle() {
		for (int round = 0; round < 2; round++) {
			CountDownLatch done = new CountDownLatch(1);
			display().getDisplay().callSerially(done::countDown);
			try {
				done.await(5, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** The title and link that Edit shows for the selected station, then back to the playlist. */
	static String[] selectedStation() throws Exception {
		choose("Edit");
		waitFor(() -> current() instanceof Form);
		Form form = (Form) current();
		String[] station = { ((TextField) form.get(0)).getString(), ((TextField) form.get(1)).getString() };
		choose("Cancel");
		waitFor(() -> current() instanceof Canvas);
		return station;
	}

	/** Text of the alert on the screen, which is then dismissed. */
	static String dismissAlert() throws Exception {
		waitFor(() -> current() instanceof Alert);
		Alert alert = (Alert) current();
		display().commandAction(Alert.DISMISS_COMMAND, alert);
		settle();
		return alert.getString();
	}

	/** The playing screen: a canvas with Stop and no Exit. */
	static boolean playing() {
		return current() instanceof Canvas && hasCommand("Stop") && !hasCommand("Exit");
	}

	/** Lit segments of the volume bar at the bottom of the current canvas. */
	static int volumeSegments() {
		Image image = screenshot();
		int lit = 0, unlit = 0;
		int[] row = new int[image.getWidth()];
		for (int y = image.getHeight() - 30; y < image.getHeight(); y++) {
			image.getRGB(row, 0, row.length, 0, y, row.length, 1);
			for (int rgb : row) {
				if ((rgb & 0xffffff) == 0x0468b6) lit++;
				if ((rgb & 0xffffff) == 0xcccccc) unlit++;
			}
		}
		return Math.round(10f * lit / (lit + unlit));
	}

	/** The current canvas as it is painted now. */
	static Image screenshot() {
		Canvas canvas = (Canvas) current();
		Image image = Image.createImage(canvas.getWidth(), canvas.getHeight());
		Graphics g = image.getGraphics();
		display().paint(g);
		return image;
	}
}
