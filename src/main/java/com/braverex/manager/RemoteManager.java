/*
 * Each method builds one command string in a StringBuilder and writes it once to a session reached
 * through InitActivity.SYSTEM_MANAGER. Most methods also log the text. The play methods that take
 * a song, list, playlist, album or record first set the title in InitActivity.VIEW_MANAGER's music
 * controller, then send the command, then set DataManager.isPlayingMusic to true. The class keeps
 * no state of its own, and no method here reads a reply.
 */
package com.braverex.manager;

import android.text.TextUtils;
import android.util.Log;

import com.braverex.data.AlbumItem;
import com.braverex.data.MusicItem;
import com.braverex.musicstore.UserPlaylistItem;
import com.braverex.mzaremote.main.InitActivity;
import com.braverex.recordfile.RecordFileItem;

import java.util.ArrayList;

/**
 * Turns UI actions into text commands shaped like XML. Playback and settings commands go through
 * the remote session, the zone query goes through the server session, and rename and delete go
 * through the file session. Song and file names are HTML-encoded; other names and values are
 * placed between quotes exactly as given.
 */
public class RemoteManager {

	/**
	 * The controller gets the raw name, while the command carries the encoded one. For "Rock &
	 * Roll" the text sent is <method method="play" type="song"  name="Rock &amp; Roll"/>.
	 */
	public void remotePlaySingleMusic(MusicItem music) {
		String nameSongItem = music.getName();
		InitActivity.VIEW_MANAGER.getControllerMusic().setStateController(
				nameSongItem);

		StringBuilder stringRemote = new StringBuilder();
		stringRemote.append("<method method=\"play\"");
		stringRemote.append(" type=\"song\" ");
		stringRemote.append(" name=");
		stringRemote.append("\"" + TextUtils.htmlEncode(nameSongItem) + "\"/>");

		InitActivity.SYSTEM_MANAGER.getSystemService().getSyncSessionRemote()
				.writeText(stringRemote.toString());
		Log.e("StringFormat", stringRemote.toString());

		// The flag only goes from false to true; nothing in this class sets it back to false.
		if (!DataManager.isPlayingMusic) {
			DataManager.isPlayingMusic = true;
		}
	}

	// Plays the song at the given index of the now-playing list.
	public void remotePlaySingleMusicFromNowPlaying(int index) {
		// The index is sent as a decimal number with no range check, so its meaning is decided by
		// the receiver.
		StringBuilder stringRemote = new StringBuilder();
		stringRemote.append("<method method=\"play\"");
		stringRemote.append(" type=\"song-nowplaying\" ");
		stringRemote.append(" index=");
		stringRemote.append("\"" + index + "\"/>");
		InitActivity.SYSTEM_MANAGER.getSystemService().getSyncSessionRemote()
				.writeText(stringRemote.toString());
		Log.e("StringFormat", stringRemote.toString());
		if (!DataManager.isPlayingMusic) {
			DataManager.isPlayingMusic = true;
		}

	}

	/**
	 * An empty list does nothing: the title is not changed, no command is sent and the flag is not
	 * set. The title shows only the first song.
	 */
	public void remotePlayListSongSelected(
			ArrayList<MusicItem> arrayItemMusicSelected) {

		if (arrayItemMusicSelected.size() > 0) {
			InitActivity.VIEW_MANAGER
					.getControllerMusic()
					.getNameSong()
					.setText(arrayItemMusicSelected.get(0).getName());
			StringBuilder listNameSelected = new StringBuilder();
			for (int i = 0; i < arrayItemMusicSelected.size(); i++) {
				listNameSelected.append("<item name=");
				listNameSelected.append("\""
						+ TextUtils.htmlEncode(arrayItemMusicSelected.get(i).getName()) + "\"/>");
			}
			StringBuilder formatStringRemote = new StringBuilder();
			formatStringRemote.append("<method method=\"play\"");
			// The opening tag ends with ">" rather than "/>" so the item elements nest inside it.
			// For songs A and B the result is <method method="play" type="list-selected"> <item
			// name="A"/><item name="B"/></method>.
			formatStringRemote.append(" type=\"list-selected\"> ");
			formatStringRemote.append(listNameSelected.toString());
			formatStringRemote.append("</method>");

			InitActivity.SYSTEM_MANAGER.getSystemService()
					.getSyncSessionRemote()
					.writeText(formatStringRemote.toString());
			Log.e("PlayListSongSelected", formatStringRemote.toString());

			if (!DataManager.isPlayingMusic) {
				DataManager.isPlayingMusic = true;
			}
		}
	}

