/*
 * Builds a compact now-playing control from an inflated layout: a scrolling song title, a cover
 * image, and previous, play/pause and next buttons that forward taps to the remote manager.
 * updateUI reads the shared now-playing sync state. It swaps the play/pause icon, mirrors the play
 * state into DataManager.isPlayingMusic, and shows the current song name. The rotate animation
 * starts only when that name differs from the one last shown. setStateController and
 * reloadSongImage fetch the cover with Glide, sending the Basic auth header, skipping the disk
 * cache and cropping to a circle. A play/pause tap picks play or pause from the flag that updateUI
 * keeps in step with the play state.
 */
package com.braverex.nowplaying;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.braverex.manager.DataManager;
import com.braverex.manager.MessageManager;
import com.braverex.mzaremote.main.InitActivity;
import com.braverex.mzaremote.main.R;
import com.braverex.util.CircleTransform;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;

public class ControllerMusic extends View {
    private Context context;
    private View view;
    private TextView nameSong;
    /**
     * Name last written by updateUI; it lets repeated updates for the same song skip resetting the
     * text and restarting the animation.
     */
    private String songNameLast;
    private ImageButton previousImageButton, playPauseImageButton, nextImageButton;
    private ImageView iconDefaultControl;

    public ControllerMusic (Context context) {
        super(context);
        this.context = context;
        // Inflated with no parent, so the controls live in this separate view tree; callers must
        // place getView() in their layout, not this View itself.
        view = inflate(this.context, R.layout.controller_music_view, null);
        nameSong = (TextView) view.findViewById(R.id.nameSong);
        iconDefaultControl = (ImageView) view.findViewById(R.id.icon_default_control);
        playPauseImageButton = (ImageButton) view.findViewById(R.id.playPauseImageButton);
        previousImageButton = (ImageButton) view.findViewById(R.id.previousImageButton);
        nextImageButton = (ImageButton) view.findViewById(R.id.nextImageButton);
        songNameLast = "";
        // A TextView marquee only scrolls while selected, and a repeat limit of -1 makes it scroll
        // without end.
        nameSong.setSelected(true);
        nameSong.setMarqueeRepeatLimit(-1);
        nameSong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap on the title asks the main handler to open the now-playing info screen.
                InitActivity.DATA_MANAGER.sendMessageMainHandler(MessageManager.SHOW_NOW_PLAYING_INFO);
            }
        });

        playPauseImageButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is false when updateUI last saw play state 0, so a tap then requests
                // play, and otherwise pause.
                if (!DataManager.isPlayingMusic) {
                    InitActivity.REMOTE_MANAGER.remotePlayMusic();
                } else {
                    InitActivity.REMOTE_MANAGER.remotePauseMusic();
                }
            }
        });

        nextImageButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                InitActivity.REMOTE_MANAGER.remoteNextSong();
            }
        });

        previousImageButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                InitActivity.REMOTE_MANAGER.remotePreviousSong();
            }
        });
    }

    public View getView () {
        return view;
    }

    public TextView getNameSong () {
        return nameSong;
    }

    public void updateUI () {
        // Play state 0 counts as stopped and shows the play icon; any other value counts as
        // playing and shows the pause icon.
        if (NowPlayingInfoScreen.NOW_PLAYING_SYNC.getPlayState() == 0) {
            playPauseImageButton.setBackgroundResource(InitActivity.THEME_MANAGER
                    .getUI("icon_play_control_blue"));
            DataManager.isPlayingMusic = false;
        } else {
            playPauseImageButton.setBackgroundResource(InitActivity.THEME_MANAGER
                    .getUI("icon_pause_music"));
            DataManager.isPlayingMusic = true;
        }
        // A name is shown only when the song list is non-empty and the index is not negative;
        // otherwise the no-song text is used.
        if (NowPlayingInfoScreen.NOW_PLAYING_SYNC.getNameSongs().size() > 0 && NowPlayingInfoScreen.NOW_PLAYING_SYNC.getCurrentIndex() >=0 ) {
            // For example, calling again while still on "A" does nothing, but a move from "A" to
            // "B" sets the text, spins the icon and records "B".
            if (!songNameLast.equals(NowPlayingInfoScreen.NOW_PLAYING_SYNC.getNameSongs().get(NowPlayingInfoScreen.NOW_PLAYING_SYNC.getCurrentIndex()))) {
                nameSong.setText(NowPlayingInfoScreen.NOW_PLAYING_SYNC.getNameSongs().get(NowPlayingInfoScreen.NOW_PLAYING_SYNC.getCurrentIndex()));
                Animation animation = AnimationUtils.loadAnimation(context, R.anim.rotate);
                iconDefaultControl.startAnimation(animation);
                songNameLast = NowPlayingInfoScreen.NOW_PLAYING_SYNC.getNameSongs().get(NowPlayingInfoScreen.NOW_PLAYING_SYNC.getCurrentIndex());
            }
        } else {
            nameSong.setText(InitActivity.SYSTEM_MANAGER.getLanguageManager().getValueKey(R.string.no_song));
            // No song is shown now, so the next current song is shown even if it was the last one.
            songNameLast = "";
        }
    }

    /**
     * Shows the given name and loads its cover from the cover base URL plus the percent-encoded
     * name plus ".jpg". For example, "My Song #1" becomes ".../My%20Song%20%231.jpg".
     */
    public void setStateController(String name){
        // With DiskCacheStrategy.NONE the cover is neither written to nor read from Glide's disk
        // cache, so a fresh load goes back to the server.
        nameSong.setText(name);
        String mUrl = InitActivity.PATH_MANAGER.getCoverUrl() + Uri.encode(name) + ".jpg";
        // Every cover request carries DataManager.basicAuth as its Authorization header.
        GlideUrl glideUrl = new GlideUrl(mUrl, new LazyHeaders.Builder()
                .addHeader("Authorization", DataManager.basicAuth)
                .build());
        Glide.with(context)
                .load(glideUrl).diskCacheStrategy(DiskCacheStrategy.NONE).transform(new CircleTransform(context))
                .into(iconDefaultControl);
    }

    /**
     * Unlike updateUI, always reloads the cover and restarts the animation for the current song,
     * and leaves songNameLast and the play icon untouched.
     */
    public void reloadSongImage () {
        if (NowPlayingInfoScreen.NOW_PLAYING_SYNC.getNameSongs().size() > 0 && NowPlayingInfoScreen.NOW_PLAYING_SYNC.getCurrentIndex() >=0 ) {
            nameSong.setText(NowPlayingInfoScreen.NOW_PLAYING_SYNC.getNameSongs().get(NowPlayingInfoScreen.NOW_PLAYING_SYNC.getCurrentIndex()));
            // Encodes the text just set, giving the same URL form as setStateController.
            String mUrl = InitActivity.PATH_MANAGER.getCoverUrl() + Uri.encode(nameSong.getText().toString()) + ".jpg";
            GlideUrl glideUrl = new GlideUrl(mUrl, new LazyHeaders.Builder()
                    .addHeader("Authorization", DataManager.basicAuth)
                    .build());
            Glide.with(context)
                    .load(glideUrl).diskCacheStrategy(DiskCacheStrategy.NONE).transform(new CircleTransform(context))
                    .into(iconDefaultControl);

            Animation animation = AnimationUtils.loadAnimation(context, R.anim.rotate);
            iconDefaultControl.startAnimation(animation);
        }
    }
}
