/*
 * Shows and controls playback for a remote zone. onCreate binds the views, registers a Handler
 * with the handler manager and asks the remote for its state, and each button or seek bar only
 * sends a remote command. Replies fill the shared NOW_PLAYING_SYNC object. The handler then calls
 * updateUI for a full redraw, or refreshes just the title or the seek bar. The rows live in the
 * static musicItemNowPlayings list: updateUI rebuilds it from the synced song names, and
 * SavePlaylistDialog reads it when saving.
 */
package com.braverex.nowplaying;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.braverex.data.MusicItem;
import com.braverex.language.LanguageManager;
import com.braverex.manager.DataManager;
import com.braverex.manager.MessageManager;
import com.braverex.mzaremote.main.InitActivity;
import com.braverex.mzaremote.main.R;
import com.braverex.schedule.ScheduleScreen;
import com.braverex.util.ApplicationService;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Screen that mirrors the remote player's now-playing state. Every control sends a remote command,
 * and the display is redrawn only when the handler receives GET_NOWPLAYING_INFO, so UI state
 * follows what the remote reports rather than what was clicked.
 */
public class NowPlayingInfoScreen extends AppCompatActivity {

    /**
     * Static so SavePlaylistDialog can read the rows. onCreate replaces it with an empty list, and
     * updateUI refills it with one item per synced song name.
     */
    public static ArrayList<MusicItemNowPlaying> musicItemNowPlayings = new ArrayList<MusicItemNowPlaying>();
    private SwipeMenuListView listSongNowPlaying;
    private MusicItemNowPlayingAdapter musicItemNowPlayingAdapter;

    private ImageButton shuffleImageButton;
    private ImageButton repeatImageButton;
    private ImageButton previousImageButton;
    private ImageButton playPauseButton;
    private ImageButton nextImageButton;
    private ImageButton speakImageButton;
    private ImageButton musicImageButton;
    private ImageButton saveImageButton;
    private ImageButton scheduleImageButton;
    private SeekBar musicSeekBar;
    private SeekBar volumeSeekBar;
    private TextView currentTimePlay;
    private TextView totalTimePlay;
    private TextView songNameTextView;

    private boolean isShuffle;
    private boolean isSpeak;
    private boolean isNewPlaylist;
    private int repeatState;

    /**
     * Index of the row currently marked selected. resetListMusic clears that mark before taking
     * the new index.
     */
    private int indexCurrentPosition;

    private LanguageManager languageManager;

    /**
     * One shared state object that both this screen and SavePlaylistDialog read. Its fields are
     * filled in through NowPlayingSync.setNowPlayingInfo.
     */
    public static final NowPlayingSync NOW_PLAYING_SYNC = new NowPlayingSync();

    /**
     * The volume each zone had before the speaker button muted it, by zone ID. Static, so it
     * outlives one opening of the screen.
     */
    private static final HashMap<String, Integer> VOLUMES_BEFORE_MUTE = new HashMap<String, Integer>();