	/**
	 * Reads the first song of the list for the title before anything is sent; an empty list sends
	 * nothing. The server is told the playlist name, not its songs.
	 */
	public void remotePlayUserPlaylist(UserPlaylistItem userPlaylistItem) {
		if (userPlaylistItem.getMusicItemList().isEmpty()) {
			return;
		}
		InitActivity.VIEW_MANAGER
				.getControllerMusic()
				.getNameSong()
				.setText(
						userPlaylistItem.getMusicItemList().get(0)
								.getName());
		StringBuilder stringRemote = new StringBuilder();
		stringRemote.append("<method method=\"play\"");
		stringRemote.append(" type=\"user-playlist\" ");
		stringRemote.append(" name=");
		stringRemote.append("\"" + userPlaylistItem.getListName() + "\"/>");
		InitActivity.SYSTEM_MANAGER.getSystemService().getSyncSessionRemote()
				.writeText(stringRemote.toString());
		Log.e("formatPlayUserPlaylist", stringRemote.toString());

		if (!DataManager.isPlayingMusic) {
			DataManager.isPlayingMusic = true;
		}

	}

	/**
	 * The album needs at least one song, and only the album name is sent.
	 */
	public void remotePlayAlbum(AlbumItem albumItem) {
		// An empty list throws from get(0) before any command is written.
		InitActivity.VIEW_MANAGER
				.getControllerMusic()
				.getNameSong()
				.setText(
						albumItem.getMusicItemList()
								.get(0).getName());
		StringBuilder formatStringRemote = new StringBuilder();
		formatStringRemote.append("<method method=\"play\"");
		formatStringRemote.append(" type=\"album\" ");
		formatStringRemote.append(" name=");
		formatStringRemote.append("\"" + albumItem.getListName() + "\"/>");
		InitActivity.SYSTEM_MANAGER.getSystemService().getSyncSessionRemote()
				.writeText(formatStringRemote.toString());
		Log.e("formatPlayAlbum", formatStringRemote.toString());

		if (!DataManager.isPlayingMusic) {
			DataManager.isPlayingMusic = true;
		}
	}

	/**
	 * Unlike remotePlayListSongSelected, this method has no empty check. An empty list still sends
	 * <method method="add-list-selected"></method>. The title and the playing flag are not
	 * touched.
	 */
	public void remoteAddSongToNowPlaying(
			ArrayList<MusicItem> arrayItemMusicSelected) {
		StringBuilder listNameSelected = new StringBuilder();
		for (int i = 0; i < arrayItemMusicSelected.size(); i++) {
			listNameSelected.append("<item name=");
			listNameSelected.append("\""
					+ TextUtils.htmlEncode(arrayItemMusicSelected.get(i).getName()) + "\"/>");
		}
		StringBuilder formatStringRemote = new StringBuilder();
		formatStringRemote.append("<method method=\"add-list-selected\">");
		formatStringRemote.append(listNameSelected.toString());
		formatStringRemote.append("</method>");

		InitActivity.SYSTEM_MANAGER.getSystemService().getSyncSessionRemote()
				.writeText(formatStringRemote.toString());
		Log.e("listNameSelected", formatStringRemote.toString());
	}

	/**
	 * Play and pause share method "play" with type "control": value 1 here, 0 in remotePauseMusic.
	 * Neither method changes DataManager.isPlayingMusic.
	 */
	public void remotePlayMusic() {
		StringBuilder formatStringRemote = new StringBuilder();
		formatStringRemote.append("<method method=\"play\"");
		formatStringRemote.append(" type=\"control\" ");
		formatStringRemote.append(" value=\"1\"/>");
		InitActivity.SYSTEM_MANAGER.getSystemService().getSyncSessionRemote()
				.writeText(formatStringRemote.toString());
	}

	public void remotePauseMusic() {
		StringBuilder formatStringRemote = new StringBuilder();
		formatStringRemote.append("<method method=\"play\"");
		formatStringRemote.append(" type=\"control\" ");
		formatStringRemote.append(" value=\"0\"/>");
		InitActivity.SYSTEM_MANAGER.getSystemService().getSyncSessionRemote()
				.writeText(formatStringRemote.toString());
	}

	public void remoteNextSong() {
		StringBuilder formatStringRemote = new StringBuilder();
		formatStringRemote.append("<method method=\"next\"/>");

		InitActivity.SYSTEM_MANAGER.getSystemService().getSyncSessionRemote()
				.writeText(formatStringRemote.toString());
		Log.e("NEXT", formatStringRemote.toString());
	}

	public void remotePreviousSong() {
		StringBuilder formatStringRemote = new StringBuilder();
		formatStringRemote.append("<method method=\"previous\"/>");
		InitActivity.SYSTEM_MANAGER.getSystemService().getSyncSessionRemote()
				.writeText(formatStringRemote.toString());
	}

