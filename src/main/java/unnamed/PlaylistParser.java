/*
 * Downloads an HTML page through Connector, reads it as UTF-8 (falling back to "UTF8", then the
 * platform default) and walks its anchor tags. For each href, processATag returns the raw value,
 * which is resolved against the page URL part by part with PlaybackManager.splitUrl and joinUrl,
 * and readUntil then reads the anchor text up to "</a>". Titles and absolute URLs go into two
 * parallel vectors held in fields, so repeated calls on one parser append to the earlier results.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

/**
 * Reader and parser for HTML playlist files.
 */
public final class PlaylistParser {

	/**
	 * Returned directly by fetchLinks, not copied, and never cleared.
	 */
	private Vector titles = new Vector();
	private Vector urls = new Vector();

	/**
	 * Get links from the playlist.
	 * 
	 * @param url
	 *            link to playlist
	 * @return list of link titles and list of URLs
	 */

	public final Vector[] fetchLinks(String url) {
		StreamConnection conn = null;
		InputStream is;
		InputStreamReader reader;
		String link;
		String[] baseuri, linkuri;

		try {
			conn = (StreamConnection) Connector.open(url);
			is = conn.openInputStream();

			// Each fallback runs only when the previous encoding name is unsupported.
			try {
				reader = new InputStreamReader(is, "UTF-8");
			} catch (UnsupportedEncodingException e1) {
				try {
					reader = new InputStreamReader(is, "UTF8");
				} catch (UnsupportedEncodingException e2) {
					reader = new InputStreamReader(is);
				}
			}
			try {
				// The page URL's parts act as defaults for parts a link leaves empty.
				baseuri = PlaybackManager.splitUrl(url);

				while (null != (link = processATag(reader))) {

					linkuri = PlaybackManager.splitUrl(link);
					{
						// Each of the six parts comes from the link when non-empty, else from the
						// base; part 3 is kept as is when it starts with '/', otherwise it is
						// appended to the base's part 3 with '/', so "/music" and "a.mp3" give
						// "/music/a.mp3".
						String[] splitUrl = new String[6];
						splitUrl[0] = (linkuri[0].length() == 0) ? baseuri[0]
								: linkuri[0];
						splitUrl[1] = (linkuri[1].length() == 0) ? baseuri[1]
								: linkuri[1];
						splitUrl[2] = (linkuri[2].length() == 0) ? baseuri[2]
								: linkuri[2];

						if (linkuri[3].length() > 0) {
							if (linkuri[3].charAt(0) == '/') {
								splitUrl[3] = linkuri[3];
							} else {
								splitUrl[3] = (new StringBuffer())
										.append(baseuri[3]).append('/')
										.append(linkuri[3]).toString();
							}
						} else {
							splitUrl[3] = baseuri[3];
						}

						splitUrl[4] = (linkuri[4].length() == 0) ? baseuri[4]
								: linkuri[4];
						splitUrl[5] = (linkuri[5].length() == 0) ? baseuri[5]
								: linkuri[5];

						link = PlaybackManager.joinUrl(splitUrl);
						linkuri = splitUrl;
					}

					// A link is kept unless its part 4 starts with '?'; its anchor text is read
					// only when it is kept.
					if (linkuri[4].indexOf('?') != 0) {
						// Start character 0 adds nothing, and the match on "</a>" ignores case.
						titles.addElement(readUntil(reader, (char) 0, "</a>",
								false));
						urls.addElement(link);
					}
				}
			} finally {
				reader.close();
				reader = null;
			}
		} catch (Throwable t) {
			// Passes any Throwable on unchanged, checked ones included, although fetchLinks
			// declares none; rethrow never returns, and the throw keyword is there only for the
			// compiler.
			throw rethrow(t);
		} finally {
			// The connection is closed too, whether the fetch succeeded or failed.
			try {
				if (conn != null) conn.close();
			} catch (IOException e) {
			}
		}
		// The result holds the same vector objects that later calls keep appending to.
		Vector[] result = { titles, urls };
		return result;
	}

	/**
	 * Rethrows any throwable unchanged.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(
			Throwable thrown) throws T {
		// The cast to T is erased, so there is no runtime check and the original Throwable is
		// thrown as is.
		throw (T) thrown;
	}

	/**
	 * When case is ignored, an uppercase ASCII a is folded by setting bit 0x20 ('A' 0x41 becomes
	 * 'a' 0x61) and compared again, so b is expected in lowercase.
	 */
	private static boolean charMatches(char a, char b, boolean caseSensitive) {
		boolean result = a == b;
		if (result || caseSensitive) {
			return result;
		}

		if (a >= 'A' && a <= 'Z') {
			a |= 0x20;
		} else if (a >= 'A' && a <= 'Z') {
			a |= 0x20;
		}
		result = a == b;
		return result;
	}

