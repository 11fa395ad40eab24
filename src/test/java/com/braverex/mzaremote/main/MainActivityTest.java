/*
 * Tests MainActivity with a server started through StandInApp: the side menu's labels and
 * chosen-row marker, the screen each row opens, search from the main field, the exit dialog and
 * the shutdown it triggers, and how the main handler treats messages aimed at screens that are not
 * showing. choose opens the menu and taps a row. marked reads a row's imageVertical visibility.
 * answerExit drives the PopupDialog round trip by hand and delivers its result with receiveResult.
 * tearDown stops the app, the server and the session threads so that late messages cannot reach
 * the next test.
 */
package com.braverex.mzaremote.main;

import static com.braverex.StandInApp.idle;
import static com.braverex.StandInApp.texts;
import static com.braverex.StandInApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.app.Instrumentation;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.braverex.StandInApp;
import com.braverex.applicationsetting.SettingScreen;
import com.braverex.dialog.PopupDialog;
import com.braverex.manager.DataManager;
import com.braverex.manager.SystemService;
import com.braverex.musicstore.AllSongOfAlbum;
import com.braverex.musicstore.MusicStoreScreen;
import com.braverex.recordfile.RecordFileScreen;
import com.braverex.schedulerlist.SchedulerListScreen;
import com.braverex.search.SearchScreen;
import com.braverex.service.MusicControllerService;
import com.braverex.settingroom.SettingRoomScreen;
import com.braverex.soundeffect.SoundEffectScreen;
import com.braverex.systeminfor.SystemInformationScreen;
import com.braverex.uploadfile.UploadFileScreen;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowInstrumentation;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @After
    public void tearDown() {
        StandInApp.stop();
    }

    @Test
    public void startShowsMenuMusicStoreAndControllerBar() throws Exception {
        MainActivity main = StandInApp.start(true);
        main.findViewById(R.id.menuButton).performClick();
        idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.menuPanel).getVisibility());
        // Exactly one label per row in menu order; position 0 is the room entry.
        assertEquals(List.of("Phòng 101", "Music store", "Records", "Schedules", "Upload", "Sound effects",
                "Settings", "System information"), rows(main));
        // The music store row is the chosen one right after start.
        assertTrue(marked(main, DataManager.POSITION_MUSIC_STORE));
        // the store lists the stand-in's songs once they are downloaded
        View frame = main.findViewById(R.id.contentFrame);
        waitFor(() -> texts(frame).contains("Night Market.mp3"), 10000);
        // The bar view held by the view manager is the first child of MainActivity's controller
        // container.
        assertSame(InitActivity.VIEW_MANAGER.getControllerMusic().getView(), MainActivity.controlMusic.getChildAt(0));
        // Nothing has been played yet, so the bar shows only its empty text.
        assertEquals(List.of("No song"), texts(MainActivity.controlMusic));
    }

    @Test
    public void eachMenuEntryOpensItsScreen() throws Exception {
        MainActivity main = StandInApp.start(true);
        Class<?>[] screens = {SettingRoomScreen.class, MusicStoreScreen.class, RecordFileScreen.class,
                SchedulerListScreen.class, UploadFileScreen.class, SoundEffectScreen.class, SettingScreen.class,
                SystemInformationScreen.class};
        // Position 0 is left out of the loop because choosing it starts SettingRoomScreen as an
        // activity, which is checked after the loop. screens[0] only fills that index.
        for (int position = 7; position >= 1; position--) {
            choose(main, position);
            Fragment shown = main.getFragmentManager().findFragmentById(R.id.contentFrame);
            // Both checks together mean the fragment was created and its view inflated.
            assertTrue(screens[position].isInstance(shown) && shown.getView() != null);
            assertEquals(View.GONE, main.findViewById(R.id.menuPanel).getVisibility());
            // Across all eight rows, only the chosen one is marked.
            for (int row = 0; row < 8; row++) {
                assertEquals(row == position, marked(main, row));
            }
        }
        choose(main, DataManager.POSITION_SETTING_ROOM);
        // next fails unless the activity started last is SettingRoomScreen.
        StandInApp.next(main, SettingRoomScreen.class);
        assertEquals(View.GONE, main.findViewById(R.id.menuPanel).getVisibility());
    }

    @Test
    public void keywordFromTheMainScreenOpensSearchWithMatchingSongs() throws Exception {
        MainActivity main = StandInApp.start(true);
        // Waits until all 7 songs are in the store, so the search sees the full list.
        waitFor(() -> InitActivity.SYSTEM_MANAGER.getMusicManager().getMusicItemStore().size() == 7, 10000);
        EditText field = main.findViewById(R.id.searchEditText);
        field.setText("NI");
        // This goes through the keyboard's search action instead of the search button.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        SearchScreen search = StandInApp.next(main, SearchScreen.class);
        ListView results = search.findViewById(R.id.allSongListViewResult);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < results.getAdapter().getCount(); i++) {
            names.add(texts(results.getAdapter().getView(i, null, results)).get(0));
        }
        // The order of the results is not part of the check. "NI" also matches the lowercase "ni"
        // in "Morning Light.mp3", so matching ignores case.
        names.sort(null);
        assertEquals(List.of("Morning Light.mp3", "Night Market.mp3"), names);
    }

    @Test
    public void backAsksAndOkStopsSessionsThreadsAndNotification() throws Exception {
        MainActivity main = StandInApp.start(true);
        // a song played from the store, so the notification has something to show
        ListView songs = main.findViewById(R.id.allSongListView);
        waitFor(() -> songs.getAdapter().getCount() == 7, 10000);
        songs.performItemClick(songs.getAdapter().getView(0, null, songs), 0, 0);
        waitFor(() -> !texts(MainActivity.controlMusic).contains("No song"), 10000);
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(MusicControllerService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(MusicControllerService.class, service).create().startCommand(0, 1);
        Instrumentation instrumentation = ShadowInstrumentation.getInstrumentation();
        // After the activity is stopped, exactly one notification is expected.
        instrumentation.callActivityOnStop(main);
        idle();
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).size());
        // Restart, start and resume bring the activity back to the foreground before Back is
        // pressed.
        instrumentation.callActivityOnRestart(main);
        instrumentation.callActivityOnStart(main);
        instrumentation.callActivityOnResume(main);

        answerExit(main, R.id.cancelButton);
        assertFalse(main.isFinishing());
        // Kept before OK so the three session threads can still be checked after the exit tears
        // the app down.
        SystemService sessions = InitActivity.SYSTEM_MANAGER.getSystemService();
        answerExit(main, R.id.OkButton);
        assertTrue(main.isFinishing());
        assertNull(InitActivity.SYSTEM_MANAGER.getThreadManager());
        // a session waiting on a quiet connection ends when it closes, and none reconnects
        StandInApp.server.stop();
        waitFor(() -> !sessions.getSyncSessionRemote().isAlive() && !sessions.getSyncSessionServer().isAlive()
                && !sessions.getSyncSessionFile().isAlive(), 5000);
        // OK also stopped the service and removed its notification.
        assertEquals(MusicControllerService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void handlerSparesHiddenScreensAndTakesTheBarBackAfterAnAlbum() throws Exception {
        MainActivity main = StandInApp.start(true);
        View frame = main.findViewById(R.id.contentFrame);
        waitFor(() -> texts(frame).contains("Night Market.mp3")
                && !InitActivity.SYSTEM_MANAGER.getAlbumManager().getAlbumItemList().isEmpty(), 10000);
        // messages for screens that are not showing change nothing
        List<String> store = texts(frame);
        // These message codes target screens that are not showing. The store's texts must come out
        // unchanged.
        for (int what : new int[] {1, 14, 19, 24, 25, 46}) {
            InitActivity.DATA_MANAGER.sendMessageMainHandler(what);
        }
        idle();
        assertEquals(store, texts(frame));
        choose(main, DataManager.POSITION_SYSTEM_INFO);
        // With system information showing, this second batch must not replace the fragment.
        for (int what : new int[] {5, 7, 26, 27}) {
            InitActivity.DATA_MANAGER.sendMessageMainHandler(what);
        }
        idle();
        assertTrue(main.getFragmentManager().findFragmentById(R.id.contentFrame) instanceof SystemInformationScreen);

        // 30 opens the album's songs, which take the bar; it comes back when MainActivity resumes
        View bar = InitActivity.VIEW_MANAGER.getControllerMusic().getView();
        DataManager.positionAlbum = 0;
        InitActivity.DATA_MANAGER.sendMessageMainHandler(30);
        AllSongOfAlbum album = StandInApp.next(main, AllSongOfAlbum.class);
        // The shared bar view has been moved into the album screen's control_music container.
        assertSame(album.findViewById(R.id.control_music), bar.getParent());
        album.onBackPressed();
        // MainActivity is resumed by hand, and on resume the bar is moved back into controlMusic.
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(main);
        assertSame(MainActivity.controlMusic, bar.getParent());
    }

    /** Opens the menu and taps a row. */
    private static void choose(MainActivity main, int position) {
        main.findViewById(R.id.menuButton).performClick();
        idle();
        ListView menu = main.findViewById(R.id.menuListView);
        // The position is passed as both position and id, as in the other menu taps.
        menu.performItemClick(menu.getAdapter().getView(position, null, menu), position, position);
        idle();
    }

    /** Back, then a button of the dialog it opened, whose answer goes back to MainActivity. */
    private static void answerExit(MainActivity main, int button) {
        main.onBackPressed();
        // Back starts PopupDialog for a result instead of finishing the activity.
        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(PopupDialog.class.getName(), asked.intent.getComponent().getClassName());
        assertEquals(DataManager.GET_MESSAGE_EXIT_REQUEST, asked.requestCode);
        PopupDialog popup = Robolectric.buildActivity(PopupDialog.class, asked.intent).setup().get();
        assertTrue(texts(popup.getWindow().getDecorView()).contains("Exit application?"));
        popup.findViewById(button).performClick();
        // The result code and intent set by the popup's button are delivered to MainActivity.
        shadowOf(main).receiveResult(asked.intent, shadowOf(popup).getResultCode(), shadowOf(popup).getResultIntent());
        idle();
    }

    /** The label of each menu row as drawn. */
    private static List<String> rows(Activity main) {
        ListView menu = main.findViewById(R.id.menuListView);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            out.addAll(texts(menu.getAdapter().getView(i, null, menu)));
        }
        return out;
    }

    /** Whether a menu row is drawn as the chosen one. */
    private static boolean marked(Activity main, int position) {
        ListView menu = main.findViewById(R.id.menuListView);
        View row = menu.getAdapter().getView(position, null, menu);
        // The row is rebuilt from the adapter with no reused view, so its marker reflects the
        // current chosen position.
        return row.findViewById(R.id.imageVertical).getVisibility() == View.VISIBLE;
    }
}
