/*
 * Plays stations from the local server and checks playing, stopping, the volume bar and the error
 * alerts. The tests share one started MIDlet, and each puts the selection and the volume back
 * before it ends.
 */
package ru.TeltaTix;

import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

public class PlayTest {

	@BeforeClass
	public static void startWithStations() throws Exception {
		// Jazz and rock serve zero-filled audio, /missing is left unserved so it answers 404, and
		// page.html is HTML, which the player refuses.
		Phone.serve("/jazz", 200, "audio/mpeg", new byte[60000]);
		Phone.serve("/rock", 200, "audio/mpeg", new byte[60000]);
		Phone.serve("/page.html", "text/html", "<html></html>");
		Phone.start();
	}

	@Test
	public void playReadsTheStationAndStopReturnsToThePlaylist() throws Exception {
		// Cleared so that the later checks see only this test's requests and player output.
		Phone.requests.clear();
		Phone.speaker.setLength(0);
		Phone.choose("Play");
		Phone.waitFor(() -> Phone.requests.contains("/jazz") && Phone.playing());
		Phone.waitFor(() -> Phone.speaker.indexOf("bytes of audio/mpeg") >= 0);

		// Resuming while playing keeps the playing screen.
		MIDletBridge.getMIDletAccess().startApp();
		Phone.settle();
		assertTrue(Phone.playing());

		Phone.choose("Stop");
		Phone.waitFor(() -> Phone.hasCommand("Exit") && Phone.hasCommand("Play"));
		// Without Baners-PrefixURL no banner is asked for.
		assertTrue(Phone.requests.toString(), Phone.requests.stream().allMatch("/jazz"::equals));

		// Fire plays the selected station.
		Phone.press(Canvas.DOWN);
		Phone.press(Canvas.FIRE);
		Phone.waitFor(() -> Phone.requests.contains("/rock") && Phone.playing());
		Phone.choose("Stop");
		Phone.waitFor(() -> Phone.hasCommand("Exit"));
		Phone.press(Canvas.UP);
	}

	@Test
	public void volumeStepsByTenWithinTheBarOnBothScreensAndReachesThePlayer() throws Exception {
		Phone.waitFor(() -> Phone.volumeSegments() == 10);
		// The bar is full, so RIGHT leaves it at 10; each LEFT takes one segment, which the player
		// receives as ten volume points.
		Phone.press(Canvas.RIGHT);
		Phone.waitFor(() -> Phone.volumeSegments() == 10);
		Phone.press(Canvas.LEFT);
		Phone.press(Canvas.LEFT);
		Phone.waitFor(() -> Phone.volumeSegments() == 8);

		Phone.choose("Play");
		Phone.waitFor(() -> Phone.playing() && Phone.speaker.indexOf("at volume 80") >= 0);
		Phone.press(Canvas.LEFT);
		Phone.waitFor(() -> Phone.volumeSegments() == 7);
		Phone.waitFor(() -> Phone.speaker.indexOf("at volume 70") >= 0);
		Phone.choose("Stop");
		Phone.waitFor(() -> Phone.hasCommand("Exit"));
		Phone.waitFor(() -> Phone.volumeSegments() == 7);
		for (int i = 0; i < 3; i++)
			Phone.press(Canvas.RIGHT);
	}

	@Test
	public void stationErrorsShowAnAlertAndReturnToThePlaylist() throws Exception {
		// In station order these are Missing, Nobody, whose link points at a closed port, and
		// Page.
		String[] expected = { "HTTP response code 404", "Cannot connect", "Unsupported content type text/html" };
		// Starts on the second station, so each DOWN in the loop lands on the next failing
		// station.
		Phone.press(Canvas.DOWN);
		for (String message : expected) {
			Phone.press(Canvas.DOWN);
			Phone.choose("Play");
			String text = Phone.dismissAlert();
			assertTrue(text, text.contains(message));
			Phone.waitFor(() -> Phone.hasCommand("Exit") && Phone.hasCommand("Play"));
		}
		// Wraps from Page, the last station, back to the first.
		Phone.press(Canvas.DOWN);
	}
}
