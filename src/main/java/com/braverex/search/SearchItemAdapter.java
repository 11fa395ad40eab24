/*
 * Binds each search result to a row showing its name, artist, duration and cover, reusing recycled
 * rows through a holder kept in the row's tag. Selected results get the theme's click background
 * and hover text color, and the others get the theme's null background and normal color. Toggling
 * a result's flag and notifying the adapter is therefore enough to restyle its row.
 */
package com.braverex.search;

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

public class SearchItemAdapter extends ArrayAdapter<SearchItem> {
    private Context context;
    private int layoutId;
    private ArrayList<SearchItem> searchMusicItems;
    /**
     * Holds only the holder of the row most recently bound; getView reassigns it on every call
     * before using it.
     */
    private ViewHolder viewHolder;

    /**
     * Constructor SearchItemAdapter class.
     *
     * @param context Context.
     * @param resource Integer id layout.
     * @param objects ArrayList<SearchItem> list of Search music items .
     */
    public SearchItemAdapter(Context context, int resource,
            ArrayList<SearchItem> objects) {
        super(context, resource, objects);
        this.context = context;
        this.layoutId = resource;
        this.searchMusicItems = objects;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A new row gets its holder created, which also tags the row; a recycled row returns that
        // holder from its tag, so each row's child views are looked up only once.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(layoutId, parent, false);
            viewHolder = new ViewHolder(convertView);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        SearchItem searchMusicItem = searchMusicItems.get(position);
        viewHolder.musicName.setText(searchMusicItem.getMusicItemStore()
                .getMusicItem().getName());
        viewHolder.nameSingle.setText(searchMusicItem.getMusicItemStore()
                .getMusicItem().getArtist());
        viewHolder.durationSong.setText(searchMusicItem.getMusicItemStore()
                .getMusicItem().getDuration());

        // Both branches set the background and all three text colors, since a recycled row may
        // still carry the other state's styling.
        if (searchMusicItem.isSelected()) {
            viewHolder.musicItemLayout.setBackgroundResource(InitActivity.THEME_MANAGER
                    .getUI("item_click_background"));
            viewHolder.musicName.setTextColor(InitActivity.THEME_MANAGER.
                    getTextColor("text_color_hover"));
            viewHolder.nameSingle.setTextColor(InitActivity.THEME_MANAGER.
                    getTextColor("text_color_hover"));
            viewHolder.durationSong.setTextColor(InitActivity.THEME_MANAGER.
                    getTextColor("text_color_hover"));
        } else {
            viewHolder.musicItemLayout.setBackgroundResource(InitActivity.THEME_MANAGER.
                    getUI("background_null"));
            viewHolder.musicName.setTextColor(InitActivity.THEME_MANAGER.
                    getTextColor("text_color_normal"));
            viewHolder.nameSingle.setTextColor(InitActivity.THEME_MANAGER.
                    getTextColor("text_color_normal"));
            viewHolder.durationSong.setTextColor(InitActivity.THEME_MANAGER.
                    getTextColor("text_color_normal"));
        }

        // The cover is requested on every bind, whether the row is new or recycled, passing this
        // result's music item and the row's image view.
        InitActivity.DATA_MANAGER.getCoverImage(searchMusicItem
                .getMusicItemStore().getMusicItem(), viewHolder.musicIcon);

        return convertView;
    }

    private class ViewHolder {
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
            // Tagging the row here is what lets getView's recycled branch get the holder back with
            // getTag.
            view.setTag(this);
        }
    }
}
