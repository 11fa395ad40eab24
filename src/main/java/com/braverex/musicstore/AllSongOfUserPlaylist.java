/*
 * Lists the songs of the user playlist at DataManager.positionPlaylist and lets the user play one
 * song, play the whole playlist, or swipe a row to delete it. The songs are wrapped in
 * MusicItemStore rows whose selected flag marks the last played row, tracked through
 * currentPosition and previousPosition. Unlike the album screen, a swipe delete also removes the
 * song from the playlist object, so a later Play all sends the shortened list. The shared music
 * controller view is moved here from MainActivity, and static DataManager flags choose the return
 * animation or close the screen early.
 */
package com.braverex.musicstore;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.braverex.manager.DataManager;
import com.braverex.mzaremote.main.InitActivity;
import com.braverex.mzaremote.main.MainActivity;
import com.braverex.mzaremote.main.R;
import com.braverex.nowplaying.NowPlayingInfoScreen;

import java.util.ArrayList;

public class AllSongOfUserPlaylist extends AppCompatActivity {
    private SwipeMenuListView allSongListView;
    private Toolbar toolbar;
    private TextView titleToolbar;
    public static LinearLayout controlMusic;
    /**
     * Built once in onCreate. It is kept in step with the playlist's own song list by the swipe
     * handler.
     */
    private ArrayList<MusicItemStore> musicItemStores;
    private MusicItemStoreAdapter musicItemStoreAdapter;
    private ImageButton playAllMusic;
    private UserPlaylistItem userPlaylistItem;
    /**
     * Both start at -1, which means no row has been played yet.
     */
    private int previousPosition, currentPosition;
    /**
     * Directory argument sent with each remote delete request, next to the song's name.
     */
    private final String PATH_SONG = "C:\\AppServ\\www\\MZAStore\\Songs";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the album song layout, so the same view ids are found below.
        setContentView(R.layout.all_song_of_album);
        overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
        // init view
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        titleToolbar = (TextView) findViewById(R.id.titleToolbar);
        allSongListView = (SwipeMenuListView) findViewById(R.id.allSongListView);
        playAllMusic = (ImageButton) findViewById(R.id.playAllMusic);
        controlMusic = (LinearLayout) findViewById(R.id.control_music);

        // A view can have only one parent, so the controller is detached from MainActivity before
        // it is added here; adding it while still attached would throw.
        MainActivity.controlMusic.removeView(InitActivity.VIEW_MANAGER.getControllerMusic().getView());
        controlMusic.addView(InitActivity.VIEW_MANAGER.getControllerMusic().getView());
        // set divider for list view
        InitActivity.DATA_MANAGER.setDividerListView(allSongListView);

        // Selection lets the marquee title scroll, and a repeat limit of -1 repeats it without
        // end.
        titleToolbar.setSelected(true);
        titleToolbar.setMarqueeRepeatLimit(-1);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        previousPosition = -1;
        currentPosition = -1;

        // Relies on the screen that opened this one having stored a valid playlist index.
        userPlaylistItem = InitActivity.SYSTEM_MANAGER.getUserPlaylistManager().getUserPlaylistItems().get(DataManager.positionPlaylist);

        musicItemStores = getMusicItems(userPlaylistItem);

        musicItemStoreAdapter = new MusicItemStoreAdapter(this, R.layout.all_song_view_item, musicItemStores);
        allSongListView.setAdapter(musicItemStoreAdapter);
        allSongListView.setMenuCreator(InitActivity.DATA_MANAGER.getCreator());
        titleToolbar.setText("Music store" + "/Playlist/" + userPlaylistItem.getListName());

        // listener for SwipToDelete
        allSongListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu swipeMenu, int index) {
                // Sent while the swiped wrapper is still at this position, so the name matches the
                // row the user swiped.
                InitActivity.REMOTE_MANAGER.remoteDeleteFile(musicItemStores.get(position).getMusicItem().getName(), PATH_SONG);
                // The playlist drops the song too, so Play all no longer starts with it.
                userPlaylistItem.getMusicItemList().remove(musicItemStores.get(position).getMusicItem());
                // Example: with currentPosition 4, deleting row 1 makes it 3. Deleting row 4
                // resets it to -1, so the next tap is handled as a first selection.
                musicItemStores.remove(position);
                // Later rows move up by one, and the played row's position with them.
                if (position < currentPosition) currentPosition--;
                else if (position == currentPosition) currentPosition = -1;
                musicItemStoreAdapter.notifyDataSetChanged();
                // Returning false lets the swipe list close the menu it opened.
                return false;
            }
        });

        // listener for playing song
        allSongListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Example: a first tap on row 0 gives previous -1 and only selects row 0. A tap on
                // row 3 then selects 3 and clears 0. Tapping the same row again changes no flags
                // but replays the song.
                previousPosition = currentPosition;
                currentPosition = position;
                if (currentPosition != previousPosition) {
                    if (previousPosition >= 0) {
                        musicItemStores.get(currentPosition).setIsSelected(true);
                        musicItemStores.get(previousPosition).setIsSelected(false);
                    } else musicItemStores.get(currentPosition).setIsSelected(true);
                }
                // start playing music
                InitActivity.REMOTE_MANAGER.remotePlaySingleMusic(musicItemStores.get(position).getMusicItem());
                // Redraws the rows so the highlight change appears.
                musicItemStoreAdapter.notifyDataSetChanged();
            }
        });

        // listener for play all music in playlist
        playAllMusic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks the remote side to play the whole playlist, then opens the now-playing
                // screen on top.
                InitActivity.REMOTE_MANAGER.remotePlayUserPlaylist(userPlaylistItem);
                Intent showNowPlaying = new Intent(AllSongOfUserPlaylist.this,NowPlayingInfoScreen.class);
                startActivity(showNowPlaying);
            }
        });
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // A backActivity of 1 gives the slide-right return, 2 the slide-from-top return, and any
        // other value keeps the default animation.
        if (DataManager.backActivity == 1) {
            overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
        } else if (DataManager.backActivity == 2) {
            overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_top);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A set isBackAllSong flag closes this screen as soon as it returns to the front.
        if (DataManager.isBackAllSong) {
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including the home-as-up arrow, acts as back. backActivity is set
        // before the screen below restarts, because finishing takes effect only after this handler
        // returns.
        onBackPressed();
        DataManager.backActivity = 1;
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    private ArrayList<MusicItemStore> getMusicItems(UserPlaylistItem userPlaylistItem) {
        ArrayList<MusicItemStore> musicItems = new ArrayList<>();
        // Wraps every song in playlist order, so row i starts out matching the playlist entry i.
        for (int i = 0; i < userPlaylistItem.getMusicItemList().size(); i++) {
            musicItems.add(new MusicItemStore(userPlaylistItem.getMusicItemList().get(i)));
        }
        return musicItems;
    }
}
