/*
 * Binds each AlbumItem to one list row showing the album name, its song count and a cover taken
 * from its first song. Rows are recycled. A row is inflated only when Android passes no old view,
 * and its child views are kept in a ViewHolder stored as the row's tag, so a reused row skips the
 * findViewById lookups.
 */
package com.braverex.musicstore;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.braverex.data.AlbumItem;
import com.braverex.mzaremote.main.InitActivity;
import com.braverex.mzaremote.main.R;

import java.util.ArrayList;

public class AlbumItemAdapter extends ArrayAdapter<AlbumItem> {
    /**
     * Holder of the row being bound right now. It is reassigned on every getView call, so it
     * carries nothing between rows.
     */
    private ViewHolder viewHolder;
    private Context context;
    private int layoutId;
    private ArrayList<AlbumItem> albumItems;

    public AlbumItemAdapter(Context context, int layoutId, ArrayList<AlbumItem> albumItems) {
        super(context, layoutId, albumItems);
        this.context = context;
        this.layoutId = layoutId;
        this.albumItems = albumItems;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(layoutId, parent, false);
            viewHolder = new ViewHolder(convertView);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // position indexes the same list given to the superclass, so it stays in range while that
        // list and the adapter agree.
        AlbumItem albumItem = albumItems.get(position);

        viewHolder.nameAlbum.setText(albumItem.getListName());
        viewHolder.numberSongTextView.setText(String.valueOf(albumItem.getMusicItemCount()));
        // An album with no songs gets no cover request, which avoids get(0) on an empty list.
        if (albumItem.getMusicItemList().size() > 0) {
            InitActivity.DATA_MANAGER.getCoverImage(albumItem.getMusicItemList().get(0), viewHolder.albumIcon);
        }

        return convertView;
    }

    private class ViewHolder {
        private ImageView albumIcon;
        private TextView nameAlbum;
        private TextView numberSongTextView;

        public ViewHolder(View view) {
            albumIcon = (ImageView) view.findViewById(R.id.albumIcon);
            nameAlbum = (TextView) view.findViewById(R.id.nameAlbum);
            numberSongTextView = (TextView) view.findViewById(R.id.numberSongTextView);

            // Storing the holder as the tag is what lets the recycle branch in getView cast
            // getTag() back to a ViewHolder.
            view.setTag(this);
        }
    }
}
