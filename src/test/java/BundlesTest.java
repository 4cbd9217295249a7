/*
 * Scans each entry directly under src/main/java for a call to get or getMessage on CommonStrings,
 * MessageStrings or Localizer whose key is a string literal. It loads each class's bundle with
 * "default language" and then checks, through reflection, that the key is in that class's static
 * texts Hashtable. Keys that are not found are collected, so a single failure lists all of them.
 */
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

public class BundlesTest
{
	@Test
	public void everyKeyTheCodeUsesIsInItsBundle() throws Exception
	{
		CommonStrings.loadBundle("default language");
		MessageStrings.loadBundle("default language");
		Localizer.loadBundle("default language");
		// Group 1 captures the class and group 2 the key. Only a literal made of letters, digits
		// and underscores right after the parenthesis matches, so keys built at run time are not
		// checked.
		Pattern call = Pattern.compile("\\b(CommonStrings|MessageStrings|Localizer)\\s*\\.\\s*(?:get|getMessage)\\(\\s*\"([A-Za-z_0-9]+)\"");
		List<String> missing = new ArrayList<String>();
		File[] sources = new File("src/main/java").listFiles();
		for (File source : sources)
		{
			Matcher m = call.matcher(new String(Files.readAllBytes(source.toPath()), StandardCharsets.UTF_8));
			while (m.find())
			{
				List<String> keys = new ArrayList<String>();
				keys.add(m.group(2));
				// For MONTH, the literal key is dropped and MONTH0 through MONTH11 are checked in
				// its place.
				if (m.group(2).equals("MONTH"))
				{ // "MONTH" + month number
					keys.clear();
					for (int i = 0; i < 12; i++)
						keys.add("MONTH" + i);
				}
				for (String key : keys)
				{
					// The field is read with get(null), so texts is taken as static: the table
					// filled by the loadBundle calls above is the one checked.
					Field texts = Class.forName(m.group(1)).getDeclaredField("texts");
					texts.setAccessible(true);
					if (!((Hashtable) texts.get(null)).containsKey(key))
						missing.add(m.group(1) + " " + key + " (" + source.getName() + ")");
				}
			}
		}
		assertTrue("missing: " + missing, missing.isEmpty());
		// This keeps an empty or wrong source folder from passing with nothing missing; at least
		// 41 entries must have been scanned.
		assertTrue(sources.length > 40);
	}
}
