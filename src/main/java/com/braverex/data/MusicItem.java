package com.braverex.data;

import com.braverex.util.Xml;

/**
 * One song. The name is the song's file name on the server, extension included, and is its
 * identity everywhere (map key, play and delete commands, cover file name). The other fields are
 * display data; missing values are empty strings, never null.
 */
public class MusicItem {
	private String name;
	private String title;
	private String artist;
	private String album;
	private String duration;
	/**
	 * Kind of entry: 0 for a song of the song list; ScheduleScreen uses 3 for a record file.
	 * Nothing reads it back.
	 */
	private int type;

	/**
	 * Build a song from one &lt;item&gt; element of Songs.xml, reading the attributes name,
	 * title, artist, album and duration. A missing title falls back to the name.
	 * 
	 * @param xml
	 *            the item element
	 */
	public MusicItem(Xml xml) {
		// A missing name becomes "", so getName never returns null.
		this.name = valueOf(xml.getAttrib("name"));
		String titleAttrib = xml.getAttrib("title");
		// Only a missing title falls back to the name. An empty title attribute stays empty.
		this.title = titleAttrib != null ? titleAttrib : this.name;
		this.artist = valueOf(xml.getAttrib("artist"));
		this.album = valueOf(xml.getAttrib("album"));
		this.duration = valueOf(xml.getAttrib("duration"));
		this.type = 0;
	}

	/**
	 * A song known only by its name, such as an entry of the now-playing list.
	 * 
	 * @param name
	 *            file name of the song
	 */
	public MusicItem(String name) {
		this(name, 0);
	}

	/**
	 * An entry known only by its name, with its kind.
	 * 
	 * @param name
	 *            file name
	 * @param type
	 *            kind of entry (3 for a record file)
	 */
	public MusicItem(String name, int type) {
		// A null name becomes "". The title copies the already normalised name.
		this.name = valueOf(name);
		this.title = this.name;
		this.artist = "";
		this.album = "";
		this.duration = "";
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public String getTitle() {
		return title;
	}

	public String getArtist() {
		return artist;
	}

	public String getAlbum() {
		return album;
	}

	/**
	 * @return the duration as the server gives it, a display string such as "04:55"
	 */
	public String getDuration() {
		return duration;
	}

	/**
	 * Turns null into "". Every other value, including "", is kept as given.
	 */
	private static String valueOf(String value) {
		return value != null ? value : "";
	}
}
