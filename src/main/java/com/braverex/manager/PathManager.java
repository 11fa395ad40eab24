/*
 * Holds the app's local storage paths and the matching server URLs. Local paths are static
 * constants, fixed once when the class loads and built under the external storage directory.
 * Server URLs are instance fields that loadServerInfo rebuilds as a group from an IP and a port.
 * The constructor fills them from the default IP and port, so a new instance has complete URLs
 * before any real server is known. Calling loadServerInfo again replaces every URL; strings a
 * caller already read through a getter keep their old text.
 */
package com.braverex.manager;

import android.os.Environment;

public class PathManager {

	/**
	 * These two hold the last values passed to loadServerInfo. Every other instance field is
	 * derived from them.
	 */
	private String serverIP;
	private String portStream;
	/**
	 * Always ends in "/", so each folder URL below can append a name directly.
	 */
	private String rootMzaUrl;
	private String systemSoundUrl;
	private String recordFileUrl;
	private String systemPlaylistUrl;
	private String userPlaylistUrl;
	private String allSongUrl;
	private String webServiceUrl;
	/**
	 * Full file URLs. Each is its folder URL plus a file name, with no extra slash because the
	 * folder URL already ends in "/".
	 */
	private String xmlSystemSoundUrl;
	private String xmlRecordFileUrl;
	private String xmlSystemPlaylistUrl;
	private String xmlUserPlaylistUrl;
	private String xmlAllSongUrl;
	private String coverUrl;

	/**
	 * Script URLs, each built as webServiceUrl plus one of the PHP_ file names.
	 */
	private String phpUploadRecordUrl;
	private String phpUploadUserPlaylistUrl;
	private String phpUploadSongUrl;
	private String phpRemoteDeleteSongUrl;
	private String phpRemoteUploadSongUrl;
	private String phpRemoteDeleteRecordFileUrl;
	private String phpRemoteDeleteUserPlaylist;

	/**
	 * The constructor uses these until loadServerInfo is called with other values.
	 */
	public static final String IP_SERVER_DEFAULT = "10.10.10.10";
	public static final String PORT_STREAMING_DEFAULT = "8080";

	/**
	 * Read once at class load. Each local path below joins onto it with an explicit "/", because
	 * the path it returns has no trailing slash.
	 */
	public static final String SDCARD_URL = Environment
			.getExternalStorageDirectory().getPath();
	/**
	 * Sits beside MZAStore rather than inside it.
	 */
	public static final String MZA_VERSION_DIR_NAME = "MZAVersion";
	public static final String MZA_VERSION_PATH = SDCARD_URL + "/"
			+ MZA_VERSION_DIR_NAME;

	public static final String ROOT_MZA_DIR_NAME = "MZAStore";
	public static final String ROOT_MZA_PATH = SDCARD_URL + "/"
			+ ROOT_MZA_DIR_NAME;

	public static final String SYSTEM_SOUND_DIR_NAME = "SystemSound";
	public static final String SYSTEM_SOUND_PATH = ROOT_MZA_PATH + "/"
			+ SYSTEM_SOUND_DIR_NAME;
	
	

	public static final String RECORD_FILE_DIR_NAME = "Records";
	public static final String RECORD_FILE_PATH = ROOT_MZA_PATH + "/"
			+ RECORD_FILE_DIR_NAME;

	public static final String PLAYLIST_SYSTEM_DIR_NAME = "SystemPlaylist";
	public static final String PLAYLIST_SYSTEM_PATH = ROOT_MZA_PATH + "/"
			+ PLAYLIST_SYSTEM_DIR_NAME;

	public static final String PLAYLIST_USER_DIR_NAME = "UserPlaylist";
	public static final String PLAYLIST_USER_PATH = ROOT_MZA_PATH + "/"
			+ PLAYLIST_USER_DIR_NAME;

	public static final String ALL_SONG_DIR_NAME = "Songs";
	public static final String ALL_SONG_PATH = ROOT_MZA_PATH + "/"
			+ ALL_SONG_DIR_NAME;
	
	/**
	 * Has a local path but no server URL in loadServerInfo.
	 */
	public static final String DOWNLOADING_DIR_NAME = "Downloading";
	public static final String DOWNLOADING_PATH = ROOT_MZA_PATH + "/"
			+ DOWNLOADING_DIR_NAME;

	/**
	 * Used only for the server cover URL; no local path is built from it.
	 */
	public static final String COVER_DIR_NAME = "Covers";

	public static final String SYSTEM_SOUND_XML_NAME = "SystemSound.xml";
	public static final String XML_PATH_SYSTEM_SOUND = SYSTEM_SOUND_PATH + "/"
			+ SYSTEM_SOUND_XML_NAME;

	public static final String RECORD_FILE_XML_NAME = "Records.xml";
	public static final String XML_PATH_RECORD_FILE = RECORD_FILE_PATH + "/"
			+ RECORD_FILE_XML_NAME;

	/**
	 * Both playlist file names end in ".dat", even though their constants are named XML.
	 */
	public static final String PLAYLIST_SYSTEM_XML_NAME = "SystemPlaylist.dat";
	public static final String XML_PATH_PLAYLIST_SYSTEM = PLAYLIST_SYSTEM_PATH
			+ "/" + PLAYLIST_SYSTEM_XML_NAME;

	public static final String PLAYLIST_USER_XML_NAME = "UserPlaylist.dat";
	public static final String XML_PATH_PLAYLIST_USER = PLAYLIST_USER_PATH + "/"
			+ PLAYLIST_USER_XML_NAME;

	public static final String ALL_SONG_XML_NAME = "Songs.xml";
	public static final String XML_PATH_ALL_SONG = ALL_SONG_PATH + "/"
			+ ALL_SONG_XML_NAME;

