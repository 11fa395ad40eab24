package com.braverex.uploadfile;

import static com.braverex.StandInApp.idle;
import static com.braverex.StandInApp.texts;
import static com.braverex.StandInApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.braverex.StandInApp;
import com.braverex.manager.DataManager;
import com.braverex.mzaremote.main.InitActivity;
import com.braverex.mzaremote.main.MainActivity;
import com.braverex.mzaremote.main.R;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Upload screen (menu entry 4) and the minimum-size setting it reads (menu entry 6). */
@RunWith(RobolectricTestRunner.class)
public class UploadFileScreenTest {

    private static final long MB = 1024 * 1024;
    /** The app scans MusicUploadManager.HOME_PATH; under Robolectric that is this machine's path. */
    private static final File HOME = new File(MusicUploadManager.HOME_PATH);
    /**
     * Every placed file goes into this one subfolder, so tearDown can delete exactly what the
     * tests made without touching the rest of HOME.
     */
    private static final File DIR = new File(HOME, "i8-upload-test");
    /**
     * True only when place() itself created HOME; tearDown then removes HOME as well, and leaves a
     * folder that already existed alone.
     */
    private boolean createdHome;

    @After
    public void tearDown() {
        // The app is stopped first, before the files it may have listed are deleted.
        StandInApp.stop();
        // As the app's exit does: the next start in this JVM then loads the song list again.
        DataManager.isConnectToServer = false;
        // listFiles gives null when DIR was never made (a test that placed nothing), hence the
        // empty-array fallback; DIR.delete succeeds only once DIR is empty.
        File[] files = DIR.listFiles();
        for (File f : files == null ? new File[0] : files) {
            f.delete();
        }
        DIR.delete();
        if (createdHome) {
            HOME.delete();
        }
    }

    /**
     * setLength gives the file exactly this many bytes without writing any content. The size alone
     * decides whether the upload screen lists the file and what size text it shows, e.g. 3 * MB
     * shows as 3.0MB.
     */
    private void place(String name, long bytes) throws Exception {
        if (!HOME.exists()) {
            createdHome = HOME.mkdirs();
        }
        DIR.mkdirs();
        try (RandomAccessFile f = new RandomAccessFile(new File(DIR, name), "rw")) {
            f.setLength(bytes);
        }
    }

    /** Starts the app and waits until it holds the server's song list. */
    private static MainActivity startApp() throws Exception {
        MainActivity main = StandInApp.start(true);
        // Polls for up to 10 seconds until the local song map holds exactly 7 entries;
        // uploadSelectedSongs counts on that number when it checks the store.
        waitFor(() -> InitActivity.SYSTEM_MANAGER.getMusicManager().getMusicItemHashMapLocal().size() == 7, 10000);
        return main;
    }

    private static View open(MainActivity main, int position) {
        ListView menu = (ListView) main.findViewById(R.id.menuListView);
        // Builds a fresh view for the menu row and clicks it with the position as id, then idles
        // so the fragment change has run before contentFrame is read.
        menu.performItemClick(menu.getAdapter().getView(position, null, menu), position, position);
        idle();
        return main.getFragmentManager().findFragmentById(R.id.contentFrame).getView();
    }

    /** Opens the upload screen and returns its rows once the phone's files are loaded. */
    private static ListView openUpload(MainActivity main) {
        ListView list = (ListView) open(main, DataManager.POSITION_UPLOAD_FILE).findViewById(R.id.musicUploadListView);
        // The adapter stays null until the phone's files are loaded, so a non-null adapter is the
        // load signal.
        waitFor(() -> list.getAdapter() != null, 10000);
        return list;
    }

