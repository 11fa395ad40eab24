package com.braverex.theme;

import android.content.Context;

import com.braverex.mzaremote.main.InitActivity;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads a theme file of the form
 * &lt;theme name="blue"&gt;&lt;item name="KEY" value="VALUE"/&gt;...&lt;/theme&gt; and puts every
 * item's name and value into the theme map of InitActivity.THEME_MANAGER. Values are drawable
 * resource names or colour strings, depending on the key.
 */
public class ThemeHandler extends DefaultHandler {
	private static final String TAG_ITEM = "item";
	private static final String ATTRIBUTE_NAME = "name";
	private static final String ATTRIBUTE_VALUE = "value";

	/**
	 * The context is not needed: the map is reached through InitActivity.THEME_MANAGER.
	 */
	public ThemeHandler(Context context) {
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes)
			throws SAXException {
		// Without namespace processing the tag name is in qName and localName may be empty.
		String tagName = (localName != null && localName.length() > 0) ? localName : qName;
		// Compared ignoring case, so <Item> counts too; the theme element and its name attribute
		// are not read.
		if (TAG_ITEM.equalsIgnoreCase(tagName)) {
			String key = attributes.getValue(ATTRIBUTE_NAME);
			String value = attributes.getValue(ATTRIBUTE_VALUE);
			// Items without a name or value are skipped; a later item with the same name replaces
			// an earlier one.
			if (key != null && value != null) {
				// This handler never clears the map, so parsing adds to the entries already there
				// rather than replacing them.
				InitActivity.THEME_MANAGER.getThemeApplicationHashMap().put(key.trim(), value.trim());
			}
		}
	}
}
