/*
 * Shows the store's song list and turns taps into remote commands. A swipe-menu action deletes a
 * song on the server and drops its row. A tap either plays one song or, in multi-select mode,
 * toggles the song in a selection list. Rows are highlighted through each MusicItemStore's
 * selected flag, which the adapter reads when it redraws, so every change to that flag is followed
 * by notifyDataSetChanged. currentPosition tracks the single-play row, musicItemStoreSelected
 * holds picks in tap order, and MusicStoreScreen drives mode changes through the setters and reads
 * the picks back through getMusicItems.
 */
package com.braverex.musicstore;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.braverex.data.MusicItem;
import com.braverex.language.LanguageManager;
import com.braverex.manager.MessageManager;
import com.braverex.mzaremote.main.InitActivity;
import com.braverex.mzaremote.main.R;

import java.util.ArrayList;

/**
 * Class lớp View All Song trong Music Store
 * 
 */
public class AllSongView extends View {
    
    // Thu muc chua bai hat tren may chu
    private final String PATH_SONG = "C:\\AppServ\\www\\MZAStore\\Songs";
    
    // Khai báo
    private View view;
          
    private SwipeMenuListView allSongListView;
    
    // Load text View
    private TextView loadDataText;
        
    /**
     * Rows shown by the adapter. updateUI replaces the whole list, so a reference taken earlier
     * through getMusicItemStores no longer matches the rows on screen after a refresh.
     */
    private ArrayList<MusicItemStore> musicItemStores;
    
    private MusicItemStoreAdapter musicItemStoreAdapter;
    
    /**
     * Row index of the song playing in single mode and of the one before it, with -1 for none;
     * previousPosition only serves to clear the old highlight when another row is tapped.
     */
    private int currentPosition, previousPosition;
    
