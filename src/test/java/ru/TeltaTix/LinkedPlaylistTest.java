/*
 * Checks that ListLinkURL builds the playlist from the page's .mp3 links in any letter case,
 * resolving relative and root paths against the page and flattening tags and line breaks in the
 * link text; the About link is left out, and a second DOWN wraps back to the first station.
 */
package ru.TeltaTix;

import static org.junit.Assert.assertArrayEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class LinkedPlaylistTest {

	@Test
	public void theLinkedPagesMp3LinksAreThePlaylist() throws Exception {
		Phone.serve("/lists/index.html", "text/html", "<html><body><h1>Radio</h1>\n"
				+ "<a href=\"blues.mp3\">Blues <b>Radio</b></a> <a href='/about.html'>About</a>\n"
				+ "<A HREF=\"/radio/pop.MP3\">Pop\n Radio</A></body></html>");
		Phone.start("ListLinkURL: " + Phone.url("/lists/index.html"));
		assertArrayEquals(new String[] { "Blues Radio", Phone.url("/lists/blues.mp3") }, Phone.selectedStation());
		Phone.press(Canvas.DOWN);
		assertArrayEquals(new String[] { "Pop Radio", Phone.url("/radio/pop.MP3") }, Phone.selectedStation());
		Phone.press(Canvas.DOWN);
		assertArrayEquals(new String[] { "Blues Radio", Phone.url("/lists/blues.mp3") }, Phone.selectedStation());
	}
}