    /** The texts of each row, one string per row. */
    private static List<String> rows(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Joins a row's texts with " | ", giving e.g. "i8 ok.mp3 | 3.0MB - Not uploaded";
            // rowOf and the assertions match on that form.
            out.add(String.join(" | ", texts(list.getAdapter().getView(i, null, list))));
        }
        return out;
    }

    private static int rowOf(ListView list, String name) {
        List<String> rows = rows(list);
        for (int i = 0; i < rows.size(); i++) {
            // Matching the name plus " |" keeps a name from matching a longer one that starts with
            // it.
            if (rows.get(i).startsWith(name + " |")) {
                return i;
            }
        }
        throw new AssertionError(name + " not in " + rows);
    }

    private static void tap(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    /** A finger's tap on the view: it clicks only when the view is clickable. */
    private static void touch(View view) {
        long now = SystemClock.uptimeMillis();
        // Down and up at the same instant, at point (1, 1) inside the view. Unlike performClick,
        // this path honours the clickable flag, which is what the tests check.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
    }

    private static String songsXml() throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8080/MZAStore/Songs/Songs.xml").openConnection();
        // The server asks for basic authentication, so the request carries an Authorization
        // header.
        c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString("admin:8888".getBytes()));
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    @Test
    public void uploadSelectedSongs() throws Exception {
        place("i8 one.mp3", 3 * MB);
        // 5 * MB / 2 is 2621440 bytes, listed as 2.5MB.
        place("i8 two.mp3", 5 * MB / 2);
        MainActivity main = startApp();
        ListView list = openUpload(main);
        // The upload icon does nothing while no song is selected, and uploads once one is.
        Dialog loading = ShadowDialog.getLatestDialog();
        touch(main.findViewById(R.id.uploadImageButton));
        assertSame(loading, ShadowDialog.getLatestDialog());
        tap(list, rowOf(list, "i8 one.mp3"));
        tap(list, rowOf(list, "i8 two.mp3"));
        touch(main.findViewById(R.id.uploadImageButton));
        // After a tap with songs selected, the newest dialog is the upload's progress dialog.
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        waitFor(() -> "Upload completed".equals(shadowOf(dialog).getMessage().toString()), 15000);
        waitFor(() -> rows(list).contains("i8 one.mp3 | 3.0MB - Uploaded")
                && rows(list).contains("i8 two.mp3 | 2.5MB - Uploaded"), 10000);
        // The server's copy must have exactly the placed size.
        assertEquals(3 * MB, Files.size(StandInApp.server.workDir().resolve("Songs/i8 one.mp3")));
        assertTrue(songsXml().contains("name=\"i8 two.mp3\""));
        ListView store = (ListView) open(main, DataManager.POSITION_MUSIC_STORE).findViewById(R.id.allSongListView);
        // 9 is the 7 songs startApp waits for plus the two uploaded here.
        waitFor(() -> store.getAdapter() != null && store.getAdapter().getCount() == 9, 10000);
    }

    @Test
    public void cancelDuringUploadSaysSo() throws Exception {
        place("i8 one.mp3", 3 * MB);
        place("i8 two.mp3", 3 * MB);
        MainActivity main = startApp();
        ListView list = openUpload(main);
        tap(list, rowOf(list, "i8 one.mp3"));
        tap(list, rowOf(list, "i8 two.mp3"));
        // performClick calls the click listener without going through the touch path. The songs
        // are selected first, so the upload starts and the progress dialog appears.
        main.findViewById(R.id.uploadImageButton).performClick();
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        // The progress dialog's neutral button cancels the upload. The outcome shows only as a
        // toast, polled for up to 15 seconds.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        waitFor(() -> "Upload cancel!".equals(ShadowToast.getTextOfLatestToast()), 15000);
    }

    @Test
    public void minimumSizeSettingChangesTheList() throws Exception {
        place("i8 small.mp3", MB);
        MainActivity main = startApp();
        // The setting is chosen first; each openUpload call then opens the screen again and reads
        // its rows under the setting chosen just before.
        open(main, DataManager.POSITION_APPLICATION_SETTING).findViewById(R.id.minSize1).performClick();
        assertTrue(rows(openUpload(main)).contains("i8 small.mp3 | 1.0MB - Not uploaded"));
        open(main, DataManager.POSITION_APPLICATION_SETTING).findViewById(R.id.minSize2).performClick();
        // The same 1 MB file is listed under minSize1 and hidden under minSize2.
        assertFalse(rows(openUpload(main)).toString().contains("i8 small.mp3"));
    }

    @Test
    public void listingRules() throws Exception {
        place("i8 low.mp3", MB);          // below the minimum size (default 2 MB)
        // A file of exactly the minimum is left out, so a file must be strictly larger than the
        // minimum.
        place("i8 edge.mp3", 2 * MB);     // not above the minimum
        place("i8 ok.mp3", 3 * MB);
        // 20 MB itself is excluded, so the upper limit is strict as well.
        place("i8 big.mp3", 20 * MB);     // not below 20 MB
        place("i8 note.txt", 3 * MB);     // not an mp3
        // A name the server already holds stays in the list, marked Uploaded.
        place("Paper Boats.mp3", 4 * MB); // the server already has it
        MainActivity main = startApp();
        ListView list = openUpload(main);
        List<String> rows = rows(list);
        assertTrue(rows.toString(), rows.contains("i8 ok.mp3 | 3.0MB - Not uploaded"));
        // One regex over the joined list rejects all four names at once.
        assertFalse(rows.toString(), rows.toString().matches(".*i8 (low|edge|big|note).*"));

        int uploaded = rowOf(list, "Paper Boats.mp3");
        assertEquals("Paper Boats.mp3 | 4.0MB - Uploaded", rows.get(uploaded));
        View row = list.getAdapter().getView(uploaded, null, list);
        // An uploaded row hides its checkbox rather than removing it.
        assertEquals(View.INVISIBLE, row.findViewById(R.id.selectCheckBox).getVisibility());
        // A tap on an uploaded song selects nothing, so upload stays off; "all" takes only the others.
        tap(list, uploaded);
        // uploadLayout stays unclickable while nothing is selected.
        assertFalse(main.findViewById(R.id.uploadLayout).isClickable());
        // With an uploaded row present, select-all still enables upload, since i8 ok.mp3 can be
        // selected.
        main.findViewById(R.id.iconCheckAllUpload).performClick();
        assertTrue(main.findViewById(R.id.uploadLayout).isClickable());
        View ok = list.getAdapter().getView(rowOf(list, "i8 ok.mp3"), null, list);
        // The selected row's checkbox background must come from the blue checked drawable.
        assertEquals(R.drawable.icon_check_on_setting_blue,
                shadowOf(ok.findViewById(R.id.selectCheckBox).getBackground()).getCreatedFromResId());
        // A fresh view of the uploaded row after select-all still has its checkbox hidden, which
        // shows that select-all skipped it.
        row = list.getAdapter().getView(uploaded, null, list);
        assertEquals(View.INVISIBLE, row.findViewById(R.id.selectCheckBox).getVisibility());
    }
}