	/**
	 * Appears only in server URLs, as the parent folder of the PHP scripts.
	 */
	public static final String WEBSERVICE_DIR_NAME = "WebServices";

	public static final String PHP_UPLOAD_RECORD_FILE = "UploadRecord.php";
	public static final String PHP_UPLOAD_USER_PLAYLIST = "UploadUserPlaylist.php";
	public static final String PHP_UPLOAD_SONGS = "UploadSong.php";
	public static final String PHP_REMOTE_DELETE_SONG = "RemoteDeleteSong.php";
	public static final String PHP_REMOTE_UPLOAD_SONG = "RemoteUploadSong.php";
	public static final String PHP_REMOTE_DELETE_RECORD_FILE = "RemoteDeleteRecord.php";
	public static final String PHP_REMOTE_DELETE_USER_PLAYLIST = "RemoteDeleteUserPlaylist.php";

	public String getServerIP() {
		return serverIP;
	}

	public String getRootMzaUrl() {
		return rootMzaUrl;
	}

	public String getSystemSoundUrl() {
		return systemSoundUrl;
	}

	public String getRecordFileUrl() {
		return recordFileUrl;
	}

	public String getSystemPlaylistUrl() {
		return systemPlaylistUrl;
	}

	public String getUserPlaylistUrl() {
		return userPlaylistUrl;
	}

	public String getAllSongUrl() {
		return allSongUrl;
	}

	public String getWebServiceUrl() {
		return webServiceUrl;
	}

	public String getXmlSystemSoundUrl() {
		return xmlSystemSoundUrl;
	}

	public String getXmlRecordFileUrl() {
		return xmlRecordFileUrl;
	}

	public String getXmlSystemPlaylistUrl() {
		return xmlSystemPlaylistUrl;
	}

	public String getXmlUserPlaylistUrl() {
		return xmlUserPlaylistUrl;
	}

	public String getXmlAllSongUrl() {
		return xmlAllSongUrl;
	}

	public String getPhpUploadRecordUrl() {
		return phpUploadRecordUrl;
	}

	public String getPhpUploadUserPlaylistUrl() {
		return phpUploadUserPlaylistUrl;
	}

	public String getPhpUploadSongUrl() {
		return phpUploadSongUrl;
	}

	/**
	 * Builds a complete URL set at once, so no getter returns null on a fresh instance.
	 */
	public PathManager() {
		loadServerInfo(IP_SERVER_DEFAULT, PORT_STREAMING_DEFAULT);
	}

	public String getPortStream() {
		return portStream;
	}

	public String getPhpRemoteDeleteSongUrl() {
		return phpRemoteDeleteSongUrl;
	}

	public String getPhpRemoteUploadSongUrl() {
		return phpRemoteUploadSongUrl;
	}

	public String getCoverUrl() {
		return coverUrl;
	}

	public String getPhpRemoteDeleteRecordFileUrl() {
		return phpRemoteDeleteRecordFileUrl;
	}

	public String getPhpRemoteDeleteUserPlaylist() {
		return phpRemoteDeleteUserPlaylist;
	}

	public void loadServerInfo(String serverIP, String portStream) {
		this.serverIP = serverIP;
		this.portStream = portStream;
		// The root must be built first because every later assignment reads it, directly or
		// through a folder URL.
		rootMzaUrl = "http://" + this.serverIP + ":" + this.portStream + "/"
				+ ROOT_MZA_DIR_NAME + "/";
		systemSoundUrl = rootMzaUrl + SYSTEM_SOUND_DIR_NAME + "/";
		recordFileUrl = rootMzaUrl + RECORD_FILE_DIR_NAME + "/";
		systemPlaylistUrl = rootMzaUrl + PLAYLIST_SYSTEM_DIR_NAME + "/";
		userPlaylistUrl = rootMzaUrl + PLAYLIST_USER_DIR_NAME + "/";
		allSongUrl = rootMzaUrl + ALL_SONG_DIR_NAME + "/";
		webServiceUrl = rootMzaUrl + WEBSERVICE_DIR_NAME + "/";

		// These read the folder URLs assigned just above, so they must stay after them.
		xmlSystemSoundUrl = systemSoundUrl + SYSTEM_SOUND_XML_NAME;
		xmlRecordFileUrl = recordFileUrl + RECORD_FILE_XML_NAME;
		xmlSystemPlaylistUrl = systemPlaylistUrl + PLAYLIST_SYSTEM_XML_NAME;
		xmlUserPlaylistUrl = userPlaylistUrl + PLAYLIST_USER_XML_NAME;
		xmlAllSongUrl = allSongUrl + ALL_SONG_XML_NAME;

		// webServiceUrl is already set here, so the script URLs that follow resolve under the new
		// root.
		coverUrl = rootMzaUrl + COVER_DIR_NAME + "/";
		phpUploadRecordUrl = webServiceUrl + PHP_UPLOAD_RECORD_FILE;
		phpUploadUserPlaylistUrl = webServiceUrl + PHP_UPLOAD_USER_PLAYLIST;
		phpUploadSongUrl = webServiceUrl + PHP_UPLOAD_SONGS;
		phpRemoteDeleteSongUrl = webServiceUrl + PHP_REMOTE_DELETE_SONG;
		phpRemoteUploadSongUrl = webServiceUrl + PHP_REMOTE_UPLOAD_SONG;
		phpRemoteDeleteRecordFileUrl = webServiceUrl
				+ PHP_REMOTE_DELETE_RECORD_FILE;
		phpRemoteDeleteUserPlaylist = webServiceUrl
				+ PHP_REMOTE_DELETE_USER_PLAYLIST;
	}
}