    public AllSongView(Context context) {
        super(context);
        
        // init
        view = inflate(context, R.layout.all_song_view, null);
        
        allSongListView = (SwipeMenuListView) view.findViewById(R.id.allSongListView);     
        loadDataText = (TextView) view.findViewById(R.id.loadDataText);
        musicItemStoreSelected = new ArrayList<>();
        languageManager = InitActivity.SYSTEM_MANAGER.getLanguageManager();
        InitActivity.DATA_MANAGER.setDividerListView(allSongListView);
        
        isSelectMultiPlay = false;        
        isSelectAll = false;
        previousPosition = -1;
        currentPosition = -1;
        musicItemStoreSinglePlay = null;
        
        // view
        loadDataText.setText(languageManager.getValueKey(R.string.load_music));
        // Must come after the views are found, since it sets the adapter on allSongListView, and
        // before the size check below, which reads the list it loads.
        updateUI();
        
        // updateUI always shows the list and hides the text, so an empty result is switched back
        // to the loading text here.
        if (musicItemStores.size() == 0) {
            allSongListView.setVisibility(View.GONE);
            loadDataText.setVisibility(View.VISIBLE);
        }
        
        // Ham xoa bai hat
        allSongListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                
                // Gui cau lenh xoa bai hat                
                InitActivity.REMOTE_MANAGER.remoteDeleteFile(musicItemStores.get(position).getMusicItem().getName(), PATH_SONG);  
                // Removing shifts later rows down by one, so the played row's position follows it;
                // -1 when the played row itself is removed.
                musicItemStores.remove(position);
                if (position < currentPosition) currentPosition--;
                else if (position == currentPosition) currentPosition = -1;
                musicItemStoreAdapter.notifyDataSetChanged();
                
                return false;
            }
        });
        
        // Ham click Item bai hat
        allSongListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                
                // Play sigle
                if (!isSelectMultiPlay) {
                    // Example: song 2 is playing and row 5 is tapped, so previous becomes 2 and
                    // current 5; row 5 is highlighted and row 2 cleared. Tapping row 5 again
                    // leaves the highlights alone but still resends the play command.
                    previousPosition = currentPosition;
                    currentPosition = position;
                    if (currentPosition != previousPosition) {
                        if (previousPosition >= 0) {
                            musicItemStores.get(currentPosition).setIsSelected(true);
                            musicItemStores.get(previousPosition).setIsSelected(false);
                        } else {
                            musicItemStores.get(currentPosition).setIsSelected(true);
                        }
                    }
                    musicItemStoreSinglePlay = musicItemStores.get(currentPosition);
                    InitActivity.REMOTE_MANAGER.remotePlaySingleMusic(musicItemStoreSinglePlay.getMusicItem());
                }
                // Play mutil
                else {
                    // Each tap flips the row's flag and mirrors it in musicItemStoreSelected, so
                    // the list stays in tap order; remove finds the entry by equals.
                    if (musicItemStores.get(position).isSelected()) {
                        musicItemStores.get(position).setIsSelected(false);
                        musicItemStoreSelected.remove(musicItemStores.get(position));                        
                    } else {
                        musicItemStores.get(position).setIsSelected(true);
                        musicItemStoreSelected.add(musicItemStores.get(position));
                    }
                    // SHOW_MENU_MUSICSTORE is sent while at least one song is selected and
                    // HIDE_MENU_MUSICSTORE once the selection becomes empty.
                    if (musicItemStoreSelected.size() > 0){
                        InitActivity.DATA_MANAGER.sendMessageMainHandler(MessageManager.SHOW_MENU_MUSICSTORE);
                    } else {
                        InitActivity.DATA_MANAGER.sendMessageMainHandler(MessageManager.HIDE_MENU_MUSICSTORE);
                    }
                }                
                // Redraws the rows so the adapter picks up the changed selected flags in either
                // mode.
                musicItemStoreAdapter.notifyDataSetChanged();                
            }
        });
    }
    
    // Update UI
    public void updateUI() {
        allSongListView.setVisibility(View.VISIBLE);
        loadDataText.setVisibility(View.GONE);
        // A fresh adapter is built because the old one is bound to the previous list object.
        musicItemStores = InitActivity.SYSTEM_MANAGER.getMusicManager().getMusicItemStore();
        // The new rows carry no highlight, so no row counts as played any more.
        previousPosition = -1;
        currentPosition = -1;
        musicItemStoreAdapter = new MusicItemStoreAdapter(this.getContext(), R.layout.all_song_view_item,
                musicItemStores);
        allSongListView.setAdapter(musicItemStoreAdapter);
        allSongListView.setMenuCreator(InitActivity.DATA_MANAGER.getCreator());
    }
    
    /**
     * Song last sent for single play; MusicStoreScreen sets it to null when multi-select ends.
     */
    private MusicItemStore musicItemStoreSinglePlay;
    /**
     * True while taps toggle selection instead of playing; MusicStoreScreen switches it.
     */
    private boolean isSelectMultiPlay;
    /**
     * Tells whether the select-all label currently offers deselect; only MusicStoreScreen reads
     * and flips it.
     */
    private boolean isSelectAll;
    private LanguageManager languageManager;
    /**
     * Songs picked in multi-select mode, in the order picked; shared with MusicStoreScreen, which
     * empties it after add or play.
     */
    private ArrayList<MusicItemStore> musicItemStoreSelected;
      
    public View getView() {
        return this.view;
    }

    public void setMusicItemStoreSinglePlay(MusicItemStore musicItemStoreSinglePlay) {
        this.musicItemStoreSinglePlay = musicItemStoreSinglePlay;
    }
    
    public ArrayList<MusicItemStore> getMusicItemStoreSelected() {
        return musicItemStoreSelected;
    }

    public MusicItemStoreAdapter getMusicItemStoreAdapter() {
        return musicItemStoreAdapter;
    }
    
    public ArrayList<MusicItemStore> getMusicItemStores() {
        return musicItemStores;
    }
    
    public boolean isSelectMultiPlay() {
        return isSelectMultiPlay;
    }

    public void setIsSelectMultiPlay(boolean isSelectMultiPlay) {
        this.isSelectMultiPlay = isSelectMultiPlay;
    }
    
    public boolean isSelectAll() {
        return isSelectAll;
    }

    public void setSelectAll(boolean isSelectAll) {
        this.isSelectAll = isSelectAll;
    }

    public void setPreviousPosition(int previousPosition) {
        this.previousPosition = previousPosition;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }
    
    /**
     * Maps picks to their MusicItems in the same order for the remote add and play commands; an
     * empty selection yields an empty list.
     */
    public ArrayList<MusicItem> getMusicItems(ArrayList<MusicItemStore> musicItemStoreListSelected) {
        ArrayList<MusicItem> musicItems = new ArrayList<>();
        for (int i = 0; i < musicItemStoreListSelected.size(); i++) {
            musicItems.add(musicItemStoreListSelected.get(i).getMusicItem());
        }
        return musicItems;        
    }
    
}
