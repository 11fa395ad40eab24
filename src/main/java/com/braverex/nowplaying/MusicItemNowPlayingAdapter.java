/*
 * Fills list rows for now-playing items. Each row shows the item's name and loads its cover with
 * Glide, sending the Basic auth header, skipping the disk cache and cropping to a circle. The
 * selected item also gets a highlight colour and a running frame animation. Rows are recycled
 * through a ViewHolder kept as each row view's tag.
 */
package com.braverex.nowplaying;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.braverex.manager.DataManager;
import com.braverex.mzaremote.main.InitActivity;
import com.braverex.mzaremote.main.R;
import com.braverex.util.CircleTransform;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;

import java.util.ArrayList;

public class MusicItemNowPlayingAdapter extends ArrayAdapter<MusicItemNowPlaying> {
    private Context context;
    private int layoutId;
    private ArrayList<MusicItemNowPlaying> musicItemNowPlayings;

    public MusicItemNowPlayingAdapter (Context context, int layoutId, ArrayList<MusicItemNowPlaying> objects){
        super(context, layoutId, objects);
        this.context = context;
        this.layoutId = layoutId;
        this.musicItemNowPlayings = objects;
    }

    @Override
    public View getView (int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // A new row is inflated against the parent without being attached, and the ViewHolder
        // constructor stores itself as the tag, so a recycled convertView yields it back.
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(layoutId, parent, false);
            viewHolder = new ViewHolder(convertView);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        MusicItemNowPlaying musicItem = musicItemNowPlayings.get(position);
        viewHolder.musicName.setText(musicItem.getMusicItem().getName());
        if (musicItem.isSelected()) {
            viewHolder.musicName.setTextColor(context.getResources().getColor(
                    R.color.textListItemHover));
            // Setting the resource on each bind gives a drawable that is cast to AnimationDrawable
            // and started, so the selected row's frames run.
            viewHolder.animationImageView.setImageResource(R.drawable.animation_play);
            AnimationDrawable frameAnimation = (AnimationDrawable) viewHolder.animationImageView
                    .getDrawable();
            frameAnimation.start();
            viewHolder.animationImageView.setVisibility(View.VISIBLE);
        } else {
            // Because rows are recycled, both branches set visibility and colour; otherwise a
            // reused row would keep the previous item's highlight.
            viewHolder.animationImageView.setVisibility(View.GONE);
            viewHolder.musicName.setTextColor(context.getResources().getColor(
                    R.color.textListItemNormal));
        }

        // Only spaces are escaped, across the whole URL including the base. For example, "My Song
        // #1" becomes ".../My%20Song%20#1.jpg".
        String mUrl = InitActivity.PATH_MANAGER.getCoverUrl() + musicItemNowPlayings.get(position).getMusicItem().getName() + ".jpg";
        GlideUrl glideUrl = new GlideUrl(mUrl.replace(" ", "%20"), new LazyHeaders.Builder()
                .addHeader("Authorization", DataManager.basicAuth)
                .build());
        // into() on a recycled musicIcon replaces any earlier request for that view, so a late
        // cover for another row does not land here.
        Glide.with(context)
                .load(glideUrl).diskCacheStrategy(DiskCacheStrategy.NONE).transform(new CircleTransform(context))
                .into(viewHolder.musicIcon);

        return convertView;
    }

    /**
     * Caches the row's child views once, so later binds skip findViewById.
     */
    private class ViewHolder {
        private TextView musicName;
        private ImageView animationImageView, musicIcon;

        public ViewHolder(View view) {
            musicName = (TextView) view.findViewById(R.id.musicName);
            animationImageView = (ImageView) view.findViewById(R.id.animationImageView);
            musicIcon = (ImageView) view.findViewById(R.id.musicIcon);
            view.setTag(this);
        }
    }
}
