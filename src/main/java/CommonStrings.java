import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * Strings common to every screen, read from the UTF-8 file
 * /resources/strings/common.txt of KEY=value lines. A key not found, or
 * asked before the bundle is loaded, is given back as it is.
 */
public final class CommonStrings
{
	/** Texts by key; null until the bundle is loaded */
	private static Hashtable texts;

	/**
	 * Loads the bundle. "default language" is the only language shipped:
	 * the argument picks no file.
	 *
	 * @param language String language name
	 */
	public static void loadBundle(String language)
	{
		// Each call reads the file again and replaces the whole table.
		texts = readBundle("/resources/strings/common.txt");
	}

	/**
	 * Gets the text of a key
	 *
	 * @param key String key
	 * @return String text, or the key itself if there is none
	 */
	public static String getMessage(String key)
	{
		return lookup(texts, key);
	}

	/**
	 * Same as getMessage
	 *
	 * @param key String key
	 * @return String text, or the key itself if there is none
	 */
	public static String get(String key)
	{
		return getMessage(key);
	}

	/**
	 * Reads a UTF-8 resource of KEY=value lines; this reader serves
	 * every string bundle.
	 *
	 * @param path String resource path in the jar
	 * @return Hashtable texts by key; empty if the resource cannot be read
	 */
	static Hashtable readBundle(String path)
	{
		Hashtable table = new Hashtable();
		try
		{
			// A missing resource gives null. The NullPointerException that follows is caught
			// below, leaving the table empty.
			InputStream in = CommonStrings.class.getResourceAsStream(path);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[512];
			int count;
			// With a 512-byte buffer read never returns 0, so the loop stops only at end of stream
			// (-1).
			while ((count = in.read(buffer)) > 0)
			{
				bytes.write(buffer, 0, count);
			}
			in.close();

			String text = new String(bytes.toByteArray(), "UTF-8");
			int start = 0;
			while (start < text.length())
			{
				int end = text.indexOf('\n', start);
				if (end < 0)
					end = text.length();
				// trim drops the '\r' of CRLF lines and outer spaces, but not spaces around '='.
				// "KEY = v" gives key "KEY " and value " v".
				String line = text.substring(start, end).trim();
				int equals = line.indexOf('=');
				// Skips blank lines, lines without '=' and lines starting with '='. The value may
				// be empty or hold further '='.
				if (equals > 0)
				{
					// A repeated key keeps the value of its last line.
					table.put(line.substring(0, equals), line.substring(equals + 1));
				}
				start = end + 1;
			}
		}
		catch (Exception e) { /* the keys are given back */ }
		return table;
	}

	/**
	 * Looks a key up in a bundle's texts
	 *
	 * @param table Hashtable texts by key, or null before loading
	 * @param key String key
	 * @return String text, or the key itself if there is none
	 */
	static String lookup(Hashtable table, String key)
	{
		String text = (table != null) ? (String)table.get(key) : null;
		return (text != null) ? text : key;
	}
}
