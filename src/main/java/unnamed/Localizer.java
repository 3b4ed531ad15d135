/*
 * Loads key=value string tables from bundled UTF-8 resources under /locale. Each Localizer loads
 * its own locale file on the first translate call, and a shared static table holds the language
 * list. A line without '=' continues the previous value after a newline. In locale files, <name>
 * markers are replaced by entries loaded earlier.
 */
package unnamed;

import java.io.EOFException;
import java.io.InputStream;
import java.util.Hashtable;

public final class Localizer
{
	public String localeName;
	private Hashtable strings;
	public static Hashtable languages;

	public Localizer(String name)
	{
		localeName = name;
	}

	/**
	 * A key with no entry is returned unchanged, so a missing translation shows its key text.
	 * Synchronization makes the lazy load happen once even with concurrent callers.
	 */
	public final synchronized String translate(String key)
	{
		if (strings == null)
		{
			strings = new Hashtable();
			loadTable(strings, "/locale/" + localeName + ".lng", true);
		}

		String string;
		return (string = (String) strings.get(key)) != null ? string : key;
	}

	/**
	 * A localizer whose name is null never equals anything; two localizers are equal only when
	 * both names are set and match.
	 */
	public final boolean equals(Object o)
	{
		if (localeName == null)
		{
			return false;
		}

		if (o.getClass().equals(getClass()))
		{
			if (((Localizer)o).localeName == null)
			{
				return false;
			}
			return ((Localizer)o).localeName.equals(localeName);
		}

		return super.equals(o);
	}

	public final String toString()
	{
		return localeName;
	}

	public static void loadLanguages()
	{
		if (languages == null)
		{
			languages = new Hashtable();
			loadTable(languages, "/locale/lang.lst", false);
		}
	}

	private static void loadTable(Hashtable table, String file, boolean bracketFix)
	{
		try
		{
			// A localizer with a null name builds this path from the text "null", which is
			// redirected to the English file.
			if (file.equals("/locale/null.lng"))
			{
				file = "/locale/en.lng";
			}

			table.clear();

			InputStream input = table.getClass().getResourceAsStream(file);

			// Bytes of the current line collect here; index counts them and is reset after each
			// line is processed.
			byte data[] = new byte[1024];
			int index = 0;
			String key = null;
			String previousKey = null;
			StringBuffer rawData = null;

			boolean endOfFile = false;
			while (!endOfFile)
			{
				byte value;
				// Bytes accumulate until a newline (10) or end of stream (-1); both cases fall
				// through to process the collected line.
				switch (value = (byte) input.read())
				{
				case -1:
					endOfFile = true;
					break;
				case 10:
					break;
				default:
					// carriage returns are skipped, other bytes are collected until the line ends
					if (value != 13)
					{
						data[index++] = value;
					}
					continue;
				}

				// decode the collected line from UTF-8
				StringBuffer converted = new StringBuffer();
				for (int i = 0; i < index; i++)
				{
					char c;
					if ((data[i] & 0x80) == 0)
					{
						c = (char) data[i];
					}
					else if ((data[i] & 0xe0) == 0xc0)
					{
						// Two-byte form: for example, bytes 0xD0 0x9F give (0x10 << 6) | 0x1F =
						// 0x41F.
						c = (char) (((data[i++] & 0x1f) << 6) | (data[i] & 0x3f));
					}
					else if ((data[i] & 0xf0) == 0xe0)
					{
						c = (char) (((data[i++] & 0xf) << 12) | ((data[i++] & 0x3f) << 6) | (data[i] & 0x3f));
					}
					else if ((data[i] & 0xf8) == 0xf0)
					{
						c = (char) (((data[i++] & 7) << 18) | ((data[i++] & 0x3f) << 12)
								| ((data[i++] & 0x3f) << 6) | (data[i] & 0x3f));
					}
					else
					{
						c = '?';
					}
					converted.append(c);
				}

				String string = converted.toString();
				int n = string.indexOf('=');
				if (n != -1)
				{
					// Before a new key starts, the entry gathered so far is stored; rawData stays
					// null until the first key line, so nothing is stored then.
					if (previousKey != key && rawData != null)
					{
						parseString(table, bracketFix, key, rawData);
					}

					previousKey = key;
					key = string.substring(0, n);
					rawData = new StringBuffer(string.substring(n + 1));
				}
				else if (!endOfFile || index > 0)
				{
					// The empty rest after a file's final newline is not a continuation line.
					rawData.append('\n' + string);
				}

				// The last pending entry is stored at end of stream, since no later key line will
				// flush it.
				if (endOfFile)
				{
					parseString(table, bracketFix, key, rawData);
				}

				index = 0;
			}

			input.close();
		}
		catch (EOFException eof)
		{
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		System.gc();
	}

	/**
	 * Replaces each <name> with the value already stored under that key, or with the bare name if
	 * there is none. For example, with greet=Hi stored, "<greet>, Bob" becomes "Hi, Bob". Only
	 * keys defined earlier in the file resolve, and scanning stops at a '<' with no later '>'.
	 */
	private static void parseString(Hashtable table, boolean bracketFix, String key, StringBuffer rawData)
	{
		String val = rawData.toString();

		if (bracketFix)
		{
			String stringStart = "<";
			String stringEnd = ">";

			StringBuffer b = new StringBuffer(val);
			int n;
			while ((n = val.indexOf(stringStart)) != -1)
			{
				int t = val.indexOf(stringEnd, n);
				if (t == -1) break;
				String variableName = val.substring(n + 1, t);
				b.delete(n, t + 1);
				String tmp;
				b.insert(n
						, (tmp = (String) table.get(variableName)) != null ? tmp : variableName);
				val = b.toString();
			}
		}

		table.put(key, val);
	}
}
