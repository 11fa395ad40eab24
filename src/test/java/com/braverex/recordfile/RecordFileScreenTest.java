package com.braverex.recordfile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.braverex.StandInApp;
import com.braverex.manager.DataManager;
import com.braverex.mzaremote.main.MainActivity;
import com.braverex.mzaremote.main.R;
import com.braverex.nowplaying.NowPlayingInfoScreen;
import com.braverex.recorder.SaveRecordDialog;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RecordFileScreenTest {

    private static final String R0 = "Record 0-20240115_093000-101101-01_05.mp3";
    private static final String R1 = "Record 1-20240116_174512-102-00_42.mp3";

    @After
    public void tearDown() {
        StandInApp.stop();
    }

    /** Opens menu entry 2 and waits until the stand-in's records are listed. */
    static SwipeMenuListView openRecordFiles(MainActivity main, int rows) {
        ListView menu = main.findViewById(R.id.menuListView);
        menu.performItemClick(menu.getAdapter().getView(DataManager.POSITION_RECORD_FILE, null, menu),
                DataManager.POSITION_RECORD_FILE, DataManager.POSITION_RECORD_FILE);
        StandInApp.idle();
        SwipeMenuListView list = main.findViewById(R.id.listRecordFile);
        // Rows arrive only after the server's listing is loaded, so this polls the child count for
        // up to 20 s.
        StandInApp.waitFor(() -> list.getChildCount() == rows, 20000);
        return list;
    }

    @Test
    public void recordFilesArePlayedRenamedAndDeleted() throws Exception {
        MainActivity main = StandInApp.start(true);
        SwipeMenuListView list = openRecordFiles(main, 2);
        List<String> shown = StandInApp.texts(list);
        // texts flattens every row into four texts, so the index of a row's name divided by 4
        // gives its row. For example, "Record 1" at index 4 means row 1. The server's order is not
        // assumed.
        int r1 = shown.indexOf("Record 1") / 4;
        assertEquals(Arrays.asList("Record 1", "17:45 on 16/01/2024", "102", "00:42"), shown.subList(r1 * 4, r1 * 4 + 4));
        assertTrue(shown.containsAll(Arrays.asList("Record 0", "09:30 on 15/01/2024", "101101", "01:05")));

        // Tap: the zone player now plays the record (its queue comes back to the app).
        list.performItemClick(list.getChildAt(r1), r1, r1);
        // Playing is checked through the now-playing queue, which holds the full file name rather
        // than the shown head.
        StandInApp.waitFor(() -> NowPlayingInfoScreen.NOW_PLAYING_SYNC.getNameSongs().contains(R1), 10000);

        // Swipe edit: the dialog offers the head of the name; the server renames the file.
        list.smoothOpenMenu(r1);
        list.getMenuItemView(r1, 0).performClick();
        SaveRecordDialog dialog = StandInApp.next(main, SaveRecordDialog.class);
        EditText name = dialog.findViewById(R.id.recordNamEditText);
        // The rename dialog is prefilled with the name head only, not the whole file name.
        assertEquals("Record 1", name.getText().toString());
        name.setText("Talk");
        dialog.findViewById(R.id.recordSaveButton).performClick();
        StandInApp.waitFor(() -> StandInApp.texts(list).contains("Talk"), 15000);
        Path records = StandInApp.server.workDir().resolve("Records");
        // On the server only the head is replaced; the time, zone and length parts of the name are
        // kept.
        assertTrue(Files.exists(records.resolve(R1.replace("Record 1", "Talk"))));
        assertFalse(StandInApp.texts(list).contains("Record 1"));

        // Swipe delete: gone at once, gone on the server, and the list is rebuilt from its listing.
        int r0 = StandInApp.texts(list).indexOf("Record 0") / 4;
        // Deletion first removes the row locally; the server's new listing then arrives as a new
        // adapter, which is detected by identity against this one.
        ListAdapter before = list.getAdapter();
        list.smoothOpenMenu(r0);
        list.getMenuItemView(r0, 1).performClick();
        StandInApp.idle();
        assertFalse(StandInApp.texts(list).contains("Record 0"));
        StandInApp.waitFor(() -> list.getAdapter() != before, 10000);
        assertFalse(Files.exists(records.resolve(R0)));
        // Only the renamed record remains, with its other three texts unchanged.
        assertEquals(Arrays.asList("Talk", "17:45 on 16/01/2024", "102", "00:42"), StandInApp.texts(list));
    }
}
