package com.braverex.theme;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Color;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Class presents support theme for application
 */
public class ThemeManager {

	private ThemeHandler themeHandler;
	private Context context;
	private HashMap<String, String> themeApplicationHashMap;
	/**
	 * Must be called before parseXML or any getter; otherwise context and the map are null.
	 */
	public void init(Context context) {
		this.context = context;
		themeHandler = new ThemeHandler(context);
		themeApplicationHashMap = new HashMap<String, String>();
	}
	/**
	 * read and parse xml file
	 * @param pName Name file xml
	 */
	public void parseXML(String pName) {
		AssetManager assetManager = context.getAssets();
		// The stream is closed when parsing ends, on success or error.
		try (InputStream inputStream = assetManager.open("theme/" + pName)) {
			SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
			SAXParser saxParser = saxParserFactory.newSAXParser();
			XMLReader xmlReader = saxParser.getXMLReader();
			xmlReader.setContentHandler(themeHandler);
			InputSource inputSource = new InputSource(inputStream);
			xmlReader.parse(inputSource);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Get themeApplicationHashMap object
	 * @return themeApplicationHashMap
	 */
	public HashMap<String, String> getThemeApplicationHashMap() {
		return themeApplicationHashMap;
	}
	/**
	 * Get drawable id of a theme item
	 * @param pString
	 * @return id
	 */
	public int getUI(String pString) {
		String stringItem = themeApplicationHashMap.get(pString);
		return context.getResources().getIdentifier(stringItem, "drawable", context.getPackageName());
	}
	
	/**
	 * Get text color of a theme item
	 * @param pString
	 * @return color
	 */
	public int getTextColor(String pString) {
		return Color.parseColor(themeApplicationHashMap.get(pString));
	}
}
