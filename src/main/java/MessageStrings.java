import java.util.Hashtable;

/**
 * Strings of the message screens, read from /resources/strings/messages.txt
 * by CommonStrings' reader. A key not found, or asked before the bundle is
 * loaded, is given back as it is.
 */
public final class MessageStrings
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
		// Uses the shared KEY=value reader. A missing file leaves an empty table, so every key
		// comes back as itself.
		texts = CommonStrings.readBundle("/resources/strings/messages.txt");
	}

	/**
	 * Gets the text of a key
	 *
	 * @param key String key
	 * @return String text, or the key itself if there is none
	 */
	public static String getMessage(String key)
	{
		return CommonStrings.lookup(texts, key);
	}

	/**
	 * Same as getMessage
	 *
	 * @param key String key
	 * @return String text, or the key itself if there is none
	 */
	public static String get(String key)
	{
		// Same lookup as getMessage. Before loadBundle the key itself is returned.
		return getMessage(key);
	}
}