    /**
     * Last name written to the song name view. updateUI compares against it, so the view is set
     * again only when the name changes.
     */
    private String songNameLast;
    /**
     * -1 until updateUI has shown a song name for the first time. After that it holds the index
     * whose name was last shown.
     */
    private int previousPosition;
    private Handler messageHandler;
    /**
     * Row height used to centre the current song. setSelectionFromTop gets (list height - 60) / 2
     * as its top offset, so in a 600 pixel list the row sits 270 pixels down.
     */
    private final int ITEM_HEIGHT = 60;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nowplaying_info_screen);
        overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_bottom);
        languageManager = InitActivity.SYSTEM_MANAGER.getLanguageManager();
        listSongNowPlaying = (SwipeMenuListView) findViewById(R.id.listSongNowPlaying);
        playPauseButton = (ImageButton) findViewById(R.id.playPauseButton);
        nextImageButton = (ImageButton) findViewById(R.id.nextImageButton);
        previousImageButton = (ImageButton) findViewById(R.id.previousImageButton);
        shuffleImageButton = (ImageButton) findViewById(R.id.shuffleImageButton);
        repeatImageButton = (ImageButton) findViewById(R.id.repeatImageButton);
        speakImageButton = (ImageButton) findViewById(R.id.speakImageButton);
        musicImageButton = (ImageButton) findViewById(R.id.musicImageButton);
        saveImageButton = (ImageButton) findViewById(R.id.saveImageButton);
        scheduleImageButton = (ImageButton) findViewById(R.id.scheduleImageButton);
        volumeSeekBar = (SeekBar) findViewById(R.id.volumeSeekBar);
        musicSeekBar = (SeekBar) findViewById(R.id.musicSeekBar);
        currentTimePlay = (TextView) findViewById(R.id.currentTimePlay);
        totalTimePlay = (TextView) findViewById(R.id.totalTimePlay);
        songNameTextView = (TextView) findViewById(R.id.songNameTextView);

        // A fresh list each time the screen opens, so rows from an earlier opening stay gone until
        // the first update arrives.
        musicItemNowPlayings = new ArrayList<MusicItemNowPlaying>();
        messageHandler = getMessageHandler();
        // Registered before remoteGetNowPlayingInfo at the end of onCreate, so the reply already
        // has this handler to reach.
        InitActivity.SYSTEM_MANAGER.getHandlerManager().setNowPlayingHandler(messageHandler);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        //set divider for play list
        InitActivity.DATA_MANAGER.setDividerListView(listSongNowPlaying);
        // Starts from whatever index the shared sync object still holds from earlier updates.
        indexCurrentPosition = NOW_PLAYING_SYNC.getCurrentIndex();
        previousPosition = -1;
        songNameLast = "";
        // A TextView marquee only scrolls while the view is selected, and a repeat limit of -1
        // makes it scroll without end.
        songNameTextView.setSelected(true);
        songNameTextView.setMarqueeRepeatLimit(-1);

        //initialize state
        readZoneState();
        listSongNowPlaying.setMenuCreator(InitActivity.DATA_MANAGER.getCreatorNowPlaying());
        listSongNowPlaying.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                //remove a song
                InitActivity.REMOTE_MANAGER.remoteDeleteSong(musicItemNowPlayings.get(position).getMusicItem().getName());
                return false;
            }
        });

        //set click listener for song
        listSongNowPlaying.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Unlike deletion, playing a row sends its position in the list.
                InitActivity.REMOTE_MANAGER.remotePlaySingleMusicFromNowPlaying(position);
            }
        });

        if (DataManager.isPlayingMusic)
            playPauseButton.setBackgroundResource(R.drawable.icon_pause_music);
        else
            playPauseButton.setBackgroundResource(R.drawable.button_play_blue);

        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag flips at once, but the icon changes only when updateUI reads the
                // reported play state. updateUI also overwrites this flag.
                if (!DataManager.isPlayingMusic) {
                    InitActivity.REMOTE_MANAGER.remotePlayMusic();
                    DataManager.isPlayingMusic = true;
                } else {
                    InitActivity.REMOTE_MANAGER.remotePauseMusic();
                    DataManager.isPlayingMusic = false;
                }
            }
        });
        nextImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InitActivity.REMOTE_MANAGER.remoteNextSong();
            }
        });

        previousImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InitActivity.REMOTE_MANAGER.remotePreviousSong();
            }
        });
        shuffleImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the local copy and sends 1 for on or 0 for off. readZoneState resets the
                // copy from the remote on each update, so a click works from the last reported
                // value.
                isShuffle = !isShuffle;
                if (isShuffle) {
                    InitActivity.REMOTE_MANAGER.remoteShuffle(1);
                } else {
                    InitActivity.REMOTE_MANAGER.remoteShuffle(0);
                }
            }
        });

        repeatImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cycles through REPEAT_0, REPEAT_1, REPEAT_A and back to REPEAT_0. updateUI draws
                // these as off, repeat one and repeat all.
                if (repeatState == DataManager.REPEAT_0) {
                    repeatState = DataManager.REPEAT_1;
                } else if (repeatState == DataManager.REPEAT_1) {
                    repeatState = DataManager.REPEAT_A;
                } else if (repeatState == DataManager.REPEAT_A) {
                    repeatState = DataManager.REPEAT_0;
                }
                // A value outside the three states matches no branch and is sent unchanged.
                InitActivity.REMOTE_MANAGER.remoteRepeat(repeatState);
            }
        });
        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Sends only when the finger lifts, so a drag produces one volume command instead
                // of one per step.
                InitActivity.REMOTE_MANAGER.remoteVolume(volumeSeekBar.getProgress());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {

            }
        });

        musicSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // As with volume, the seek position goes out once, when the drag ends. It is in
                // the same units as the bar's max, which updateUI takes from the synced total
                // time.
                InitActivity.REMOTE_MANAGER.remoteSeekMusic(musicSeekBar.getProgress());
            }
        });

        speakImageButton.setOnClickListener(new View.OnClickListener() {

            // A zone this app did not mute has no volume to bring back, so it gets volume 0 again.
            @Override
            public void onClick(View v) {
                // isSpeak true means the zone is audible, so its current volume is stored under
                // the zone ID before 0 is sent. Example: at 35, a click stores 35 and mutes, and
                // the next click sends 35 back.
                if (isSpeak) {
                    VOLUMES_BEFORE_MUTE.put(InitActivity.CLIENT_SETTING.getZoneID(), volumeSeekBar.getProgress());
                    InitActivity.REMOTE_MANAGER.remoteVolume(0);
                    isSpeak = false;
                } else {
                    Integer volumePrevious = VOLUMES_BEFORE_MUTE.get(InitActivity.CLIENT_SETTING.getZoneID());
                    InitActivity.REMOTE_MANAGER.remoteVolume(volumePrevious == null ? 0 : volumePrevious);
                    isSpeak = true;
                }
            }
        });

        musicImageButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Sets the two DataManager back flags, then closes this screen without any remote
                // command.
                DataManager.isBackAllSong = true;
                DataManager.isBackNowPlaying = false;
                finish();
            }
        });

        scheduleImageButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // isNewPlaylist is set by updateUI when save-playlist is 0. The default schedule
                // then uses the fixed new-playlist path instead of the synced playlist name.
                if (isNewPlaylist) {
                    ScheduleScreen.CLIENT_SCHEDULE_OBJECT.createScheduleDefault("Playlist/New playlists");
                } else {
                    ScheduleScreen.CLIENT_SCHEDULE_OBJECT.createScheduleDefault("Playlist/" + NOW_PLAYING_SYNC.getNamePlaylist());
                }
                Intent intent = new Intent(NowPlayingInfoScreen.this, ScheduleScreen.class);
                startActivity(intent);
            }
        });

        saveImageButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                startActivity(new Intent(NowPlayingInfoScreen.this, SavePlaylistDialog.class));

            }
        });
        // These disables must come after setOnClickListener, because registering a click listener
        // makes a view clickable again. updateUI turns the buttons on once the remote reports
        // songs, or a playlist that has not been saved.
        saveImageButton.getBackground().setAlpha(DataManager.DISABLE_ALPHA_COLOR);
        saveImageButton.setClickable(false);

        scheduleImageButton.getBackground().setAlpha(DataManager.DISABLE_ALPHA_COLOR);
        scheduleImageButton.setClickable(false);

        // Asks the remote for its full state. The reply arrives as GET_NOWPLAYING_INFO and fills
        // the UI.
        InitActivity.REMOTE_MANAGER.remoteGetNowPlayingInfo();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, the home arrow included, is handled as back, and only then are the
        // DataManager flags set.
        onBackPressed();
        DataManager.backActivity = 2;
        DataManager.isBackNowPlaying = true;
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Uses the slide-right animation when the screen is shown again, in place of the bottom
        // slide used in onCreate.
        overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
    }

    @Override
    protected void onDestroy() {
        // A newer screen may already have registered its own handler.
        if (InitActivity.SYSTEM_MANAGER.getHandlerManager().getNowPlayingHandler() == messageHandler) {
            InitActivity.SYSTEM_MANAGER.getHandlerManager().setNowPlayingHandler(null);
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void updateUI() {
        // No current song: reset the seek bar and time text, drop the old row selection and show
        // the no-song text as the title.
        if (NOW_PLAYING_SYNC.getCurrentIndex() < 0) {
            musicSeekBar.setProgress(0);
            currentTimePlay.setText("00:00");
            resetListMusic();
            songNameTextView.setText(languageManager.getValueKey(R.string.no_song));
            songNameLast = languageManager.getValueKey(R.string.no_song);
        }
        if (NOW_PLAYING_SYNC.getNameSongs().size() > 0 && NOW_PLAYING_SYNC.getCurrentIndex() >= 0) {
            // The first update after opening always sets the name.
            if (previousPosition == -1) {
                songNameTextView.setText(NOW_PLAYING_SYNC.getNameSongs().get(NOW_PLAYING_SYNC.getCurrentIndex()));
                songNameLast = NOW_PLAYING_SYNC.getNameSongs().get(NOW_PLAYING_SYNC.getCurrentIndex());
                previousPosition = NOW_PLAYING_SYNC.getCurrentIndex();
            } else {
                // The title changes only when the current song's name differs from the last one.
                if (!NOW_PLAYING_SYNC.getNameSongs().get(NOW_PLAYING_SYNC.getCurrentIndex()).equals(songNameLast)) {
                    songNameLast = NOW_PLAYING_SYNC.getNameSongs().get(NOW_PLAYING_SYNC.getCurrentIndex());
                    songNameTextView.setText(NOW_PLAYING_SYNC.getNameSongs().get(NOW_PLAYING_SYNC.getCurrentIndex()));
                    previousPosition = NOW_PLAYING_SYNC.getCurrentIndex();
                }
            }
        }
        // Schedule is only switched on here, never off, once any song name is known.
        if (NOW_PLAYING_SYNC.getNameSongs().size() > 0) {
            scheduleImageButton.getBackground().setAlpha(DataManager.ENABLE_ALPHA_COLOR);
            scheduleImageButton.setClickable(true);
        }
        volumeSeekBar.setProgress(NOW_PLAYING_SYNC.getVolume());

        // Play state 0 means paused and 1 means playing. Any other value leaves both the icon and
        // DataManager.isPlayingMusic as they were.
        if (NOW_PLAYING_SYNC.getPlayState() == 0) {
            playPauseButton.setBackgroundResource(R.drawable.button_play_blue);
            DataManager.isPlayingMusic = false;
        } else if (NOW_PLAYING_SYNC.getPlayState() == 1) {
            playPauseButton.setBackgroundResource(R.drawable.icon_pause_music);
            updateListMusic();
            DataManager.isPlayingMusic = true;
        }

        // Resyncs the local shuffle, repeat and speaker toggles with the reported state before the
        // icons are drawn, so the next click starts from the remote's value.
        readZoneState();
        if (NOW_PLAYING_SYNC.getShuffleState() == 0) {
            shuffleImageButton.setBackgroundResource(R.drawable.icon_shuffle_music_blue);
        } else if (NOW_PLAYING_SYNC.getShuffleState() == 1) {
            shuffleImageButton.setBackgroundResource(R.drawable.icon_shuffle_music_hover_blue);
        }

        if (NOW_PLAYING_SYNC.getRepeatState() == DataManager.REPEAT_0) {
            repeatImageButton.setBackgroundResource(R.drawable.icon_repeat_music_blue);
        } else if (NOW_PLAYING_SYNC.getRepeatState() == DataManager.REPEAT_1) {
            repeatImageButton.setBackgroundResource(R.drawable.icon_repeat_1);
        } else if (NOW_PLAYING_SYNC.getRepeatState() == DataManager.REPEAT_A) {
            repeatImageButton.setBackgroundResource(R.drawable.icon_repeat_all);
        }

        // The speaker icon follows the volume: any positive volume shows on, 0 shows off.
        if (NOW_PLAYING_SYNC.getVolume() > 0) {
            speakImageButton.setBackgroundResource(InitActivity.THEME_MANAGER.getUI("volume_speak_on"));
        } else {
            speakImageButton.setBackgroundResource(InitActivity.THEME_MANAGER.getUI("volume_speak_off"));
        }

        // Both times must be integer strings, or parseInt throws. The max is set first so the
        // progress is not clamped to an older, smaller max.
        musicSeekBar.setMax(Integer.parseInt(NOW_PLAYING_SYNC.getTotalTime()));
        musicSeekBar.setProgress(Integer.parseInt(NOW_PLAYING_SYNC.getCurrentTime()));

        if (NOW_PLAYING_SYNC.getNameSongs().size() > 0 && NOW_PLAYING_SYNC.getCurrentIndex() >= 0) {
            // Rebuilds every row from the synced names and marks the current index selected.
            // Example: names A, B, C with index 1 give three rows, with B selected and centred.
            // The index must be below the name count, or get throws.
            musicItemNowPlayings.clear();

            for (int i = 0; i < NOW_PLAYING_SYNC.getNameSongs().size(); i++) {
                musicItemNowPlayings.add(new MusicItemNowPlaying(new MusicItem(NOW_PLAYING_SYNC.getNameSongs().get(i))));
            }

            musicItemNowPlayings.get(NOW_PLAYING_SYNC.getCurrentIndex()).setIsSelected(true);

            indexCurrentPosition = NOW_PLAYING_SYNC.getCurrentIndex();
            updateListMusic();
        } else if (NOW_PLAYING_SYNC.getNameSongs().isEmpty() && musicItemNowPlayingAdapter != null) {
            // With no songs left the list shows none either.
            musicItemNowPlayings.clear();
            musicItemNowPlayingAdapter.notifyDataSetChanged();
        }

        // save-playlist 0 marks a playlist that has not been saved: Save is enabled and Schedule
        // uses the new-playlist path. Any other value disables Save.
        if (NOW_PLAYING_SYNC.getSavePlaylist() == 0) {
            isNewPlaylist = true;
            saveImageButton.getBackground().setAlpha(DataManager.ENABLE_ALPHA_COLOR);
            saveImageButton.setClickable(true);
        } else {
            isNewPlaylist = false;
            saveImageButton.getBackground().setAlpha(DataManager.DISABLE_ALPHA_COLOR);
            saveImageButton.setClickable(false);
        }
        // The DataManager flag picks whether the action bar shows the current song or the playlist
        // name.
        if (DataManager.isControllerMusicNowPlaying) {
            setTitleNameSong();
        } else {
            setTitleNamePlaylist();
        }
    }

    /**
     * Takes shuffle, repeat and the speaker from the zone's state; the buttons change them from there.
     */
    private void readZoneState() {
        isShuffle = NOW_PLAYING_SYNC.getShuffleState() == 1;
        repeatState = NOW_PLAYING_SYNC.getRepeatState();
        isSpeak = NOW_PLAYING_SYNC.getVolume() > 0;
    }

    /**
     * Handles UPDATE_MUSIC_SEEKBAR by moving the bar and rewriting both time labels from the
     * synced strings. The bar's max is left alone because updateUI sets it, and the total time
     * label is written only here.
     */
    public void updateMusicSeekBar() {
        musicSeekBar.setProgress(Integer.parseInt(NOW_PLAYING_SYNC.getCurrentTime()));
        currentTimePlay.setText(ApplicationService.convertDuration(Integer.parseInt(NOW_PLAYING_SYNC.getCurrentTime())));
        totalTimePlay.setText(ApplicationService.convertDuration(Integer.parseInt(NOW_PLAYING_SYNC.getTotalTime())));
    }

    public void setTitle(String title) {
        // The title is wrapped in a white font tag and parsed with Html.fromHtml, so the action
        // bar shows it as styled text.
        getSupportActionBar().setTitle(Html.fromHtml("<font color='" + "#ffffff" + "'>" + title + "</font>"));

    }

    private void setTitleNameSong() {
        // Reads the name from the list rows, not the synced names, so it shows the no-song text
        // until updateUI has filled the rows.
        if (musicItemNowPlayings.size() > 0 && NOW_PLAYING_SYNC.getCurrentIndex() >= 0) {
            setTitle(musicItemNowPlayings.get(NOW_PLAYING_SYNC.getCurrentIndex()).getMusicItem().getName());
        } else {
            setTitle(languageManager.getValueKey(R.string.no_song));
        }
    }

    private void setTitleNamePlaylist() {
        // Falls back to the new-playlist text when there are no rows or no current index, whatever
        // playlist name was synced.
        if (musicItemNowPlayings.size() > 0 && NOW_PLAYING_SYNC.getCurrentIndex() >= 0) {
            setTitle(NOW_PLAYING_SYNC.getNamePlaylist());
        } else {
            setTitle(languageManager.getValueKey(R.string.new_playlist));
        }
    }

    private Handler getMessageHandler() {
        // Built in onCreate on the main thread, so the callback runs there and may touch views.
        // Returning false lets Handler's own handleMessage run after it. Message codes without a
        // case are ignored.
        return new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    // now playing info changed
                    case MessageManager.GET_NOWPLAYING_INFO:
                        updateUI();
                        break;
                    // show song name as title
                    case MessageManager.SET_TITLE_NAME_SONG:
                        setTitleNameSong();
                        break;
                    // show playlist name as title
                    case MessageManager.SET_TITLE_NAME_PLAYLIST:
                        setTitleNamePlaylist();
                        break;
                    // play position changed
                    case MessageManager.UPDATE_MUSIC_SEEKBAR:
                        updateMusicSeekBar();
                        break;
                }
                return false;
            }
        });
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void updateListMusic() {
        // Sets a new adapter on every call rather than notifying the old one. It then scrolls the
        // list so the current row sits about mid-height.
        if (musicItemNowPlayings.size() > 0) {
            musicItemNowPlayingAdapter = new MusicItemNowPlayingAdapter(this, R.layout.music_item_nowplaying, musicItemNowPlayings);
            listSongNowPlaying.setAdapter(musicItemNowPlayingAdapter);
            listSongNowPlaying.setSelectionFromTop(NOW_PLAYING_SYNC.getCurrentIndex(), (listSongNowPlaying.getHeight() - ITEM_HEIGHT) / 2);
        }
    }

    private void resetListMusic() {
        // Clears the old selection mark and takes the synced index, which is negative when
        // updateUI calls this. Later calls then do nothing until updateUI sets a valid index
        // again.
        if (musicItemNowPlayings.size() > 0 && indexCurrentPosition >= 0) {
            musicItemNowPlayings.get(indexCurrentPosition).setIsSelected(false);
            indexCurrentPosition = NOW_PLAYING_SYNC.getCurrentIndex();
            musicItemNowPlayingAdapter = new MusicItemNowPlayingAdapter(this, R.layout.music_item_nowplaying, musicItemNowPlayings);
            listSongNowPlaying.setAdapter(musicItemNowPlayingAdapter);
        }
    }
}