	/**
	 * Reads until the whole of what has been matched and returns true, or false at end of stream;
	 * with immediate set, any non-blank character that breaks the match throws.
	 */
	private static boolean seekSequence(final InputStreamReader r,
			final String what, boolean immediate, boolean caseSensitive)
			throws Exception {

		char ch;
		int c;
		int state, whatLength;

		state = 0;
		whatLength = what.length();
		c = r.read();

		// A read of -1 at end of stream ends the loop.
		while (c > 0) {
			if (c == 0) {
				throw new Exception("Incorrect_data_format");
			}
			ch = (char) c;
			if (charMatches(ch, what.charAt(state), caseSensitive)) {
				state++;
			} else if (immediate && ch > ' ') {
				throw new Exception("Incorrect_data_format");
			} else if (state > 0) {
				// The mismatching character is retried from state 0 without reading again, so
				// seeking "<a" in "<<a" still matches.
				state = 0;
				continue;
			}
			if (state == whatLength) {
				return true;
			}
			c = r.read();
		}
		return false;
	}

	/**
	 * Skips characters up to code 32 and returns the first other one, or -1 at end of stream; a
	 * NUL character throws.
	 */
	private static int readNonBlank(final InputStreamReader r)
			throws Exception {
		int c;
		for (;;) {
			c = r.read();
			if (c == -1) {
				return -1;
			}
			if (c == 0) {
				throw new Exception("Incorrect_data_format");
			}
			if (c > 32) {
				return c;
			}
		}
	}

	/**
	 * Returns the text before until, with startchar prepended when it is not 0, whitespace runs
	 * collapsed to one space and anything from '<' to '>' left out. bufLagLength counts characters
	 * of a partial match already stored, so they are removed once the match completes: with until
	 * "ab" and input "xaab" the result is "xa".
	 */
	private static String readUntil(final InputStreamReader r,
			final char startchar, final String until,
			final boolean caseSensitive) throws Exception {

		final StringBuffer b = new StringBuffer();
		int ch;
		boolean skipBlanks = false, inTag = false;
		int state = 0, bufLagLength = 0;
		int end = until.length();

		if (startchar != 0) {
			b.append(startchar);
			skipBlanks = startchar <= ' ';
		}

		for (;;) {
			ch = r.read();
			if (ch == -1) {
				// Reaching end of stream before until is found throws.
				throw new Exception("Unterminated_string");
			}
			// The first blank in a run is stored as one space and the following blanks are
			// skipped.
			if (ch <= ' ') {
				if (skipBlanks) {
					continue;
				}
				skipBlanks = true;
				ch = ' ';
			} else {
				skipBlanks = false;
				if (ch == '<') {
					inTag = true;
				}
			}
			// After a broken partial match the same character is checked again as a possible start
			// of until.
			if (!charMatches((char) ch, until.charAt(state), caseSensitive)) {
				if (state > 0) {
					state = 0;
					bufLagLength = 0;
					if (charMatches((char) ch, until.charAt(state),
							caseSensitive)) {
						state++;
					}
				}
			} else {
				state++;
			}
			if (state == end) {
				if (bufLagLength > 0) {
					b.setLength(b.length() - bufLagLength);
				}
				return b.toString();
			}
			if (!inTag) {
				b.append((char) ch);
				if (state > 0) {
					bufLagLength++;
				}
			} else if (ch == '>') {
				inTag = false;
			}
		}
	}

	/**
	 * Get playlist URLs step by step.
	 * 
	 * @param r
	 *            reader object
	 * @return if not null, the "href" value of the next anchor "a" tag
	 * @throws Exception
	 *             on read errors or malformed data
	 */

	private static String processATag(final InputStreamReader r)
			throws Exception {

		int ch;
		String link;

		while (true) {
			// Finds "<a", then "href" anywhere after it, ignoring case, then '=' with only blanks
			// allowed before it.
			if (seekSequence(r, "<a", false, false) == false) {
				return null;
			} else if (seekSequence(r, "href", false, false) == false) {
				return null;

			} else if (seekSequence(r, "=", true, true) == false) {
				return null;
			}
			// A quoted value ends at the matching quote and the quote is not stored; an unquoted
			// value keeps its first character as startchar and ends at '>', so both href="a.mp3"
			// and href=a.mp3> give "a.mp3".
			ch = readNonBlank(r);
			char terminator = (char) ch;
			char terminator2 = '>';
			if (ch == '\"' || ch == '\'') {
				terminator2 = terminator;
				terminator = (char) 0;
			}

			link = readUntil(r, terminator, "" + terminator2, true);
			// After a closing quote only blanks may come before '>'; any other character throws.
			if (terminator == 0) {
				if (seekSequence(r, ">", true, true) == false) {
					return null;
				}
			}
			return link;
		}
	}
}
