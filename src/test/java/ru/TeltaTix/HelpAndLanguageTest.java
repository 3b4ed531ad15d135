/*
 * Checks that Help shows the topic of the screen it was opened on and returns to that screen. Also
 * checks that switching the language, or cancelling the switch, keeps the selected station and the
 * volume. The MIDlet is started once for the class, and the language test moves its selection back
 * with UP before it ends.
 */
package ru.TeltaTix;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;

import org.junit.BeforeClass;
import org.junit.Test;

public class HelpAndLanguageTest {

	@BeforeClass
	public static void startWithStations() throws Exception {
		Phone.start();
	}

	/** Opens Help on the current screen, checks the first line of its text and goes back. */
	private static void help(String firstLine) throws Exception {
		// Kept so that Back can be checked to return to the very same screen object, not just one
		// of the same kind.
		Displayable from = Phone.current();
		Phone.choose("Help");
		Phone.waitFor(() -> Phone.current() instanceof Form && "Help".equals(Phone.current().getTitle()));
		// The help form's first item holds the first line of the topic's text.
		assertEquals(firstLine, ((StringItem) ((Form) Phone.current()).get(0)).getText());
		Phone.choose("Back");
		Phone.waitFor(() -> Phone.current() == from);
	}

	@Test
	public void helpShowsTheTopicOfEachScreenAndGoesBack() throws Exception {
		help("Up and Down choose a station.");
		Phone.choose("Edit");
		help("Change the title and the link of the station, then press OK.");
		Phone.choose("Cancel");
		Phone.waitFor(() -> Phone.current() instanceof Canvas);
		Phone.choose("Add");
		help("Type a title and a link (http://...) for the new station, then press OK.");
		Phone.choose("Cancel");
		Phone.waitFor(() -> Phone.current() instanceof Canvas);
	}

	/** Top row of the highlighted (red) station. */
	private static int highlightTop() {
		// Scans rows from the top and returns the first one that has a pure red pixel, or -1 when
		// none does; the alpha byte is masked off before comparing.
		Image image = Phone.screenshot();
		int[] row = new int[image.getWidth()];
		for (int y = 0; y < image.getHeight(); y++) {
			image.getRGB(row, 0, row.length, 0, y, row.length, 1);
			for (int rgb : row)
				if ((rgb & 0xffffff) == 0xff0000) return y;
		}
		return -1;
	}

	private static void chooseLanguage(String lang, String name, String command) throws Exception {
		Phone.choose(lang);
		Phone.waitFor(() -> Phone.current() instanceof Form);
		// The language list is the form's first item; the entry whose text matches is selected
		// before the confirming or cancelling command runs.
		ChoiceGroup languages = (ChoiceGroup) ((Form) Phone.current()).get(0);
		for (int i = 0; i < languages.size(); i++)
			if (languages.getString(i).equals(name)) languages.setSelectedIndex(i, true);
		Phone.choose(command);
	}

	@Test
	public void languageSwitchKeepsTheSelectionAndVolume() throws Exception {
		// Moves to the second station and lowers the volume three steps, so the Russian screen
		// must show the same highlight row and 7 lit segments.
		Phone.press(Canvas.DOWN);
		for (int i = 0; i < 3; i++)
			Phone.press(Canvas.LEFT);
		int highlight = highlightTop();

		Phone.choose("Lang");
		Phone.waitFor(() -> Phone.current() instanceof Form);
		ChoiceGroup languages = (ChoiceGroup) ((Form) Phone.current()).get(0);
		assertEquals("English", languages.getString(languages.getSelectedIndex()));
		Phone.choose("Cancel");
		Phone.waitFor(() -> Phone.hasCommand("Exit"));

		chooseLanguage("Lang", "Русский", "OK");
		Phone.waitFor(() -> Phone.hasCommand("Выход") && Phone.hasCommand("Играть"));
		Phone.waitFor(() -> Phone.volumeSegments() == 7);
		Phone.waitFor(() -> highlightTop() == highlight);

		// Cancelling in Russian must leave the Russian commands in place; only then is English
		// chosen for real.
		chooseLanguage("Язык", "English", "Отмена");
		Phone.waitFor(() -> Phone.current() instanceof Canvas && Phone.hasCommand("Выход"));
		chooseLanguage("Язык", "English", "OK");
		Phone.waitFor(() -> Phone.hasCommand("Exit"));
		Phone.press(Canvas.UP);
	}
}
