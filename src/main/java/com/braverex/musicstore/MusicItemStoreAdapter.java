/*
 * Binds each MusicItemStore to a song row showing name, artist, duration and cover art, with theme
 * colours chosen by the item's selected flag. New rows are inflated once and keep a ViewHolder in
 * their tag, so recycled rows skip the view lookups. The list is the same object the caller passed
 * in, so changes the caller makes appear after notifyDataSetChanged.
 */
package com.braverex.musicstore;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braverex.mzaremote.main.InitActivity;
import com.braverex.mzaremote.main.R;

import java.util.ArrayList;

/**
 * Class MusicItemStoreAdapter tao list view cho song trong store
 *
 */
public class MusicItemStoreAdapter extends ArrayAdapter<MusicItemStore>{

    /**
     * Reassigned on every getView call; it only holds the holder of the row being bound at that
     * moment.
     */
    private ViewHolder viewHolder;
    /**
     * The same list object that AllSongView edits.
     */
    private ArrayList<MusicItemStore> musicItemStores;
    private int layoutId;
    private Context context;
    
    public MusicItemStoreAdapter(Context context, int layoutId, ArrayList<MusicItemStore> musicItemStores) {
        super(context, layoutId, musicItemStores);
        
        this.context = context;
        this.layoutId = layoutId;
        this.musicItemStores = musicItemStores;
    }
    
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        
        // A null view means there is no row to recycle; the holder's constructor stores itself as
        // the tag that the else branch reads back.
        if (view == null) {
            LayoutInflater layoutInflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = layoutInflater.inflate(this.layoutId, parent, false);
            viewHolder = new ViewHolder(view);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        
        MusicItemStore musicItemStore = musicItemStores.get(position);
        viewHolder.musicName.setText(musicItemStore.getMusicItem().getName());
        viewHolder.nameSingle.setText(musicItemStore.getMusicItem().getArtist());
        viewHolder.durationSong.setText(musicItemStore.getMusicItem().getDuration());
        // Both branches set the background and all three text colours, since a recycled row would
        // otherwise keep the colours of the song it showed before.
        if (musicItemStore.isSelected()) {
            viewHolder.musicItemLayout.setBackgroundResource(InitActivity.THEME_MANAGER
                    .getUI("item_click_background"));
            viewHolder.musicName.setTextColor(InitActivity.THEME_MANAGER.getTextColor("text_color_hover"));
            viewHolder.nameSingle.setTextColor(InitActivity.THEME_MANAGER.getTextColor("text_color_hover"));
            viewHolder.durationSong.setTextColor(InitActivity.THEME_MANAGER.getTextColor("text_color_hover"));
        } else {
            viewHolder.musicItemLayout.setBackgroundResource(InitActivity.THEME_MANAGER.getUI("background_null"));
            viewHolder.musicName.setTextColor(InitActivity.THEME_MANAGER.getTextColor("text_color_normal"));
            viewHolder.nameSingle.setTextColor(InitActivity.THEME_MANAGER.getTextColor("text_color_normal"));
            viewHolder.durationSong.setTextColor(InitActivity.THEME_MANAGER.getTextColor("text_color_normal"));
        }
        
        // The cover lookup is handed to the data manager and runs on every bind, whether the row
        // is new or recycled.
        InitActivity.DATA_MANAGER.getCoverImage(musicItemStore.getMusicItem(), viewHolder.musicIcon);
        
        return view;
    }
    
    /**
     * Caches a row's child views; it is created only for newly inflated rows.
     */
    private class ViewHolder{
        private TextView musicName;
        private TextView nameSingle;
        private TextView durationSong;
        private ImageView musicIcon;
        private LinearLayout musicItemLayout;
        
        public ViewHolder(View view) {            
            musicName = (TextView) view.findViewById(R.id.musicName);
            nameSingle = (TextView) view.findViewById(R.id.nameSingle);
            durationSong = (TextView) view.findViewById(R.id.durationSong);
            musicIcon = (ImageView) view.findViewById(R.id.musicIcon);
            musicItemLayout = (LinearLayout) view.findViewById(R.id.musicItemLayout);
            view.setTag(this);
        }
    }
}
