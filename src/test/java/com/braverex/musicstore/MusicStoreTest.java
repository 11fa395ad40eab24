package com.braverex.musicstore;

import static com.braverex.StandInApp.idle;
import static com.braverex.StandInApp.texts;
import static com.braverex.StandInApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.braverex.StandInApp;
import com.braverex.mzaremote.main.InitActivity;
import com.braverex.mzaremote.main.MainActivity;
import com.braverex.mzaremote.main.R;
import com.braverex.nowplaying.NowPlayingInfoScreen;
import com.braverex.nowplaying.NowPlayingSync;
import com.braverex.search.SearchScreen;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;

import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Music store and search jobs (all songs, multi-select, delete, albums, user playlists, search) and their rules, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MusicStoreTest {

    /** The zone's state as the app last got it in nowplaying-info. */
    static final NowPlayingSync ZONE = NowPlayingInfoScreen.NOW_PLAYING_SYNC;

    @After
    public void tearDown() {
        StandInApp.stop();
    }

    /** Starts app + stand-in and waits for the music store's song list. */
    static MainActivity startWithSongs() throws Exception {
        MainActivity main = StandInApp.start(true);
        ListView songs = (ListView) main.findViewById(R.id.allSongListView);
        waitFor(() -> songs.getAdapter() != null && songs.getAdapter().getCount() == 7, 20000);
        return main;
    }

    static List<String> names(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // The first text of a row is its name. Rows are built from the adapter, so rows
            // scrolled out of view are listed too.
            out.add(texts(list.getAdapter().getView(i, null, list)).get(0));
        }
        return out;
    }

    static void tap(ListView list, String name) {
        int pos = names(list).indexOf(name);
        assertTrue(name + " in " + names(list), pos >= 0);
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
        idle();
    }

    static void swipeDelete(SwipeMenuListView list, String name) {
        int pos = names(list).indexOf(name);
        assertTrue(name + " in " + names(list), pos >= 0);
        // The swipe menu's views exist only for rows on screen, so the row is scrolled into view
        // before its menu is opened and its first item clicked.
        list.setSelection(pos);
        idle();
        list.smoothOpenMenu(pos);
        list.getMenuItemView(pos, 0).performClick();
        idle();
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /**
     * This casts the content fragment, so it throws when the music store is not the screen shown.
     */
    static List<MusicItemStore> selected(MainActivity main) {
        return ((MusicStoreScreen) main.getFragmentManager().findFragmentById(R.id.contentFrame))
                .getAllSongView().getMusicItemStoreSelected();
    }

    static void waitForQueue(String... songs) {
        // The whole queue must match, in order, not just its start.
        waitFor(() -> ZONE.getNameSongs().equals(List.of(songs)), 10000);
    }

    static String songsFile() throws Exception {
        return Files.readString(StandInApp.server.workDir().resolve("Songs/songs.txt"));
    }

    static String playlistIndex() throws Exception {
        return Files.readString(StandInApp.server.workDir().resolve("UserPlaylist/UserPlaylist.dat"));
    }

    /** Sends a file to the stand-in's upload port, the way another client would. */
    public static void upload(String header, String content) throws Exception {
        try (Socket s = new Socket("127.0.0.1", 8989); OutputStream out = s.getOutputStream()) {
            out.write((header + "\n" + content).getBytes(StandardCharsets.UTF_8));
        }
    }

    @Test
    public void allSongsListedAndTapPlaysOnZone() throws Exception {
        MainActivity main = startWithSongs();
        ListView songs = (ListView) main.findViewById(R.id.allSongListView);
        int pos = names(songs).indexOf("Morning Light.mp3");
        // A row's texts are name, artist and duration as mm:ss.
        assertEquals(List.of("Morning Light.mp3", "Lan Anh", "03:42"), texts(songs.getAdapter().getView(pos, null, songs)));
        tap(songs, "River Song.mp3");
        waitForQueue("River Song.mp3");
        // A single tap makes a one-song queue at index 0, and the zone reports play state 1.
        assertEquals(0, ZONE.getCurrentIndex());
        assertEquals(1, ZONE.getPlayState());
        waitFor(() -> InitActivity.VIEW_MANAGER.getControllerMusic().getNameSong().getText().toString()
                .equals("River Song.mp3"), 5000);

        // A name with a quote and a hash plays too, and the bar and its row show its cover.
        String odd = "Say \"Hi\" #2.mp3";
        // The quote and the hash must survive the upload, the song list and the play request.
        upload("Songs/" + odd, "not really audio");
        waitFor(() -> names(songs).contains(odd), 10000);
        tap(songs, odd);
        waitForQueue(odd);
        ImageView bar = (ImageView) MainActivity.controlMusic.findViewById(R.id.icon_default_control);
        // The row is scrolled into view so that shownRow can find it among the list's children.
        songs.setSelection(names(songs).indexOf(odd));
        waitFor(() -> bar.getDrawable() instanceof GlideDrawable
                && cover(shownRow(songs, odd), R.id.musicIcon) instanceof GlideDrawable, 5000);
    }

    /** The row that the list shows for the name. */
    static View shownRow(ListView list, String name) {
        // Only rows laid out on screen are searched. A name scrolled away fails here.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).get(0).equals(name)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(name + " not shown");
    }

    static Drawable cover(View row, int id) {
        return ((ImageView) row.findViewById(id)).getDrawable();
    }

    @Test
    public void multiSelectPlaysAndAddsToNowPlaying() throws Exception {
        MainActivity main = startWithSongs();
        ListView songs = (ListView) main.findViewById(R.id.allSongListView);
        click(main, R.id.addSelectImageButton);
        tap(songs, "Lanterns.mp3");
        tap(songs, "Paper Boats.mp3");
        click(main, R.id.playMusicSelected);
        // The queue keeps the two picks in tap order.
        waitForQueue("Lanterns.mp3", "Paper Boats.mp3");
        // Play opens the now-playing screen, whose list must show the same two songs.
        NowPlayingInfoScreen nowPlaying = StandInApp.next(main, NowPlayingInfoScreen.class);
        ListView queue = (ListView) nowPlaying.findViewById(R.id.listSongNowPlaying);
        waitFor(() -> queue.getAdapter() != null && queue.getAdapter().getCount() == 2, 5000);
        assertEquals(List.of("Lanterns.mp3", "Paper Boats.mp3"), names(queue));

        // select all, deselect all, select all again, then add the seven to the queue
        click(main, R.id.selectAllText);
        // selectAllText toggles: seven are selected after the first click and none after the
        // second.
        assertEquals(7, selected(main).size());
        click(main, R.id.selectAllText);
        assertEquals(0, selected(main).size());
        click(main, R.id.selectAllText);
        click(main, R.id.addMusic);
        // The 2 queued songs plus the 7 added make 9. Add appends, so the first two keep their
        // places.
        waitFor(() -> ZONE.getNameSongs().size() == 9, 10000);
        assertEquals(List.of("Lanterns.mp3", "Paper Boats.mp3"), ZONE.getNameSongs().subList(0, 2));
        // Add leaves no selection behind: the next Add sends only the song picked after it.
        tap(songs, "River Song.mp3");
        click(main, R.id.addMusic);
        // 9 + 1 = 10, so only River Song was sent, not the seven added before.
        waitFor(() -> ZONE.getNameSongs().size() == 10, 10000);
    }

    @Test
    public void swipeDeletesSongOnServer() throws Exception {
        MainActivity main = startWithSongs();
        SwipeMenuListView songs = (SwipeMenuListView) main.findViewById(R.id.allSongListView);
        // the played last row deleted, a tap on another row plays that one
        String victim = names(songs).get(6);
        tap(songs, victim);
        swipeDelete(songs, victim);
        // The delete shifts rows, and the tap on row 0 must play row 0's song, not one chosen by a
        // stale index.
        tap(songs, names(songs).get(0));
        waitForQueue(names(songs).get(0));
        // The delete happens on the server, then the app reloads. Both the app's song map and
        // songs.txt must lose the name.
        waitFor(() -> !InitActivity.SYSTEM_MANAGER.getMusicManager().getMusicItemHashMapLocal().containsKey(victim), 15000);
        assertFalse(songsFile().contains(victim));
        ListView reloaded = (ListView) main.findViewById(R.id.allSongListView);
        // 7 - 1 = 6 rows after the reload.
        assertEquals(6, reloaded.getAdapter().getCount());
        assertFalse(names(reloaded).contains(victim));
    }

    @Test
    public void albumsListSongsPlayAndDelete() throws Exception {
        MainActivity main = startWithSongs();
        // the last row of Songs plays; the album delete below makes the song list shorter
        ListView all = (ListView) main.findViewById(R.id.allSongListView);
        tap(all, names(all).get(6));
        click(main, R.id.albumImageButton);
        ListView albums = (ListView) main.findViewById(R.id.albumListView);
        assertTrue(texts(albums).toString(), texts(albums).containsAll(List.of("Sunrise", "Blue Hours")));
        tap(albums, "Blue Hours");
        AllSongOfAlbum album = StandInApp.next(main, AllSongOfAlbum.class);
        SwipeMenuListView songs = (SwipeMenuListView) album.findViewById(R.id.allSongListView);
        assertEquals(4, songs.getAdapter().getCount());

        click(album, R.id.playAllMusic);
        // Play all sends the album in list order and then opens the now-playing screen.
        waitForQueue("Slow Tide.mp3", "Night Market.mp3", "Lanterns.mp3", "Last Train Home.mp3");
        assertEquals(NowPlayingInfoScreen.class.getName(),
                shadowOf(album).getNextStartedActivity().getComponent().getClassName());
        // the last row played, the first row deleted: a tap plays the tapped song
        List<String> rows = names(songs);
        tap(songs, rows.get(3));
        waitForQueue(rows.get(3));
        swipeDelete(songs, rows.get(0));
        // 4 - 1 = 3. The row goes at once, before the server answers.
        assertEquals(3, songs.getAdapter().getCount());
        tap(songs, rows.get(1));
        waitForQueue(rows.get(1));
        // The album's count drops to 3 only after the app has reloaded from the server.
        waitFor(() -> InitActivity.SYSTEM_MANAGER.getAlbumManager().getAlbumItemList().stream()
                .anyMatch(a -> a.getListName().equals("Blue Hours") && a.getMusicItemCount() == 3), 15000);
        assertFalse(songsFile().contains(rows.get(0)));

        // the reloaded rows have no played row: a tap plays its song and Select works
        click(main, R.id.allSongImageButton);
        // 7 - 1 = 6 once the album song's delete reaches the song list.
        waitFor(() -> all.getAdapter().getCount() == 6, 10000);
        tap(all, names(all).get(0));
        waitForQueue(names(all).get(0));
        // No assertion follows, so an exception thrown by Select on the reloaded rows is the
        // failure.
        click(main, R.id.addSelectImageButton);
    }

    @Test
    public void userPlaylistsOpenPlayAndDelete() throws Exception {
        MainActivity main = startWithSongs();
        // the records come last, after the playlists are loaded and shown (message 7)
        waitFor(() -> InitActivity.SYSTEM_MANAGER.getRecordFileManager().getRecordItemMapClient().size() == 2, 10000);
        click(main, R.id.userPlaylistImageButton);
        SwipeMenuListView lists = (SwipeMenuListView) main.findViewById(R.id.albumListView);
        assertTrue(texts(lists).toString(), texts(lists).containsAll(List.of("Morning", "Evening Chill")));
        tap(lists, "Morning");
        AllSongOfUserPlaylist playlist = StandInApp.next(main, AllSongOfUserPlaylist.class);
        ListView songs = (ListView) playlist.findViewById(R.id.allSongListView);
        assertEquals(List.of("Morning Light.mp3", "Paper Boats.mp3", "River Song.mp3"), names(songs));
        click(playlist, R.id.playAllMusic);
        waitForQueue("Morning Light.mp3", "Paper Boats.mp3", "River Song.mp3");
        // Play all from a playlist also sends the playlist's name to the zone.
        assertEquals("Morning", ZONE.getNamePlaylist());

        swipeDelete(lists, "Evening Chill");
        // The row is removed at once. The server's delete and reload follow.
        assertEquals(List.of("Morning"), names(lists));
        // the stand-in drops it and tells the app, which loads the playlists again
        waitFor(() -> ShadowLog.getLogsForTag("dowload xml").stream().filter(l -> l.msg.equals("isUpdateUserPlaylist")).count() == 2
                && names(lists).equals(List.of("Morning")), 10000);
        // The server's index file now names only Morning.xml.
        assertEquals("<userplaylist>\n<item name=\"Morning.xml\"/>\n</userplaylist>\n", playlistIndex());
        // the last playlist is kept: nothing is sent and the row stays
        swipeDelete(lists, "Morning");
        assertEquals(List.of("Morning"), names(lists));
        // There is still only one delete request, the one for Evening Chill.
        assertTrue(ShadowLog.getLogsForTag("remoteDeleteFile").size() == 1);

        // the last song played, a row above it deleted: a tap plays the tapped song, and the deleted
        // song leaves the playlist, so Play all starts with the next one
        tap(songs, "River Song.mp3");
        swipeDelete((SwipeMenuListView) songs, "Morning Light.mp3");
        tap(songs, "Paper Boats.mp3");
        waitForQueue("Paper Boats.mp3");
        // There is no idle after the click, so Play all must set the bar's song name at once.
        // Morning Light, deleted above, is no longer first.
        playlist.findViewById(R.id.playAllMusic).performClick();
        assertEquals("Paper Boats.mp3", InitActivity.VIEW_MANAGER.getControllerMusic().getNameSong().getText().toString());
    }

    @Test
    public void searchListsMatchesThenPlaysAndAdds() throws Exception {
        MainActivity main = startWithSongs();
        ((EditText) main.findViewById(R.id.searchEditText)).setText("LA");
        click(main, R.id.searchButton);
        SearchScreen search = StandInApp.next(main, SearchScreen.class);
        ListView results = (ListView) search.findViewById(R.id.allSongListViewResult);
        // The order of results is not fixed, so the names are sorted before comparing.
        assertEquals(List.of("Lanterns.mp3", "Last Train Home.mp3"), names(results).stream().sorted().toList());
        tap(results, "Last Train Home.mp3");
        tap(results, "Lanterns.mp3");
        click(search, R.id.playMusicButtonResult);
        // Tap order, not list order, sets the queue.
        waitForQueue("Last Train Home.mp3", "Lanterns.mp3");
        assertEquals(NowPlayingInfoScreen.class.getName(),
                shadowOf(search).getNextStartedActivity().getComponent().getClassName());
        tap(results, "Lanterns.mp3");
        click(search, R.id.addSongNowPlayingButtonResult);
        // Add appends even a song already queued, so Lanterns appears twice.
        waitForQueue("Last Train Home.mp3", "Lanterns.mp3", "Lanterns.mp3");
    }

    /** Rules: an empty selection sends nothing; a song missing from the server is dropped; a failed fetch is retried. */
    @Test
    public void emptySelectionMissingSongAndFetchRetry() throws Exception {
        MainActivity main = startWithSongs();
        ListView songs = (ListView) main.findViewById(R.id.allSongListView);
        tap(songs, "Slow Tide.mp3");
        waitForQueue("Slow Tide.mp3");
        click(main, R.id.addSelectImageButton);
        click(main, R.id.playMusicSelected);
        // Select mode with nothing picked: Play sends no request, so this tag logs nothing.
        assertTrue(ShadowLog.getLogsForTag("PlayListSongSelected").isEmpty());

        // another client uploads a playlist naming a song the server does not have
        upload("UserPlaylist/Mixed.xml", "<playlist name=\"Mixed\">\n<item name=\"Ghost.mp3\"/>\n<item name=\"Lanterns.mp3\"/>\n</playlist>\n");
        UserPlaylistManager playlists = InitActivity.SYSTEM_MANAGER.getUserPlaylistManager();
        waitFor(() -> playlists.getUserPlaylistByName("Mixed") != null, 10000);
        // Ghost.mp3 is not on the server, so of the 2 names only Lanterns is kept.
        assertEquals(1, playlists.getUserPlaylistByName("Mixed").getMusicItemList().size());
        assertEquals("Lanterns.mp3", playlists.getUserPlaylistByName("Mixed").getMusicItemList().get(0).getName());

        // an empty playlist's row shows no cover, also in a row that showed one before
        upload("UserPlaylist/Empty.xml", "<playlist name=\"Empty\">\n</playlist>\n");
        waitFor(() -> playlists.getUserPlaylistByName("Empty") != null, 10000);
        click(main, R.id.userPlaylistImageButton);
        ListView lists = (ListView) main.findViewById(R.id.albumListView);
        waitFor(() -> names(lists).contains("Empty") && cover(shownRow(lists, "Morning"), R.id.albumIcon) instanceof GlideDrawable, 10000);
        View reused = shownRow(lists, "Morning");
        // A row view that showed Morning's cover is reused for the empty playlist. Its cover must
        // be cleared, not left behind.
        lists.getAdapter().getView(names(lists).indexOf("Empty"), reused, lists);
        assertFalse(cover(reused, R.id.albumIcon) instanceof GlideDrawable);

        // while the song list cannot be fetched (wrong password) the flag stays set, and the next poll loads it
        InitActivity.CLIENT_SETTING.setServerPassword("wrong");
        upload("Songs/New Song.mp3", "not really audio");
        waitFor(() -> !ShadowLog.getLogsForTag("loi xml").isEmpty()
                && InitActivity.SYSTEM_MANAGER.getFolderMessage().isUpdateMusics(), 10000);
        assertFalse(names(songs).contains("New Song.mp3"));
        InitActivity.CLIENT_SETTING.setServerPassword("8888");
        waitFor(() -> names(songs).contains("New Song.mp3"), 10000);
        // 7 + 1 = 8 songs after the retry.
        assertEquals(8, names(songs).size());
    }
}
