/*
 * Checks the repository list that the Add form's first item opens when the JAD names a repository
 * page. Mp3 and m3u links add stations, and other links open as the next page. A bad playlist, a
 * duplicate and a missing page each end in an alert. Each test goes back to the playlist and
 * leaves the selection on the first station.
 */
package ru.TeltaTix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;

import org.junit.BeforeClass;
import org.junit.Test;

public class RepositoryTest {

	@BeforeClass
	public static void startWithRepository() throws Exception {
		Phone.serve("/repo/index.html", "text/html", "<html><body><a href=\"news.m3u\">News Radio</a>"
				+ "<a href=\"/st/pop.mp3\">Pop Radio</a><a href=\"page2.html\">More</a><a href=\"bad.m3u\">Broken</a>"
				+ "<a href=\"jazz.m3u\">Jazz again</a><a href=\"gone.html\">Gone</a></body></html>");
		Phone.serve("/repo/page2.html", "text/html", "<a href='/st/blues.mp3'>Blues Radio</a>");
		Phone.serve("/repo/news.m3u", "audio/x-mpegurl", Phone.url("/st/news.mp3") + "\r\n");
		Phone.serve("/repo/jazz.m3u", "audio/x-mpegurl", Phone.url("/jazz"));
		Phone.serve("/repo/bad.m3u", "audio/x-mpegurl", "#EXTM3U\nnews.mp3\n");
		Phone.start("RepositoryURL-1: " + Phone.url("/repo/index.html"));
	}

	private static List openRepository() throws Exception {
		Phone.choose("Add");
		Phone.waitFor(() -> Phone.current() instanceof Form);
		Phone.selectLink(((Form) Phone.current()).get(0));
		Phone.waitFor(() -> Phone.current() instanceof List);
		return (List) Phone.current();
	}

	private static void select(List list, String title) {
		for (int i = 0; i < list.size(); i++)
			if (list.getString(i).equals(title)) list.setSelectedIndex(i, true);
		// Sends the select command on the event thread without waiting; callers wait on the alert
		// or the screen that follows.
		Phone.display().getDisplay().callSerially(() -> Phone.display().commandAction(List.SELECT_COMMAND, list));
	}

	private static void backToPlaylist() throws Exception {
		// Back leads from the list to the Add form, and Cancel leads from there to the playlist.
		Phone.choose("Back");
		Phone.choose("Cancel");
		Phone.waitFor(() -> Phone.current() instanceof Canvas);
	}

	@Test
	public void repositoryPagesAddMp3AndM3uStationsAndOpenOtherLinks() throws Exception {
		List list = openRepository();
		assertEquals("Repository", list.getTitle());
		assertEquals("Pop Radio", list.getString(1));
		select(list, "Pop Radio");
		assertTrue(Phone.dismissAlert().startsWith("Pop Radio"));
		select(list, "News Radio");
		assertTrue(Phone.dismissAlert().startsWith("News Radio"));
		// The same list is reused: More replaces its entries and takes the link text as its title.
		select(list, "More");
		Phone.waitFor(() -> "More".equals(list.getTitle()) && list.size() == 1);
		assertEquals("Blues Radio", list.getString(0));
		backToPlaylist();

		// The added stations were appended in the order they were chosen, so UP wraps to News
		// Radio, whose link lost the line ending, then Pop Radio; the two DOWNs return to the
		// first.
		Phone.press(Canvas.UP);
		assertArrayEquals(new String[] { "News Radio", Phone.url("/st/news.mp3") }, Phone.selectedStation());
		Phone.press(Canvas.UP);
		assertArrayEquals(new String[] { "Pop Radio", Phone.url("/st/pop.mp3") }, Phone.selectedStation());
		Phone.press(Canvas.DOWN);
		Phone.press(Canvas.DOWN);
	}

	@Test
	public void badPlaylistsDuplicatesAndMissingPagesAreReported() throws Exception {
		List list = openRepository();
		select(list, "Broken");
		assertEquals("Invalid URL", Phone.dismissAlert());
		select(list, "Jazz again");
		assertTrue(Phone.dismissAlert().endsWith("Jazz Radio"));
		select(list, "Gone");
		assertTrue(Phone.dismissAlert().startsWith("Cannot get the file"));
		backToPlaylist();
	}
}
