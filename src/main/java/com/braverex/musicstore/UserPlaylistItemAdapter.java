package com.braverex.musicstore;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.braverex.mzaremote.main.InitActivity;
import com.braverex.mzaremote.main.R;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * <p>
 * Lớp UserPlayListItemAdapter: Là <b>adapter</b> cho list view trong
 * class <code>UserPlaylistView</code>
 * khi hiển thị dữ liệu từ dữ liệu thô vào listview với
 * dữ liệu là <code> ArrayList<UserPlaylistItem></code>
 *
 */

public class UserPlaylistItemAdapter extends ArrayAdapter<UserPlaylistItem> {
    /**
     * layoutId is inflated for each new row and is expected to contain albumIcon, nameAlbum and
     * numberSongTextView.
     */
    private int layoutId;
    private ArrayList<UserPlaylistItem> userPlaylistItems;
    /**
     * One shared holder field is reassigned on every getView call; it is only valid within that
     * call.
     */
    private UserPlaylistItemAdapter.ViewHolder viewHolder;
    private Context context;

    /**
     * Instantiates a new UserPlaylistItemAdapter view.
     *
     * @param context:       the context
     * @param layoutId:      the layout id
     * @param userPlaylists: the user playlists
     * @see UserPlaylistItem
     * @see View
     */
    public UserPlaylistItemAdapter(Context context, int layoutId, ArrayList<UserPlaylistItem> userPlaylists) {
        super(context, layoutId, userPlaylists);
        this.context = context;
        this.layoutId = layoutId;
        this.userPlaylistItems = userPlaylists;
    }

    /**
     * Gets the view.
     * Đối với UserPlaylistItemAdapter ta cần chuyển đổi từng item
     * trong mảng ArrayList<UserPlaylistItem> với UserPlaylistItemAdapter
     * đã mở rộng từ ArrayAdapter<UserPlaylistItem> vào mỗi View để hiển thị
     * dữ liệu lên View cần cập nhật
     *
     * @param position:    the position in the list
     * @param convertView: the convert view
     * @param parent:      the parent
     * @return the view
     * @see View
     * @see LayoutInflater
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(layoutId, parent, false);
            // The holder stores itself as the view's tag, which the else branch below reads back
            // when the row is recycled.
            viewHolder = new ViewHolder(convertView);
        } else
            viewHolder = (ViewHolder) convertView.getTag();
        // Rows are read from the list passed to the constructor, so adding or removing entries in
        // that list followed by notifyDataSetChanged is enough to refresh.
        final UserPlaylistItem userPlaylistItem = userPlaylistItems.get(position);

        viewHolder.nameAlbum.setText(userPlaylistItem.getListName());
        // The count shows how many songs resolved when the playlist was loaded; names that matched
        // no song are not counted.
        viewHolder.numberSongTextView.setText(String.valueOf(userPlaylistItem.getMusicItemList().size()));

        // The cover is taken from the first song. An empty playlist shows the default disc, also
        // in a recycled row, whose pending cover load is cleared first.
        if (userPlaylistItem.getMusicItemList().size() > 0)
            InitActivity.DATA_MANAGER.getCoverImage(userPlaylistItem.getMusicItemList().get(0), viewHolder.albumIcon);
        else {
            Glide.clear(viewHolder.albumIcon);
            viewHolder.albumIcon.setImageResource(R.drawable.icon_disc_default);
        }
        return convertView;
    }

    /**
     * Lớp ViewHolder Class:kiểu viewholder sử dụng dùng để view
     * khi dữ liệu từ ArrayList<UserPlaylistItem>được chuyển đổi vào View
     *
     */
    private class ViewHolder {
        private TextView nameAlbum;
        private ImageView albumIcon;
        private TextView numberSongTextView;

        /**
         * Instantiates a new UserPlaylistItemAdapter view holder.
         *
         * @param view:the view
         * @see View
         */
        public ViewHolder(View view) {
            albumIcon = (ImageView) view.findViewById(R.id.albumIcon);
            nameAlbum = (TextView) view.findViewById(R.id.nameAlbum);
            numberSongTextView = (TextView) view.findViewById(R.id.numberSongTextView);
            // Tagging here lets getView reuse the holder instead of calling findViewById again.
            view.setTag(this);
        }
    }

}