	/**
	 * The integer is sent unchanged and unchecked. The same holds for repeat, volume, sound
	 * effect, balance and seek, so the allowed values are set by the receiver.
	 */
	public void remoteShuffle(int value) {
		StringBuilder formatStringRemote = new StringBuilder();
		formatStringRemote.append("<method method=\"set-shuffle\"");
		formatStringRemote.append(" value=" + "\"" + value + "\"/>");
		InitActivity.SYSTEM_MANAGER.getSystemService().getSyncSessionRemote()
				.writeText(formatStringRemote.toString());
	}

	public void remoteRepeat(int value) {
		StringBuilder formatStringRemote = new StringBuilder();
		formatStringRemote.append("<method method=\"set-repeat\"");
		formatStringRemote.append(" value=" + "\"" + value + "\"/>");
		InitActivity.SYSTEM_MANAGER.getSystemService().getSyncSessionRemote()
				.writeText(formatStringRemote.toString());

	}

	public void remoteVolume(int volume) {
		StringBuilder formatStringRemote = new StringBuilder();
		formatStringRemote.append("<method method=\"set-volume\"");
		formatStringRemote.append(" value=" + "\"" + volume + "\"/>");

		InitActivity.SYSTEM_MANAGER.getSystemService().getSyncSessionRemote()
				.writeText(formatStringRemote.toString());
		Log.e("formatStringRemote", "" + formatStringRemote.toString());
	}

	/**
	 * The mode goes directly into value, whereas remoteCustomizeSoundEffect always sends the fixed
	 * value 10 with a nested item.
	 */
	public void remoteSoundEffectSelected(int mode) {
		StringBuilder formatStringRemote = new StringBuilder();
		formatStringRemote.append("<method method=\"set-sound-effect\"");
		formatStringRemote.append(" value=" + "\"" + mode + "\"/>");

		InitActivity.SYSTEM_MANAGER.getSystemService().getSyncSessionRemote()
				.writeText(formatStringRemote.toString());

		Log.e("StringRemote", formatStringRemote.toString());
	}

	public void remoteSetBalance(int balance) {
		StringBuilder formatStringRemote = new StringBuilder();

		formatStringRemote.append("<method method=\"set-balance\"");
		formatStringRemote.append(" value=" + "\"" + balance + "\"/>");

		InitActivity.SYSTEM_MANAGER.getSystemService().getSyncSessionRemote()
				.writeText(formatStringRemote.toString());

		Log.e("Balance", formatStringRemote.toString());

	}

	/**
	 * Only sends the request. Nothing in this class reads the answer.
	 */
	public void remoteGetBalance() {
		StringBuilder formatStringRemote = new StringBuilder();
		formatStringRemote.append("<method method=\"get-balance\"/>");

		InitActivity.SYSTEM_MANAGER.getSystemService().getSyncSessionRemote()
				.writeText(formatStringRemote.toString());

		Log.e("Balance", formatStringRemote.toString());
	}

	public void remoteGetSoundEffectInfo() {
		StringBuilder formatStringRemote = new StringBuilder();
		formatStringRemote.append("<method method=\"get-sound-effect\" />");

		InitActivity.SYSTEM_MANAGER.getSystemService().getSyncSessionRemote()
				.writeText(formatStringRemote.toString());

		Log.e("getSoundEffectInfo", formatStringRemote.toString());
	}

	public void remoteGetNowPlayingInfo() {
		StringBuilder formatStringRemote = new StringBuilder();
		formatStringRemote.append("<method method=\"get-nowplaying\" />");

		InitActivity.SYSTEM_MANAGER.getSystemService().getSyncSessionRemote()
				.writeText(formatStringRemote.toString());

		Log.e("getNowPlayingInfo", formatStringRemote.toString());
	}

	/**
	 * Builds one item whose index is the type and whose value is the value. For type 3 and value
	 * -2 the text is <method method="set-sound-effect" value="10" ><item index="3"
	 * value="-2"/></method>. strValue already holds the "/>" that closes the item.
	 */
	public void remoteCustomizeSoundEffect(int type, int value) {
		StringBuilder formatStringRemote = new StringBuilder();

		String strType = "\"" + type + "\"";
		String strValue = "\"" + value + "\"/>";
		formatStringRemote.append("<method method=\"set-sound-effect\"");
		formatStringRemote.append(" value=\"10\" >");
		formatStringRemote.append("<item index=" + strType);
		formatStringRemote.append(" value=" + strValue);
		formatStringRemote.append("</method>");
		InitActivity.SYSTEM_MANAGER.getSystemService().getSyncSessionRemote()
				.writeText(formatStringRemote.toString());
		Log.e("customizeString", formatStringRemote.toString());
	}

