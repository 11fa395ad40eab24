/*
 * Hosts the music store screen: three tab buttons swap the all-songs, album and user-playlist
 * views into one container, and a toggle puts the all-songs list into multi-select mode. In that
 * mode the add, play and select-all controls appear, and add and play stay dimmed and unclickable
 * until showMenuAllSong turns them on; hideMenuAllSong turns them off again. Selection state lives
 * in AllSongView and is read and reset here through its getters and setters. Add and play send the
 * chosen songs to the remote side, then clear both the highlights and the selection list. A static
 * DataManager flag, checked in onCreateView, opens the screen directly in add-song mode.
 */
package com.braverex.musicstore;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braverex.language.LanguageManager;
import com.braverex.manager.DataManager;
import com.braverex.manager.MessageManager;
import com.braverex.mzaremote.main.InitActivity;
import com.braverex.mzaremote.main.R;

public class MusicStoreScreen extends Fragment {

    /**
     * Single container that shows whichever tab view is active.
     */
    private LinearLayout contentMusicStore;
    private ImageButton allSongImageButton, albumImageButton, userPlaylistImageButton;
    private ImageButton addMusic;
    private ImageButton playMusicSelected;
    private ImageButton addSelectImageButton;
    private TextView selectAllText;
    /**
     * Tab views are built once per onCreateView and reused on every tab switch, so each keeps its
     * state between switches.
     */
    private AllSongView allSongView;
    private AlbumView albumView;
    private UserPlaylistView userPlaylistView;
    private LanguageManager languageManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.music_store_screen, container, false);
        
        // khai bao bien
        contentMusicStore = (LinearLayout) view.findViewById(R.id.contentMusicStore);
        allSongImageButton = (ImageButton) view.findViewById(R.id.allSongImageButton);
        albumImageButton = (ImageButton) view.findViewById(R.id.albumImageButton);
        userPlaylistImageButton = (ImageButton) view.findViewById(R.id.userPlaylistImageButton);
        addMusic = (ImageButton) view.findViewById(R.id.addMusic);
        playMusicSelected = (ImageButton) view.findViewById(R.id.playMusicSelected);
        addSelectImageButton = (ImageButton) view.findViewById(R.id.addSelectImageButton);
        selectAllText = (TextView) view.findViewById(R.id.selectAllText);
        languageManager = InitActivity.SYSTEM_MANAGER.getLanguageManager();
        
        // init view
        addMusic.setVisibility(View.INVISIBLE);
        playMusicSelected.setVisibility(View.INVISIBLE);
        selectAllText.setVisibility(View.INVISIBLE);
        // Each view inflates its own layout in its constructor; AllSongView also loads its songs
        // there.
        allSongView = new AllSongView(getActivity());
        albumView = new AlbumView(getActivity());
        userPlaylistView = new UserPlaylistView(getActivity());
        
        // A view can have only one parent, so the container is emptied before a tab's view is
        // added; the same call on each tab switch detaches the old view so it can be added again
        // later.
        contentMusicStore.removeAllViews();
        contentMusicStore.addView(allSongView.getView());
        
        selectAllText.setText(languageManager.getValueKey(R.string.select_all));
        
        // dat background mac dinh
        addSelectImageButton.setBackgroundResource(InitActivity.THEME_MANAGER.getUI("icon_add_select"));
        // The all-songs tab starts active, shown by its hover icon, while the other two use the
        // plain icons.
        allSongImageButton.setBackgroundResource(InitActivity.THEME_MANAGER.getUI("icon_allsong_hover_blue"));
        albumImageButton.setBackgroundResource(InitActivity.THEME_MANAGER.getUI("icon_album_blue"));
        userPlaylistImageButton.setBackgroundResource(InitActivity.THEME_MANAGER.getUI("icon_userplaylist_blue"));
        
        // The flag asks for add-song mode; it is reset at once so the next onCreateView opens
        // normally.
        if (DataManager.isBackAllSong) {
            changeUIAddSong();
            DataManager.isBackAllSong = false;            
        }
        
        // Ham click All Song
        allSongImageButton.setOnClickListener(new View.OnClickListener() {  
            @Override
            public void onClick(View v) {
                // Returning to all songs while multi-select is still on brings the buttons back,
                // enabled only while songs are selected.
                if (allSongView.isSelectMultiPlay()) {
                    addMusic.setVisibility(View.VISIBLE);
                    playMusicSelected.setVisibility(View.VISIBLE);
                    selectAllText.setVisibility(View.VISIBLE);
                    if (allSongView.getMusicItemStoreSelected().isEmpty()) hideMenuAllSong();
                    else showMenuAllSong();
                } else {
                    addMusic.setVisibility(View.INVISIBLE);
                    playMusicSelected.setVisibility(View.INVISIBLE);
                    selectAllText.setVisibility(View.INVISIBLE);
                }
                allSongImageButton.setBackgroundResource(InitActivity.THEME_MANAGER
                        .getUI("icon_allsong_hover_blue"));
                albumImageButton.setBackgroundResource(InitActivity.THEME_MANAGER.getUI("icon_album_blue"));
                userPlaylistImageButton.setBackgroundResource(InitActivity.THEME_MANAGER.getUI("icon_userplaylist_blue"));
                contentMusicStore.removeAllViews();
                contentMusicStore.addView(allSongView.getView());
                // Only the all-songs tab offers the multi-select toggle; the other two tabs hide
                // it.
                addSelectImageButton.setVisibility(View.VISIBLE);
            }
        });
        
        // Ham click Album
        albumImageButton.setOnClickListener(new View.OnClickListener() {            
            @Override
            public void onClick(View v) {
                allSongImageButton.setBackgroundResource(InitActivity.THEME_MANAGER.getUI("icon_allsong_blue"));
                albumImageButton.setBackgroundResource(InitActivity.THEME_MANAGER.getUI("icon_album_hover_blue"));
                userPlaylistImageButton.setBackgroundResource(InitActivity.THEME_MANAGER.getUI("icon_userplaylist_blue"));        
                // Switching away hides the multi-select controls but leaves AllSongView's mode and
                // selection untouched, so returning to all songs restores them.
                addMusic.setVisibility(View.INVISIBLE);
                playMusicSelected.setVisibility(View.INVISIBLE);
                selectAllText.setVisibility(View.INVISIBLE);
                addSelectImageButton.setVisibility(View.INVISIBLE);
                contentMusicStore.removeAllViews();
                contentMusicStore.addView(albumView.getView());
            }
        });
        
        // Ham click User Playlist
        userPlaylistImageButton.setOnClickListener(new View.OnClickListener() {            
            @Override
            public void onClick(View v) {
                allSongImageButton.setBackgroundResource(InitActivity.THEME_MANAGER.getUI("icon_allsong_blue"));
                albumImageButton.setBackgroundResource(InitActivity.THEME_MANAGER.getUI("icon_album_blue"));
                userPlaylistImageButton.setBackgroundResource(InitActivity.THEME_MANAGER.getUI("icon_userplaylist_hover_blue"));                
                addMusic.setVisibility(View.INVISIBLE);
                playMusicSelected.setVisibility(View.INVISIBLE);
                addSelectImageButton.setVisibility(View.INVISIBLE);
                selectAllText.setVisibility(View.INVISIBLE);
                contentMusicStore.removeAllViews();
                contentMusicStore.addView(userPlaylistView.getView());               
            }
        });
        
        // Ham bat / tat che do chon nhieu bai hat
        addSelectImageButton.setOnClickListener(new View.OnClickListener() {            
            @Override
            public void onClick(View v) {
                // Leaving multi-select clears each picked row's highlight, empties the selection
                // and resets single-play tracking, so the next tap in single mode starts with no
                // previous row to clear.
                if (allSongView.isSelectMultiPlay()) {
                    addSelectImageButton.setBackgroundResource(InitActivity.THEME_MANAGER.getUI("icon_add_select"));
                    addMusic.setVisibility(View.INVISIBLE);
                    playMusicSelected.setVisibility(View.INVISIBLE);
                    selectAllText.setVisibility(View.INVISIBLE);
                    for (int i = 0; i < allSongView.getMusicItemStoreSelected().size(); i++) {
                        allSongView.getMusicItemStoreSelected().get(i).setIsSelected(false);
                    }
                    allSongView.setMusicItemStoreSinglePlay(null);
                    allSongView.getMusicItemStoreSelected().clear();  
                    allSongView.setIsSelectMultiPlay(false);
                    allSongView.setPreviousPosition(-1);
                    allSongView.setCurrentPosition(-1);
                } else {
                    // Entering multi-select resets the label and the select-all flag; add and play
                    // appear but stay disabled until a song is picked.
                    addSelectImageButton.setBackgroundResource(InitActivity.THEME_MANAGER
                            .getUI("icon_delete_select"));
                    selectAllText.setText(languageManager.getValueKey(R.string.select_all));
                    allSongView.setSelectAll(false);
                    addMusic.setVisibility(View.VISIBLE);
                    playMusicSelected.setVisibility(View.VISIBLE);
                    selectAllText.setVisibility(View.VISIBLE);
                    hideMenuAllSong();      
                    
                    allSongView.setIsSelectMultiPlay(true);
                    // The row playing in single mode still carries its highlight. Clearing it
                    // stops that row from looking picked, and from being treated as picked on its
                    // first tap, since the tap handler reads this flag to decide between add and
                    // remove.
                    if (allSongView.getCurrentPosition() != -1) {
                        allSongView.getMusicItemStores().get(allSongView.getCurrentPosition()).setIsSelected(false);
                    }
                }
                // Redraws the rows after either branch changed selected flags.
                allSongView.getMusicItemStoreAdapter().notifyDataSetChanged();                
            }
        });
        
        // Ham add song
        addMusic.setOnClickListener(new View.OnClickListener() {            
            @Override
            public void onClick(View v) {
                // Both buttons are disabled first because the selection is about to be emptied.
                hideMenuAllSong();
                // Clears row highlights; musicItemStoreSelected is cleared only after getMusicItems
                // has read it, so the next Add sends only what is picked after this one.
                for (int i = 0; i < allSongView.getMusicItemStoreSelected().size(); i++) {
                    allSongView.getMusicItemStoreSelected().get(i).setIsSelected(false);
                }                
                allSongView.getMusicItemStoreAdapter().notifyDataSetChanged();
                InitActivity.REMOTE_MANAGER.remoteAddSongToNowPlaying(allSongView.getMusicItems(allSongView.getMusicItemStoreSelected()));
                allSongView.getMusicItemStoreSelected().clear();
                InitActivity.DATA_MANAGER.sendMessageMainHandler(MessageManager.SHOW_NOW_PLAYING_INFO);
            }
        });
        
        // Ham play song
        playMusicSelected.setOnClickListener(new View.OnClickListener() {            
            @Override
            public void onClick(View v) {
                // The picks are sent while the selection list still holds them; the list is
                // cleared only afterwards.
                InitActivity.REMOTE_MANAGER.remotePlayListSongSelected(allSongView.getMusicItems(allSongView
                        .getMusicItemStoreSelected()));
                hideMenuAllSong();
                for (int i = 0; i < allSongView.getMusicItemStoreSelected().size(); i++) {
                    allSongView.getMusicItemStoreSelected().get(i).setIsSelected(false);
                }                
                allSongView.getMusicItemStoreSelected().clear();
                allSongView.getMusicItemStoreAdapter().notifyDataSetChanged();
                InitActivity.DATA_MANAGER.sendMessageMainHandler(MessageManager.SHOW_NOW_PLAYING_INFO);                
            }
        });
        
        // Ham click select all hoac deselect all
        selectAllText.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // isSelectAll decides which way the label acts. Deselect walks every row, so rows
                // picked one by one are cleared too, leaving an empty selection.
                if (allSongView.isSelectAll()) {
                    for (MusicItemStore musicItemStore: allSongView.getMusicItemStores()) {
                        musicItemStore.setIsSelected(false);
                        allSongView.getMusicItemStoreSelected().remove(musicItemStore);
                    }
                    selectAllText.setText(languageManager.getValueKey(R.string.select_all));
                    allSongView.setSelectAll(false);
                    hideMenuAllSong();
                    allSongView.getMusicItemStoreAdapter().notifyDataSetChanged();
                    
                } else {
                    // Select all keeps earlier picks at the front of the selection in their order
                    // and appends the rest in list order. Example: with rows A, B and C and only C
                    // picked, the selection becomes C, A, B.
                    for (MusicItemStore musicItemStore: allSongView.getMusicItemStores()) {
                        musicItemStore.setIsSelected(true);
                        // Khong them lai bai hat da duoc chon truoc do
                        if (!allSongView.getMusicItemStoreSelected().contains(musicItemStore)) {
                            allSongView.getMusicItemStoreSelected().add(musicItemStore);
                        }
                    }
                    selectAllText.setText(languageManager.getValueKey(R.string.deselect_all));
                    allSongView.setSelectAll(true);
                    // Enables add and play because the selection now holds every row.
                    showMenuAllSong();
                    allSongView.getMusicItemStoreAdapter().notifyDataSetChanged();
                }                
            }
        });
        
        return view;
    }

    public AllSongView getAllSongView() {
        return allSongView;
    }

    public UserPlaylistView getUserPlaylistView() {
        return userPlaylistView;
    }
   
    // Update UI
    public void updateUI() {
        // Passes the refresh on to the all-songs and album views.
        allSongView.updateUI();
        albumView.updateUI();
    }
    /**
     * Add-song mode turns multi-select on with add showing but dimmed and unclickable until
     * showMenuAllSong runs. Play and select-all use GONE rather than INVISIBLE, so they also take
     * no layout space.
     */
    public void changeUIAddSong() {
        addMusic.setVisibility(View.VISIBLE);
        addMusic.getBackground().setAlpha(DataManager.DISABLE_ALPHA_COLOR);
        addMusic.setClickable(false);
        playMusicSelected.setVisibility(View.GONE);
        selectAllText.setVisibility(View.GONE);
        addSelectImageButton.setBackgroundResource(InitActivity.THEME_MANAGER.getUI("icon_delete_select"));
        allSongView.setIsSelectMultiPlay(true);
    }
    
    /**
     * Alpha and clickability change together, so a dimmed button also ignores taps.
     */
    public void showMenuAllSong() {
        addMusic.getBackground().setAlpha(DataManager.ENABLE_ALPHA_COLOR);
        playMusicSelected.getBackground().setAlpha(DataManager.ENABLE_ALPHA_COLOR);
        addMusic.setClickable(true);
        playMusicSelected.setClickable(true);
    }
    
    /**
     * Counterpart of showMenuAllSong; this class calls it when multi-select is entered, after add
     * or play, and on deselect all.
     */
    public void hideMenuAllSong() {
        addMusic.getBackground().setAlpha(DataManager.DISABLE_ALPHA_COLOR);
        playMusicSelected.getBackground().setAlpha(DataManager.DISABLE_ALPHA_COLOR);
        addMusic.setClickable(false);
        playMusicSelected.setClickable(false);
    }
    
    public LinearLayout getContentMusicStore() {
        return contentMusicStore;
    }
    
}
