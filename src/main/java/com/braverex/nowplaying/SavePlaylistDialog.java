/*
 * Asks for a name and saves the current now-playing list as a user playlist. The text box starts
 * with the synced playlist name, or New playlist when that name is empty. Save builds a
 * UserPlaylistItem from the name and the rows in NowPlayingInfoScreen.musicItemNowPlayings. It
 * writes the item locally, queues the file for upload only if the write succeeded, and then
 * closes.
 */
package com.braverex.nowplaying;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.braverex.data.MusicItem;
import com.braverex.language.LanguageManager;
import com.braverex.manager.PathManager;
import com.braverex.musicstore.UserPlaylistItem;
import com.braverex.mzaremote.main.InitActivity;
import com.braverex.mzaremote.main.R;

import java.util.ArrayList;

public class SavePlaylistDialog extends Activity {

    private EditText recordNamEditText;
    private Button recordSaveButton;
    private TextView dialogTitle;
    private LanguageManager languageManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.access_add_dialog);
        recordNamEditText = (EditText) findViewById(R.id.recordNamEditText);
        recordSaveButton = (Button) findViewById(R.id.recordSaveButton);
        dialogTitle = (TextView) findViewById(R.id.dialogTitle);

        languageManager = InitActivity.SYSTEM_MANAGER.getLanguageManager();

        //get language
        dialogTitle.setText(languageManager.getValueKey(R.string.save_playlist));
        recordSaveButton.setText(languageManager.getValueKey(R.string.save_record));
        // show keyboard
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        if (NowPlayingInfoScreen.NOW_PLAYING_SYNC.getNamePlaylist().equals(""))
            recordNamEditText.setText("New playlist");
        else
            recordNamEditText.setText(NowPlayingInfoScreen.NOW_PLAYING_SYNC.getNamePlaylist());
        // The whole name is selected, so typing replaces it.
        recordNamEditText.setSelection(0, recordNamEditText.getText().length());
        recordSaveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String name = recordNamEditText.getText().toString();
                UserPlaylistItem playListItem = new UserPlaylistItem(name, getMusicItems());
                //add playlist to local
                if (playListItem.writeXml()) {
                    // The upload path is built from the item's getListName, not straight from the
                    // typed text.
                    InitActivity.SYSTEM_MANAGER.getThreadManager().addPathUpload(
                            PathManager.PLAYLIST_USER_PATH
                                    + "/" + playListItem.getListName()
                                    + ".xml");
                }
                finish();
            }
        });
    }

    /**
     * Copies the MusicItem of each row, in order, into a new list. An empty now-playing list gives
     * an empty playlist.
     */
    private ArrayList<MusicItem> getMusicItems() {
        ArrayList<MusicItem> musicItems = new ArrayList<MusicItem>();
        for (int i = 0; i < NowPlayingInfoScreen.musicItemNowPlayings.size(); i++) {
            musicItems.add(NowPlayingInfoScreen.musicItemNowPlayings.get(i).getMusicItem());
        }
        return musicItems;
    }
}
