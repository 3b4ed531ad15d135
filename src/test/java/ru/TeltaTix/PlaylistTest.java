/*
 * Drives the add, edit and delete screens on one started MIDlet. The methods run in name order,
 * and each leaves the playlist and selection as the next one expects, so renaming or reordering
 * them breaks the chain.
 */
package ru.TeltaTix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Add, edit and delete, in this order, on the JAD's stations. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlaylistTest {

	@BeforeClass
	public static void startWithStations() throws Exception {
		Phone.start();
	}

	private static Form openAdd() throws Exception {
		Phone.choose("Add");
		Phone.waitFor(() -> Phone.current() instanceof Form);
		return (Form) Phone.current();
	}

	/**
	 * The title and link are the form's last two items, because the Add form begins with the
	 * repository link.
	 */
	private static void fill(Form form, String title, String link) {
		((TextField) form.get(form.size() - 2)).setString(title);
		((TextField) form.get(form.size() - 1)).setString(link);
	}

	@Test
	public void addWarnsOfEmptyFieldsAndDuplicatesThenAppends() throws Exception {
		Form form = openAdd();
		assertEquals("Add station", form.getTitle());
		assertEquals("Online repository", ((StringItem) form.get(0)).getText());
		// With both fields empty the URL warning comes first, and the form stays open for the next
		// try.
		Phone.choose("OK");
		assertEquals("Fill in the URL field", Phone.dismissAlert());
		fill(form, "", "http://127.0.0.1/blues");
		Phone.choose("OK");
		assertEquals("Fill in the title field", Phone.dismissAlert());
		// A link already in the playlist is refused with an alert naming the station that has it,
		// and the form stays current.
		fill(form, "Again", Phone.url("/rock"));
		Phone.choose("OK");
		assertTrue(Phone.dismissAlert().endsWith("Rock Radio"));
		assertTrue(Phone.current() == form);
		Phone.choose("Cancel");
		Phone.waitFor(() -> Phone.current() instanceof Canvas);
		// UP from the first station wraps to the last, here Page.
		Phone.press(Canvas.UP);
		assertEquals("Page", Phone.selectedStation()[0]);

		fill(openAdd(), "Blues", "http://127.0.0.1/blues");
		Phone.choose("OK");
		Phone.waitFor(() -> Phone.current() instanceof Canvas);
		// The new station was appended after Page while the selection stayed on Page, so one DOWN
		// reaches it and the next wraps to the first.
		Phone.press(Canvas.DOWN);
		assertArrayEquals(new String[] { "Blues", "http://127.0.0.1/blues" }, Phone.selectedStation());
		Phone.press(Canvas.DOWN);
	}

	@Test
	public void editReplacesTheSelectedStation() throws Exception {
		// From Jazz Radio, DOWN selects Rock Radio, the station replaced here.
		Phone.press(Canvas.DOWN);
		Phone.choose("Edit");
		Phone.waitFor(() -> Phone.current() instanceof Form);
		Form form = (Form) Phone.current();
		assertEquals("Edit station", form.getTitle());
		fill(form, "Rock FM", "http://127.0.0.1/rockfm");
		Phone.choose("OK");
		Phone.waitFor(() -> Phone.current() instanceof Canvas);
		assertArrayEquals(new String[] { "Rock FM", "http://127.0.0.1/rockfm" }, Phone.selectedStation());
		Phone.press(Canvas.UP);
		assertEquals("Jazz Radio", Phone.selectedStation()[0]);
	}

	@Test
	public void longSelectedTitlesWrapWithinTheirBlock() throws Exception {
		// A long label is drawn from x 20 and fits up to x width - 14. In the first title the
		// character after the one that no longer fits is a comma; the second ends in spaces that
		// don't fit.
		int width = ((Canvas) Phone.current()).getWidth();
		Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
		String fits = "Radio ";
		// Grows the run of m until one more would pass the span from x 20 to width - 14, that is
		// width - 34 pixels.
		while (font.stringWidth(fits + "m") <= width - 34)
			fits += "m";
		for (String title : new String[] { fits + "m, FM", fits + "                    " }) {
			fill(openAdd(), title, "http://127.0.0.1/long");
			Phone.choose("OK");
			Phone.waitFor(() -> Phone.current() instanceof Canvas);
			// The new title is appended last and the selection is on the first station, so UP
			// wraps to it.
			Phone.press(Canvas.UP);
			Image screen = Phone.screenshot();
			int[] row = new int[width];
			int blockRows = 0;
			for (int y = 0; y < screen.getHeight(); y++) {
				screen.getRGB(row, 0, width, 0, y, width, 1);
				// Only rows of the red block are checked, found where x 12 is red; across them the
				// pixels from width - 13 to width - 7 must stay red, so no text is drawn there.
				if ((row[12] & 0xffffff) != 0xff0000) continue;
				blockRows++;
				for (int x = width - 13; x < width - 6; x++)
					assertEquals("text at " + x + "," + y, 0xff0000, row[x] & 0xffffff);
			}
			assertTrue(blockRows > 0);
			// Delete leaves the selection on the entry before, and DOWN wraps back to the first
			// for the next title.
			Phone.choose("Delete");
			Phone.press(Canvas.DOWN);
		}
	}

	@Test
	public void removeMovesTheSelectionAndFireOnAnEmptyPlaylistOpensAdd() throws Exception {
		// Jazz Radio, Rock FM, Missing, Nobody, Page, Blues; Rock FM selected
		Phone.press(Canvas.DOWN);
		Phone.choose("Delete");
		assertEquals("Jazz Radio", Phone.selectedStation()[0]);
		// Deleting the first selects the entry that moves up into its place.
		Phone.choose("Delete");
		assertEquals("Missing", Phone.selectedStation()[0]);
		for (int i = 0; i < 4; i++)
			Phone.choose("Delete");
		// With every station gone the playlist offers neither Edit nor Play, and FIRE opens the
		// Add form instead of playing.
		assertNull(Phone.command("Edit"));
		assertNull(Phone.command("Play"));

		Phone.press(Canvas.FIRE);
		Phone.waitFor(() -> Phone.current() instanceof Form);
		assertEquals("Add station", ((Form) Phone.current()).getTitle());
	}
}
