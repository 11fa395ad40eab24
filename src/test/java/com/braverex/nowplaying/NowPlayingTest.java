package com.braverex.nowplaying;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;


import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.braverex.StandInApp;
import com.braverex.data.MusicItem;
import com.braverex.manager.DataManager;
import com.braverex.musicstore.MusicStoreTest;
import com.braverex.mzaremote.main.InitActivity;
import com.braverex.mzaremote.main.MainActivity;
import com.braverex.mzaremote.main.R;
import com.braverex.service.MusicControllerService;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NowPlayingTest {

    /**
     * A static sync object owned by NowPlayingInfoScreen; the waits below read play state (1
     * playing, 0 paused), shuffle, repeat, volume and the queue from it rather than from the
     * views.
     */
    private static final NowPlayingSync NP = NowPlayingInfoScreen.NOW_PLAYING_SYNC;
    /**
     * startPlaying queues these three in this order, so MORNING is index 0, PAPER index 1 and
     * RIVER index 2.
     */
    private static final String MORNING = "Morning Light.mp3", PAPER = "Paper Boats.mp3", RIVER = "River Song.mp3";

    @After
    public void tearDown() {
        StandInApp.stop();
    }

    /** Starts the app and plays three songs as a selection, the way the music store does. */
    private static MainActivity startPlaying() throws Exception {
        MainActivity main = StandInApp.start(true);
        // Waits until the library resolves RIVER before looking songs up by name; a lookup that
        // still returned null would put a null item into the selection.
        StandInApp.waitFor(() -> InitActivity.SYSTEM_MANAGER.getMusicManager().getMusicItem(RIVER) != null, 15000);
        ArrayList<MusicItem> songs = new ArrayList<MusicItem>();
        for (String name : new String[]{MORNING, PAPER, RIVER}) {
            songs.add(InitActivity.SYSTEM_MANAGER.getMusicManager().getMusicItem(name));
        }
        // The zone answers asynchronously, so the next wait checks that the sync saw all three
        // names and a playing state of 1.
        InitActivity.REMOTE_MANAGER.remotePlayListSongSelected(songs);
        StandInApp.waitFor(() -> NP.getNameSongs().size() == 3 && NP.getPlayState() == 1, 10000);
        return main;
    }

    private static String barSong() {
        return InitActivity.VIEW_MANAGER.getControllerMusic().getNameSong().getText().toString();
    }

    private static NowPlayingInfoScreen openNowPlaying(MainActivity main) {
        // Tapping the song name on the controller bar starts NowPlayingInfoScreen; StandInApp.next
        // hands back that started activity.
        InitActivity.VIEW_MANAGER.getControllerMusic().getNameSong().performClick();
        return StandInApp.next(main, NowPlayingInfoScreen.class);
    }

    private static void dragEnd(SeekBar bar, int progress) {
        // setProgress alone reports a change not made by the user and never ends a touch, so
        // onStopTrackingTouch is called by hand, as a drag release would.
        bar.setProgress(progress);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The songs the now-playing list shows, the current one (with its playing mark) in brackets. */
    private static String rows(SwipeMenuListView list) {
        StringBuilder b = new StringBuilder();
        // Only rows laid out as children are read, not the adapter's count; with Morning current
        // the result is "[Morning Light.mp3];Paper Boats.mp3;River Song.mp3;".
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // A visible animation image is the row's playing mark.
            boolean marked = row.findViewById(R.id.animationImageView).getVisibility() == View.VISIBLE;
            b.append(marked ? "[" : "").append(text(row, R.id.musicName)).append(marked ? "]" : "").append(';');
        }
        return b.toString();
    }

    /** Starts the notification service MainActivity asked for, then sends MainActivity to the background. */
    private static NotificationManager leaveApp(MainActivity main) {
        // Robolectric records started services instead of running them, so the requested service
        // is taken from the shadow, checked, and then created and started by hand.
        Intent service = shadowOf(main).getNextStartedService();
        assertEquals(MusicControllerService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(MusicControllerService.class, service).create().startCommand(0, 1);
        // Stopping the activity stands in for leaving the app; idle runs posted work before the
        // manager is returned.
        new Instrumentation().callActivityOnStop(main);
        StandInApp.idle();
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void controllerBarPlaysPausesStepsAndOpensNowPlaying() throws Exception {
        MainActivity main = startPlaying();
        // The first child of controlMusic is the controller bar holding the transport buttons.
        View bar = MainActivity.controlMusic.getChildAt(0);
        StandInApp.waitFor(() -> barSong().equals(MORNING), 5000);

        // Next moves MORNING to PAPER and previous goes back; each step is checked on the bar
        // text, which follows the zone.
        bar.findViewById(R.id.nextImageButton).performClick();
        StandInApp.waitFor(() -> barSong().equals(PAPER), 5000);
        bar.findViewById(R.id.previousImageButton).performClick();
        StandInApp.waitFor(() -> barSong().equals(MORNING), 5000);

        // One button toggles: the first tap pauses (state 0, isPlayingMusic false), the second
        // resumes.
        bar.findViewById(R.id.playPauseImageButton).performClick();
        StandInApp.waitFor(() -> NP.getPlayState() == 0 && !DataManager.isPlayingMusic, 5000);
        bar.findViewById(R.id.playPauseImageButton).performClick();
        StandInApp.waitFor(() -> NP.getPlayState() == 1 && DataManager.isPlayingMusic, 5000);

        NowPlayingInfoScreen screen = openNowPlaying(main);
        StandInApp.waitFor(() -> text(screen.getWindow().getDecorView(), R.id.songNameTextView).equals(MORNING), 5000);

        // a song whose name is as long as the shown one becomes current: the title follows
        String evening = "Evening Light.mp3";
        // The upload only needs a file of this name in Songs, not real audio; both Evening
        // Light.mp3 and Morning Light.mp3 are 17 characters long.
        MusicStoreTest.upload("Songs/" + evening, "not really audio");
        StandInApp.waitFor(() -> InitActivity.SYSTEM_MANAGER.getMusicManager().getMusicItem(evening) != null, 10000);
        // Appends the new song, making it the fourth queue entry, index 3.
        InitActivity.REMOTE_MANAGER.remoteAddSongToNowPlaying(
                new ArrayList<MusicItem>(List.of(InitActivity.SYSTEM_MANAGER.getMusicManager().getMusicItem(evening))));
        SwipeMenuListView list = (SwipeMenuListView) screen.findViewById(R.id.listSongNowPlaying);
        StandInApp.waitFor(() -> list.getAdapter().getCount() == 4, 5000);
        // getView builds row 3 fresh because the list may not lay out a fourth child; position and
        // id are both 3.
        list.performItemClick(list.getAdapter().getView(3, null, list), 3, 3);
        StandInApp.waitFor(() -> text(screen.getWindow().getDecorView(), R.id.songNameTextView).equals(evening), 5000);
    }

    @Test
    public void nowPlayingScreenDrivesTheZoneQueue() throws Exception {
        MainActivity main = startPlaying();
        NowPlayingInfoScreen screen = openNowPlaying(main);
        View root = screen.getWindow().getDecorView();
        SwipeMenuListView list = (SwipeMenuListView) screen.findViewById(R.id.listSongNowPlaying);
        // The starting queue as rows formats it, with MORNING current.
        StandInApp.waitFor(() -> rows(list).equals("[" + MORNING + "];" + PAPER + ";" + RIVER + ";"), 5000);

        // The third row makes RIVER current; next from the last song wraps to MORNING, and
        // previous from the first wraps back to RIVER.
        list.performItemClick(list.getChildAt(2), 2, 2);
        StandInApp.waitFor(() -> rows(list).endsWith("[" + RIVER + "];"), 5000);
        root.findViewById(R.id.nextImageButton).performClick();
        StandInApp.waitFor(() -> rows(list).startsWith("[" + MORNING + "]"), 5000);
        root.findViewById(R.id.previousImageButton).performClick();
        StandInApp.waitFor(() -> rows(list).endsWith("[" + RIVER + "];"), 5000);

        // The first tap pauses and is awaited; the second resumes without a wait, so the combined
        // wait below also checks that play came back.
        root.findViewById(R.id.playPauseButton).performClick();
        StandInApp.waitFor(() -> NP.getPlayState() == 0, 5000);
        root.findViewById(R.id.playPauseButton).performClick();
        // One shuffle tap takes it from 0 to 1; two repeat taps reach 2, and one more tap on the
        // reopened screen brings it to 0.
        root.findViewById(R.id.shuffleImageButton).performClick();
        root.findViewById(R.id.repeatImageButton).performClick();
        root.findViewById(R.id.repeatImageButton).performClick();
        StandInApp.waitFor(() -> NP.getPlayState() == 1 && NP.getShuffleState() == 1 && NP.getRepeatState() == 2, 5000);

        SeekBar volume = (SeekBar) screen.findViewById(R.id.volumeSeekBar);
        // Volume is sent on release; the speaker button then mutes, which moves the volume bar to
        // 0.
        dragEnd(volume, 30);
        StandInApp.waitFor(() -> NP.getVolume() == 30, 5000);
        root.findViewById(R.id.speakImageButton).performClick();
        StandInApp.waitFor(() -> volume.getProgress() == 0, 5000);

        // River Song is 02:58; the labels follow the zone's once-a-second duration sync
        dragEnd((SeekBar) screen.findViewById(R.id.musicSeekBar), 100);
        StandInApp.waitFor(() -> text(root, R.id.currentTimePlay).startsWith("01:4")
                && text(root, R.id.totalTimePlay).equals("02:58"), 5000);

        // Opens row 0's swipe menu and taps its first item, deleting MORNING while RIVER stays
        // current.
        list.smoothOpenMenu(0);
        list.getMenuItemView(0, 0).performClick();
        StandInApp.waitFor(() -> rows(list).equals(PAPER + ";[" + RIVER + "];"), 5000);

        // Opened again, shuffle and repeat go on from the zone's state (shuffle on, repeat all), and
        // the speaker brings back the volume from before the mute.
        // Closed, the screen takes its handler out of the manager.
        screen.finish();
        // finish alone does not run the lifecycle under Robolectric, so onDestroy is called
        // directly before the handler check.
        new Instrumentation().callActivityOnDestroy(screen);
        assertNull(InitActivity.SYSTEM_MANAGER.getHandlerManager().getNowPlayingHandler());
        NowPlayingInfoScreen reopened = openNowPlaying(main);
        View again = reopened.getWindow().getDecorView();
        // One tap each: shuffle goes 1 to 0, repeat goes 2 to 0, and the speaker unmutes back to
        // 30.
        again.findViewById(R.id.shuffleImageButton).performClick();
        again.findViewById(R.id.repeatImageButton).performClick();
        again.findViewById(R.id.speakImageButton).performClick();
        StandInApp.waitFor(() -> NP.getShuffleState() == 0 && NP.getRepeatState() == 0 && NP.getVolume() == 30, 5000);

        // deleting the queue's last song empties the list
        SwipeMenuListView queue = (SwipeMenuListView) reopened.findViewById(R.id.listSongNowPlaying);
        StandInApp.waitFor(() -> rows(queue).equals(PAPER + ";[" + RIVER + "];"), 5000);
        // Each pass deletes row 0 and waits for what is left: first PAPER goes, then RIVER; each
        // lambda captures that pass's own value of left.
        for (String left : new String[]{"[" + RIVER + "];", ""}) {
            queue.smoothOpenMenu(0);
            queue.getMenuItemView(0, 0).performClick();
            StandInApp.waitFor(() -> rows(queue).equals(left), 5000);
        }
        // With the queue empty the title falls back to "No song".
        assertEquals("No song", text(again, R.id.songNameTextView));
        // the song added again is current once more, and the bar shows it
        StandInApp.waitFor(() -> barSong().equals("No song"), 5000);
        // Adding RIVER to the empty queue makes it current again.
        InitActivity.REMOTE_MANAGER.remoteAddSongToNowPlaying(
                new ArrayList<MusicItem>(List.of(InitActivity.SYSTEM_MANAGER.getMusicManager().getMusicItem(RIVER))));
        StandInApp.waitFor(() -> barSong().equals(RIVER), 5000);
    }

    @Test
    public void savePlaylistUploadsTheQueueAsUserPlaylist() throws Exception {
        MainActivity main = startPlaying();
        NowPlayingInfoScreen screen = openNowPlaying(main);
        View save = screen.findViewById(R.id.saveImageButton);
        // Clickability gates saving, as the last test shows for a saved playlist, so the tap waits
        // for it.
        StandInApp.waitFor(save::isClickable, 5000);
        save.performClick();
        SavePlaylistDialog dialog = StandInApp.next(screen, SavePlaylistDialog.class);
        EditText name = (EditText) dialog.findViewById(R.id.recordNamEditText);
        // The dialog offers "New playlist" as the default name, which the test replaces.
        assertEquals("New playlist", name.getText().toString());
        name.setText("Road Trip");
        dialog.findViewById(R.id.recordSaveButton).performClick();

        Path uploaded = StandInApp.server.workDir().resolve("UserPlaylist/Road Trip.xml");
        StandInApp.waitFor(() -> InitActivity.SYSTEM_MANAGER.getUserPlaylistManager().getUserPlaylistByName("Road Trip") != null, 15000);
        String xml = new String(Files.readAllBytes(uploaded), "UTF-8");
        // The XML must carry the given name and keep queue order, MORNING before RIVER; on failure
        // the XML itself is the message.
        assertTrue(xml, xml.contains("<playlist name=\"Road Trip\">") && xml.indexOf(MORNING) < xml.indexOf(RIVER));
        // The index file UserPlaylist.dat must list the new playlist's file.
        assertTrue(Files.readString(StandInApp.server.workDir().resolve("UserPlaylist/UserPlaylist.dat")).contains("Road Trip.xml"));

        // The user playlists view in MainActivity must then show the new playlist.
        main.findViewById(R.id.userPlaylistImageButton).performClick();
        StandInApp.waitFor(() -> StandInApp.texts(main.findViewById(R.id.contentMusicStore)).contains("Road Trip"), 5000);
    }

    @Test
    public void notificationShowsTheSongAndItsButtonsDriveTheZone() throws Exception {
        MainActivity main = startPlaying();
        NotificationManager manager = leaveApp(main);
        // Exactly one notification is expected after leaving the app with a song playing.
        StandInApp.waitFor(() -> shadowOf(manager).getAllNotifications().size() == 1, 5000);
        Context context = RuntimeEnvironment.getApplication();
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        // contentView is a RemoteViews; apply inflates it into a real view so its texts can be
        // read and its buttons clicked.
        View shown = notification.contentView.apply(context, null);
        assertEquals(MORNING, text(shown, R.id.songNameTextView));
        assertEquals("Lan Anh", text(shown, R.id.songArtistTextView));

        // shown stays the view inflated from the first notification and its buttons still drive
        // the zone; the song name is checked on a fresh inflation of the updated notification.
        shown.findViewById(R.id.nextIconMusic).performClick();
        StandInApp.waitFor(() -> text(shadowOf(manager).getAllNotifications().get(0).contentView.apply(context, null),
                R.id.songNameTextView).equals(PAPER), 5000);
        shown.findViewById(R.id.previousIconMusic).performClick();
        // Previous from PAPER returns to index 0; the following tap pauses.
        StandInApp.waitFor(() -> NP.getCurrentIndex() == 0, 5000);
        shown.findViewById(R.id.playPauseIconMusic).performClick();
        StandInApp.waitFor(() -> NP.getPlayState() == 0, 5000);
        // each tap on the updated notification opens the app
        for (int tap = 0; tap < 2; tap++) {
            // The notification is fetched again on each pass, and each send must start
            // MainActivity.
            shadowOf(manager).getAllNotifications().get(0).contentIntent.send();
            assertEquals(MainActivity.class.getName(),
                    shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        }

        // The delete icon removes the notification.
        shown.findViewById(R.id.deleteIcon).performClick();
        StandInApp.waitFor(() -> shadowOf(manager).getAllNotifications().isEmpty(), 5000);
    }

    @Test
    public void emptyQueueAndSavedPlaylistRules() throws Exception {
        MainActivity main = StandInApp.start(true);
        // Waits for the connection, an empty bar and the saved user playlist "Morning" before any
        // action.
        StandInApp.waitFor(() -> DataManager.stateConnectToMZARemote && barSong().equals("No song")
                && InitActivity.SYSTEM_MANAGER.getUserPlaylistManager().getUserPlaylistByName("Morning") != null, 15000);
        // no current song: leaving the app shows no notification, and now playing shows no song
        NotificationManager manager = leaveApp(main);
        // With no current song, leaving the app posts no notification.
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
        NowPlayingInfoScreen screen = openNowPlaying(main);
        View root = screen.getWindow().getDecorView();
        StandInApp.waitFor(() -> text(root, R.id.songNameTextView).equals("No song"), 5000);
        // No rows are laid out for the empty queue.
        assertEquals(0, ((SwipeMenuListView) screen.findViewById(R.id.listSongNowPlaying)).getChildCount());

        // a saved user playlist cannot be saved again; a zone update posts no notification that was never shown
        InitActivity.REMOTE_MANAGER.remotePlayUserPlaylist(
                InitActivity.SYSTEM_MANAGER.getUserPlaylistManager().getUserPlaylistByName("Morning"));
        // Playing the user playlist makes MORNING current on both the screen and the bar.
        StandInApp.waitFor(() -> text(root, R.id.songNameTextView).equals(MORNING) && barSong().equals(MORNING), 5000);
        // The sync reports 1 for getSavePlaylist here; in that state the save button is not
        // clickable but the schedule button is.
        assertEquals(1, NP.getSavePlaylist());
        assertFalse(root.findViewById(R.id.saveImageButton).isClickable());
        assertTrue(root.findViewById(R.id.scheduleImageButton).isClickable());
        // The app was already in the background with no notification, and this zone update still
        // posts none.
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
    }
}
