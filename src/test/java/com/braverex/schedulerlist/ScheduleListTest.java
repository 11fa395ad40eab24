package com.braverex.schedulerlist;

import static com.braverex.StandInApp.idle;
import static com.braverex.StandInApp.texts;
import static com.braverex.StandInApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TimePicker;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.braverex.StandInApp;
import com.braverex.manager.DataManager;
import com.braverex.mzaremote.main.InitActivity;
import com.braverex.mzaremote.main.MainActivity;
import com.braverex.mzaremote.main.R;
import com.braverex.schedule.ScheduleScreen;
import com.braverex.syncschedule.ScheduleItemAsync;

import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScheduleListTest {

    /**
     * Set by openList and used by the tests to open rows.
     */
    private MainActivity main;

    @After
    public void tearDown() {
        StandInApp.stop();
    }

    /** The stand-in's saved schedules, one line each. */
    static String schedules() {
        // IOException becomes an AssertionError, so this can be called from waitFor lambdas.
        try {
            return Files.readString(StandInApp.server.workDir().resolve("schedules.txt"));
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Starts the app and opens menu entry 3 once the server's two schedules have arrived. */
    private SwipeMenuListView openList() throws Exception {
        main = StandInApp.start(true);
        // Opening the menu entry before both schedules arrive would build the list without them.
        waitFor(() -> InitActivity.SYSTEM_MANAGER.getScheduleManager().getScheduleItems().size() == 2, 10000);
        ListView menu = (ListView) main.findViewById(R.id.menuListView);
        int pos = DataManager.POSITION_SCHEDULER_LIST;
        menu.performItemClick(menu.getAdapter().getView(pos, null, menu), pos, pos);
        idle();
        return (SwipeMenuListView) main.findViewById(R.id.listSchedule);
    }

    private static ScheduleScreen openRow(MainActivity main, ListView list, int pos) {
        // Uses the laid-out child view, so the row must be visible.
        list.performItemClick(list.getChildAt(pos), pos, pos);
        idle();
        return StandInApp.next(main, ScheduleScreen.class);
    }

    @Test
    public void listSwitchDeleteAndOpen() throws Exception {
        SwipeMenuListView list = openList();
        assertEquals(List.of("Morning", "7:30", "ON"), texts(list.getChildAt(0)));
        assertEquals(List.of("Lobby notice", "18:00", "OFF"), texts(list.getChildAt(1)));

        // Tapping the active layout of row 0 toggles that schedule.
        list.getChildAt(0).findViewById(R.id.activeLayout).performClick();
        // The tapped row shows the new state at once, before the server's answer rebuilds the list.
        assertEquals(List.of("Morning", "7:30", "OFF"), texts(list.getChildAt(0)));
        // The first schedule in the sync service's array, cast to its async type to read its
        // synced active value.
        ScheduleItemAsync synced = (ScheduleItemAsync) InitActivity.SYSTEM_MANAGER.getSystemService()
                .getScheduleService().scheduleItemArray.getAt(0);
        // Waits for both the server's line, whose zones field is followed by active 0, and the
        // synced item's value "0".
        waitFor(() -> schedules().contains("101101,102\t0") && synced.active.getValue().equals("0"), 5000);
        // After the server's answer rebuilds the list, row 0 still shows OFF.
        assertEquals(List.of("Morning", "7:30", "OFF"), texts(list.getChildAt(0)));

        list.smoothOpenMenu(1);
        // Menu item 0 deletes the schedule here; the wait then sees one row left, and the server's
        // file no longer names it.
        list.getMenuItemView(1, 0).performClick();
        waitFor(() -> list.getAdapter().getCount() == 1, 5000);
        assertTrue(!schedules().contains("Lobby notice"));

        ScheduleScreen screen = openRow(main, list, 0);
        assertEquals("Morning", ((EditText) screen.findViewById(R.id.scheduleName)).getText().toString());
        // The editor shows the stored hour 7 from "7:30" and lists three music entries.
        assertEquals(7, (int) ((TimePicker) screen.findViewById(R.id.timeSchedule)).getCurrentHour());
        assertEquals(3, ((ListView) screen.findViewById(R.id.listMusicSchedule)).getAdapter().getCount());
    }

    @Test
    public void editSavedAndListed() throws Exception {
        SwipeMenuListView list = openList();
        ScheduleScreen screen = openRow(main, list, 1);
        ((EditText) screen.findViewById(R.id.scheduleName)).setText("Lobby \"chime\"");
        ((TimePicker) screen.findViewById(R.id.timeSchedule)).setCurrentMinute(45);
        screen.findViewById(R.id.monthlyRadioButton).performClick();
        // Zone 102 was stored; Kitchen (10) stays off although its ID is part of 101101 and 102.
        ListView zones = (ListView) screen.findViewById(R.id.listZoneSchedule);
        // Tapping zone row 0 adds that zone to the stored 102, giving "101101,102" in the saved
        // line.
        zones.performItemClick(zones.getChildAt(0), 0, 0);
        screen.findViewById(R.id.saveSchedule).performClick();
        waitFor(() -> texts(list).contains("Lobby \"chime\""), 5000);
        assertEquals(List.of("Lobby \"chime\"", "18:45", "ON"), texts(list.getChildAt(1)));
        // The expected line keeps the stored id, source record path and date, writes monthly as
        // code 3, leaves the weekdays empty, and keeps the quotes as typed. The active flag
        // follows.
        String saved = "1705400000\tLobby \"chime\"\tRecord/Record 1-20240116_174512-102-00_42.mp3\t18:45\t16-01-2024\t3\t\t101101,102\t";
        assertTrue(schedules(), schedules().contains(saved + "1"));
        // Saving an edit replaces the row rather than adding one.
        assertEquals(2, list.getAdapter().getCount());

        // Switched off, the quoted name reaches the server as the editor sends it.
        list.getChildAt(1).findViewById(R.id.activeLayout).performClick();
        // The same line now ends with active 0.
        waitFor(() -> schedules().contains(saved + "0"), 5000);
    }
}
