package com.braverex.serverfinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.braverex.StandInApp;
import com.braverex.data.AlbumItem;
import com.braverex.manager.DataManager;
import com.braverex.manager.MessageManager;
import com.braverex.mzaremote.main.InitActivity;
import com.braverex.mzaremote.main.MainActivity;
import com.braverex.mzaremote.main.R;
import com.braverex.nowplaying.NowPlayingInfoScreen;
import com.braverex.settingroom.SettingRoomScreen;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The app started against the stand-in server: connection, start-up lists and the room choice. */
@RunWith(RobolectricTestRunner.class)
public class StandInServerTest {

    @After
    public void tearDown() {
        StandInApp.stop();
    }

    @Test
    public void startConnectsAndLoadsTheLists() throws Exception {
        MainActivity main = StandInApp.start(true);
        // The decor view covers the whole window, so texts sees every visible screen part.
        View screen = main.getWindow().getDecorView();
        // 36 arrives once MainActivity listens; it sets the folder flags the poller loads the lists from.
        StandInApp.waitFor(() -> DataManager.isConnectToServer, 5000);
        StandInApp.waitFor(() -> StandInApp.texts(screen).contains("Morning Light.mp3"), 8000);
        // A song row also shows its artist and length.
        assertTrue(StandInApp.texts(screen).containsAll(Arrays.asList("Lan Anh", "03:42")));
        assertEquals(7, ((ListView) main.findViewById(R.id.allSongListView)).getCount());

        main.findViewById(R.id.albumImageButton).performClick();
        // Albums are shown after a plain idle; user playlists below are waited for instead.
        StandInApp.idle();
        assertTrue(StandInApp.texts(screen).containsAll(Arrays.asList("Sunrise", "Blue Hours")));
        main.findViewById(R.id.userPlaylistImageButton).performClick();
        StandInApp.waitFor(() -> StandInApp.texts(screen).containsAll(Arrays.asList("Morning", "Evening Chill")), 8000);

        // Records are the third folder the poller loads.
        StandInApp.waitFor(() -> InitActivity.SYSTEM_MANAGER.getRecordFileManager().getRecordFileItems().size() == 2,
                8000);
        // Opens menu entry 2, the record-file screen, after the two records have loaded.
        clickMenu(main, DataManager.POSITION_RECORD_FILE);
        List<String> texts = StandInApp.texts(screen);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Record 0", "Record 1")));
        // Connected: the start-up timer's 20 s pass without the "disconnected" message.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void choosingARoomConnectsItsZone() throws Exception {
        MainActivity main = StandInApp.start(true);
        StandInApp.waitFor(() -> InitActivity.DEVICE_MANAGER.getZoneItems().size() == 3, 5000);
        clickMenu(main, DataManager.POSITION_SETTING_ROOM);
        SettingRoomScreen rooms = StandInApp.next(main, SettingRoomScreen.class);
        ListView zoneList = rooms.findViewById(R.id.zoneListSetting);
        assertTrue(StandInApp.texts(zoneList).containsAll(Arrays.asList("Phòng 101", "Lobby", "127.0.0.1")));

        // The zone plays an album; the app's copy of its queue is dropped so that only a fresh
        // nowplaying-info can fill it again.
        StandInApp.waitFor(() -> !InitActivity.SYSTEM_MANAGER.getAlbumManager().getAlbumItemList().isEmpty(), 5000);
        AlbumItem album = InitActivity.SYSTEM_MANAGER.getAlbumManager().getAlbumItemList().get(0);
        InitActivity.REMOTE_MANAGER.remotePlayAlbum(album);
        // The album's songs come back in the zone's queue before the test goes on.
        StandInApp.waitFor(() -> NowPlayingInfoScreen.NOW_PLAYING_SYNC.getNameSongs().size() == album.getMusicItemCount(), 5000);
        NowPlayingInfoScreen.NOW_PLAYING_SYNC.getNameSongs().clear();

        // Each row holds two texts, so the index of "Lobby" divided by 2 gives its row.
        int lobby = StandInApp.texts(zoneList).indexOf("Lobby") / 2; // a row shows name and ip
        zoneList.performItemClick(zoneList.getChildAt(lobby), lobby, lobby);
        // Choosing a room finishes the room screen at once.
        assertTrue(rooms.isFinishing());
        assertEquals("127.0.0.1", InitActivity.CLIENT_SETTING.getIpRemote());
        // The queue fills again only from the newly connected zone's info.
        StandInApp.waitFor(() -> NowPlayingInfoScreen.NOW_PLAYING_SYNC.getNameSongs().size() == album.getMusicItemCount(), 5000);
        assertTrue(InitActivity.SYSTEM_MANAGER.getSystemService().getSyncSessionRemote().isConnected());
        assertTrue(DataManager.stateConnectToMZARemote);
        ListView menu = main.findViewById(R.id.menuListView);
        // The menu's first row shows the chosen zone's name.
        assertEquals("Lobby", StandInApp.texts(menu.getAdapter().getView(0, null, menu)).get(0));
        // The choice is also persisted, with zone id 102.
        assertEquals("102", StandInApp.savedSetting().getZoneID());
        assertEquals("Lobby", StandInApp.savedSetting().getZoneName());
    }

    @Test
    public void withoutServerTheAppRunsDisconnected() throws Exception {
        // Started without a server.
        MainActivity main = StandInApp.start(false);
        Handler mainHandler = InitActivity.SYSTEM_MANAGER.getHandlerManager().getMainHandler();
        // The server session keeps retrying and posts 37 on each failure.
        Thread.sleep(1500);
        assertTrue(mainHandler.hasMessages(MessageManager.STATUS_DISCONNECTED_SERVER));
        // After idling, the app stays open and disconnected, the server session keeps running, and
        // no local music is loaded.
        StandInApp.idle();
        assertFalse(DataManager.isConnectToServer);
        assertFalse(main.isFinishing());
        assertTrue(InitActivity.SYSTEM_MANAGER.getSystemService().getSyncSessionServer().isAlive());
        assertTrue(InitActivity.SYSTEM_MANAGER.getMusicManager().getMusicItemHashMapLocal().isEmpty());
        // 20 s after the sessions started, the user is told; started again before that, only the
        // new start's 20 s count.
        shadowOf(main).clearNextStartedActivities();
        // Started again as after the menu's exit, which stops the first start's sessions.
        StandInApp.stop();
        StandInApp.start(false);
        // At 11 s after the restart no toast has appeared; at 21 s exactly one has. So only the
        // second start's 20 s timer counts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertNull(ShadowToast.getLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("Disconnected from the server", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowToast.shownToastCount());
    }

    private static void clickMenu(MainActivity main, int position) {
        ListView menu = main.findViewById(R.id.menuListView);
        // The row view comes from the adapter, so the click works even if the row is not laid out.
        menu.performItemClick(menu.getAdapter().getView(position, null, menu), position, position);
        StandInApp.idle();
    }
}