	public void remoteSeekMusic(int value) {
		StringBuilder formatStringRemote = new StringBuilder();
		formatStringRemote.append("<method method=\"seek-music\"");
		formatStringRemote.append(" value=" + "\"" + value + "\"/>");
		InitActivity.SYSTEM_MANAGER.getSystemService().getSyncSessionRemote()
				.writeText(formatStringRemote.toString());
	}

	/**
	 * The log line records "Ok" rather than the command text.
	 */
	public void remoteGetListZone() {
		StringBuilder formatStringRemote = new StringBuilder();
		formatStringRemote.append("<method method=\"get-zones\"/>");
		InitActivity.SYSTEM_MANAGER.getSystemService().getSyncSessionServer()
				.writeText(formatStringRemote.toString());
		Log.e("RemoteGetListZone", "Ok");
	}

	/**
	 * Two different names are used here: the controller shows getNameRecordFile, while the command
	 * sends getNameRecordFileOld.
	 */
	public void remotePlayRecord(RecordFileItem recordFileItem) {
		String nameSongItem = recordFileItem.getNameRecordFileOld();
		InitActivity.VIEW_MANAGER.getControllerMusic().setStateController(
				recordFileItem.getNameRecordFile());

		StringBuilder stringRemote = new StringBuilder();
		stringRemote.append("<method method=\"play\"");
		stringRemote.append(" type=\"record-file\" ");
		stringRemote.append(" name=");
		stringRemote.append("\"" + nameSongItem + "\"/>");

		InitActivity.SYSTEM_MANAGER.getSystemService().getSyncSessionRemote()
				.writeText(stringRemote.toString());
		Log.e("StringFormat", stringRemote.toString());

		if (!DataManager.isPlayingMusic) {
			DataManager.isPlayingMusic = true;
		}
	}

	/**
	 * This delete goes through the remote session, while remoteDeleteFile uses the file session.
	 * The closing "/>" is part of nameItem.
	 */
	public void remoteDeleteSong(String nameSong) {

		String nameItem = "\"" + TextUtils.htmlEncode(nameSong) + "\"/>";
		StringBuilder stringRemote = new StringBuilder();
		stringRemote.append("<method method=\"delete-song\"");
		stringRemote.append(" name=" + nameItem);
		InitActivity.SYSTEM_MANAGER.getSystemService().getSyncSessionRemote()
				.writeText(stringRemote.toString());
	}

	/**
	 * The text is logged before it is written, so the log entry appears even if writeText fails.
	 */
	public void remotePlayMusicDLNA(String urlMusic, String nameMusic) {
		StringBuilder stringRemotePlayDLNA = new StringBuilder();
		stringRemotePlayDLNA.append("<method method=\"dlna-play\"");
		stringRemotePlayDLNA.append(" name=" + "\"" + nameMusic + "\"");
		stringRemotePlayDLNA.append(" url=" + "\"" + urlMusic + "\"/>");
		Log.e("RemotePlayDLNA", stringRemotePlayDLNA.toString());
		InitActivity.SYSTEM_MANAGER.getSystemService().getSyncSessionRemote()
				.writeText(stringRemotePlayDLNA.toString());
	}

	/**
	 * The attribute order is source, dest, folder. For example, renaming a.wav to b.wav in Records
	 * gives <method method="rename" source="a.wav" dest="b.wav" folder="Records"/>.
	 */
	public void remoteRenameFile(String oldName, String newName, String folder) {
		StringBuilder stringRemote = new StringBuilder();
		stringRemote.append("<method method=\"rename\"");
		stringRemote.append(" source=" + "\"" + oldName + "\"");
		stringRemote.append(" dest=" + "\"" + newName + "\"");
		stringRemote.append(" folder=" + "\"" + folder + "\"/>");
		Log.e("RemoteRenameFile", stringRemote.toString());
		InitActivity.SYSTEM_MANAGER.getSystemService().getSyncSessionFile()
				.writeText(stringRemote.toString());
	}

	/**
	 * Only the file name is HTML-encoded; the folder is inserted as given. For file "x.wav" in
	 * "Records" the text is <method method="delete" folder="Records"> <item
	 * name="x.wav"/></method>.
	 */
	public void remoteDeleteFile(String nameFile, String folder) {
		String strFile = "\"" + TextUtils.htmlEncode(nameFile) + "\"/>";
		StringBuilder stringRemote = new StringBuilder();
		stringRemote.append("<method method=\"delete\"");
		stringRemote.append(" folder=" + "\"" + folder + "\"> ");
		stringRemote.append("<item name=" + strFile);
		stringRemote.append("</method>");
		InitActivity.SYSTEM_MANAGER.getSystemService().getSyncSessionFile()
				.writeText(stringRemote.toString());
		Log.e("remoteDeleteFile", stringRemote.toString());
	}

}
