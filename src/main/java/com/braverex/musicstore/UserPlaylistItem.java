/*
 * Holds a user-created playlist as a name and a list of music items. It is built either from a
 * parsed XML element or from a name and a list passed in directly. The element read by the first
 * constructor has the same shape writeXml produces: a playlist element with a name attribute and
 * one item child per song, each naming the song. Song names are looked up in the music manager
 * when read, so saving and loading again drops any song the manager no longer knows. writeXml
 * saves the file on the phone and then queues its path for upload.
 */
package com.braverex.musicstore;

import android.util.Log;

import com.braverex.data.MusicItem;
import com.braverex.data.PlaylistItem;
import com.braverex.manager.PathManager;
import com.braverex.mzaremote.main.InitActivity;
import com.braverex.util.FileManager;
import com.braverex.util.Xml;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlSerializer;

public class UserPlaylistItem extends PlaylistItem {
    /**
     * Load list item from file xml
     *
     * @param xml
     * @see Xml
     */
    public UserPlaylistItem(Xml xml) {
        listName = xml.getAttrib("name");

        // Walks the item children in document order through getNext and looks up each name in the
        // music manager. A name with no match is skipped, so the list can be shorter than the
        // file: three items whose second is unknown give a two-song list, first then third.
        Xml xmlItem = xml.getChild("item");
        while (xmlItem != null) {
            String nameMusicItem = xmlItem.getAttrib("name");
            MusicItem musicItem = InitActivity.SYSTEM_MANAGER.getMusicManager().getMusicItem(nameMusicItem);
            if (musicItem != null) {
                musicItemList.add(musicItem);
            }
            xmlItem = xmlItem.getNext("item");
        }
    }

    /**
     * Constructor create new UserPlaylistItem
     *
     * @param name
     * @param musicItemList
     */
    public UserPlaylistItem(String name, ArrayList<MusicItem> musicItemList) {
        listName = name;
        // The caller's list object is stored by reference, so later changes through either side
        // show up in both.
        this.musicItemList = musicItemList;
    }

    /**
     * Write UserPlaylistItem data to a xml file at Android phone
     * Call method createFileInFolder from FileManager
     * Create file xml from data user
     *
     * @return if write file success it return true else return false
     * @see FileManager#createFileInFolder(String, String)
     */
    public boolean writeXml() {
        boolean checkExist;
        FileOutputStream fStream = null;
        try {
            Log.e("write xml item", "write xml item");
            // The file name is the playlist name plus .xml, for example Chill gives Chill.xml, so
            // two playlists with the same name write to the same file.
            File userPlaylistFile = FileManager.createFileInFolder("UserPlaylist", listName + ".xml");
            // createNewFile returns false when the file already exists. That is not treated as an
            // error, because the stream opened below truncates and overwrites it.
            if (userPlaylistFile.createNewFile()) {
                Log.e("createNewFile", "OK");
            }
            fStream = new FileOutputStream(userPlaylistFile);
            XmlSerializer serializer = android.util.Xml.newSerializer();

            serializer.setOutput(fStream, "UTF-8");
            serializer.startDocument(null, true);
            serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);

            serializer.startTag(null, "playlist");
            serializer.attribute(null, "name", listName);
            for (int i = 0; i < musicItemList.size(); i++) {
                MusicItem item = musicItemList.get(i);
                serializer.startTag(null, "item");
                Log.e("write music item", item.getName());
                serializer.attribute(null, "name", item.getName());
                serializer.endTag(null, "item");
            }
            serializer.endTag(null, "playlist");

            serializer.endDocument();
            serializer.flush();
            fStream.close();
            Log.e("write success", "write success");
            // This line runs only after the stream has closed without an IOException, so the
            // queued path always names a fully written file; a failed write queues nothing.
            InitActivity.SYSTEM_MANAGER.getThreadManager().addPathUpload(PathManager.PLAYLIST_USER_PATH + "/" + listName + ".xml");
            Log.e("path", PathManager.PLAYLIST_USER_PATH + "/" + listName + ".xml");
            checkExist = true;
        } catch (IOException e) {
            Log.e("Exception", "Exception occured in wroting");
            checkExist = false;
            // The stream may still be open if the failure came after it was created. A failure
            // while closing it is ignored, since the result is already false.
            if (fStream != null) {
                try {
                    fStream.close();
                } catch (IOException ignored) {
                }
            }
        }
        return checkExist;
    }
}
