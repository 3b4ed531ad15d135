/*
 * Deletes the first station, switches to Russian and exits, then starts again on the same record
 * files. It checks that the language and the four remaining stations were kept instead of the
 * JAD's five.
 */
package ru.TeltaTix;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

public class RestartTest {

	@Test
	public void exitSavesThePlaylistAndLanguageForTheNextStart() throws Exception {
		// Delete acts on the selected first station, Jazz Radio.
		Phone.start();
		Phone.choose("Delete");
		Phone.choose("Lang");
		Phone.waitFor(() -> Phone.current() instanceof Form);
		ChoiceGroup languages = (ChoiceGroup) ((Form) Phone.current()).get(0);
		for (int i = 0; i < languages.size(); i++)
			if (languages.getString(i).equals("Русский")) languages.setSelectedIndex(i, true);
		Phone.choose("OK");
		Phone.waitFor(() -> Phone.hasCommand("Выход"));
		Phone.choose("Выход");

		Phone.start();
		// The record store enumerates its records newest first here, so the order is not checked.
		Set<String> titles = new TreeSet<String>();
		// Five passes over four stations wrap once; the set absorbs the repeat and ignores the
		// order.
		for (int i = 0; i < 5; i++) {
			Phone.choose("Изменить");
			Phone.waitFor(() -> Phone.current() instanceof Form);
			titles.add(((TextField) ((Form) Phone.current()).get(0)).getString());
			Phone.choose("Отмена");
			Phone.waitFor(() -> Phone.current() instanceof Canvas);
			Phone.press(Canvas.DOWN);
		}
		assertEquals(new TreeSet<String>(Arrays.asList(Phone.TITLES).subList(1, 5)), titles);
	}
}
