/*
 * Builds the album tab. It inflates album_view and fills its swipe list from the album manager
 * through AlbumItemAdapter, and it shows a loading text instead when there are no albums. Tapping
 * an album stores its position and a return-animation code in DataManager's static fields, then
 * asks the main handler to show that album's songs; AllSongOfAlbum reads the album back by that
 * position. The content shown on screen is the inflated view returned by getView, not this View
 * itself.
 */
package com.braverex.musicstore;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.braverex.data.AlbumItem;
import com.braverex.language.LanguageManager;
import com.braverex.manager.DataManager;
import com.braverex.manager.MessageManager;
import com.braverex.mzaremote.main.InitActivity;
import com.braverex.mzaremote.main.R;

import java.util.ArrayList;

public class AlbumView extends View {
    private View view;
    private Context context;
    private SwipeMenuListView albumListView;
    private AlbumItemAdapter albumItemAdapter;
    private ArrayList<AlbumItem> albumItems;
    private TextView loadDataText;
    private LanguageManager languageManager;

    public AlbumView(Context context) {
        super(context);
        this.context = context;
        view = View.inflate(this.context, R.layout.album_view, null);

        albumListView = (SwipeMenuListView) view.findViewById(R.id.albumListView);
        loadDataText = (TextView) view.findViewById(R.id.loadDataText);

        languageManager = InitActivity.SYSTEM_MANAGER.getLanguageManager();
        // set divider for list view
        InitActivity.DATA_MANAGER.setDividerListView(albumListView);
        //this code view text when no item in ListView
        loadDataText.setText(languageManager.getValueKey(R.string.load_music_album));

        // Must run before the size check below, because this call is what assigns albumItems.
        updateUI();

        // updateUI always shows the list first, so only at construction is an empty album list
        // swapped for the loading text.
        if (albumItems.size() == 0) {
            albumListView.setVisibility(GONE);
            loadDataText.setVisibility(VISIBLE);
        }

        albumListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A value of 1 makes AllSongOfAlbum.onRestart play the slide-from-right animation.
                DataManager.backActivity = 1;
                // The row index matches the album manager's list because the adapter wraps that
                // list directly.
                DataManager.positionAlbum = position;

                // ask the main handler to open the selected album's songs
                InitActivity.DATA_MANAGER.sendMessageMainHandler(MessageManager.SHOW_SONG_OF_ALBUM);
            }
        });
    }

    public View getView() {
        return view;
    }

    public void updateUI() {
        albumListView.setVisibility(VISIBLE);
        loadDataText.setVisibility(GONE);
        albumItems = InitActivity.SYSTEM_MANAGER.getAlbumManager().getAlbumItemList();
        // A new adapter on every call picks up a replaced album list, not only changes made inside
        // the old one.
        albumItemAdapter = new AlbumItemAdapter(getContext(), R.layout.album_item, albumItems);
        albumListView.setAdapter(albumItemAdapter);
    }
}
