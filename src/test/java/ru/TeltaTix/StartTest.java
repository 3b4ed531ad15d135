/*
 * Starts the app through the Phone test helper, then checks that every menu command exists and
 * that Jazz Radio is selected first.
 */
package ru.TeltaTix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class StartTest {

	@Test
	public void startShowsTheJadStationsAndUpFromTheFirstReachesTheLast() throws Exception {
		Phone.start();
		for (String label : new String[] { "Play", "Add", "Edit", "Delete", "Lang", "Help", "Exit" })
			assertNotNull(label, Phone.command(label));
		assertArrayEquals(new String[] { "Jazz Radio", Phone.url("/jazz") }, Phone.selectedStation());

		// UP from the first station selects Page, and two DOWN presses from there land on Rock
		// Radio.
		Phone.press(Canvas.UP);
		assertArrayEquals(new String[] { "Page", Phone.url("/page.html") }, Phone.selectedStation());
		Phone.press(Canvas.DOWN);
		Phone.press(Canvas.DOWN);
		assertArrayEquals(new String[] { "Rock Radio", Phone.url("/rock") }, Phone.selectedStation());
	}
}
