package com.braverex.schedule;

import static com.braverex.StandInApp.idle;
import static com.braverex.StandInApp.texts;
import static com.braverex.StandInApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TimePicker;

import com.braverex.StandInApp;
import com.braverex.manager.DataManager;
import com.braverex.musicstore.AllSongOfUserPlaylist;
import com.braverex.mzaremote.main.InitActivity;
import com.braverex.mzaremote.main.MainActivity;
import com.braverex.mzaremote.main.R;
import com.braverex.nowplaying.NowPlayingInfoScreen;
import com.braverex.recorder.RecorderScreen;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

@RunWith(RobolectricTestRunner.class)
public class ScheduleScreenTest {

    @After
    public void tearDown() {
        StandInApp.stop();
    }

    /**
     * Reads a file from the server's work directory. An IOException becomes an AssertionError, so
     * callers and waitFor lambdas need not handle checked exceptions.
     */
    private static String read(String file) {
        try {
            return Files.readString(StandInApp.server.workDir().resolve(file));
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    private static void click(ListView list, int pos) {
        // The row view comes from the adapter, so the click works even if the row is not laid out.
        // Idling afterwards lets the posted handlers run.
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
        idle();
    }

    private static void menu(MainActivity main, int pos) {
        click((ListView) main.findViewById(R.id.menuListView), pos);
    }

    /** Taps the schedule button of the now-playing screen and returns the editor it opens. */
    private static ScheduleScreen scheduleFrom(NowPlayingInfoScreen np) {
        // The schedule button may not be clickable right after the screen opens, so this waits up
        // to 5 s before tapping.
        waitFor(() -> np.findViewById(R.id.scheduleImageButton).isClickable(), 5000);
        np.findViewById(R.id.scheduleImageButton).performClick();
        return StandInApp.next(np, ScheduleScreen.class);
    }

    /** Types the name, taps the given buttons in order, saves; returns the stand-in's line of that schedule. */
    private static String save(ScheduleScreen screen, String name, int... taps) {
        ((EditText) screen.findViewById(R.id.scheduleName)).setText(name);
        for (int id : taps) {
            screen.findViewById(id).performClick();
        }
        screen.findViewById(R.id.saveSchedule).performClick();
        // The id of the schedule being edited is read from the editor's shared schedule object
        // after the save tap.
        String id = ScheduleScreen.CLIENT_SCHEDULE_OBJECT.getId();
        // Matching the name as well as the id makes the wait ignore an older line with the same
        // id, such as the line before an edit.
        waitFor(() -> read("schedules.txt").contains(id + "\t" + name + "\t"), 5000);
        for (String line : read("schedules.txt").split("\n")) {
            // The trailing tab keeps an id from matching a longer id that starts with it.
            if (line.startsWith(id + "\t")) {
                return line;
            }
        }
        // Reached only if the line is gone between the wait and this read.
        throw new AssertionError();
    }

    @Test
    public void newScheduleFromNowPlayingAndRecorder() throws Exception {
        MainActivity main = StandInApp.start(true);
        ListView songs = (ListView) main.findViewById(R.id.allSongListView);
        waitFor(() -> songs.getAdapter() != null && songs.getAdapter().getCount() == 7, 15000);
        click(songs, 0);
        // Tapping the first song makes the zone play it, and the queue it sends back holds just
        // that file.
        waitFor(() -> NowPlayingInfoScreen.NOW_PLAYING_SYNC.getNameSongs().equals(List.of("Morning Light.mp3")), 5000);
        // Tapping the song name on the music controller opens the now-playing screen.
        InitActivity.VIEW_MANAGER.getControllerMusic().getNameSong().performClick();
        ScheduleScreen screen = scheduleFrom(StandInApp.next(main, NowPlayingInfoScreen.class));
        // The editor's music list holds only the song being played.
        assertEquals(List.of("Morning Light.mp3"), texts(screen.findViewById(R.id.listMusicSchedule)));
        ListView zones = (ListView) screen.findViewById(R.id.listZoneSchedule);
        assertEquals(List.of("Phòng 101", "Lobby", "Kitchen"), texts(zones));
        ((TimePicker) screen.findViewById(R.id.timeSchedule)).setCurrentHour(6);
        ((TimePicker) screen.findViewById(R.id.timeSchedule)).setCurrentMinute(40);
        ((DatePicker) screen.findViewById(R.id.dateSchedule)).updateDate(2030, 11, 24);
        // Row 1 is "Lobby"; its zone id appears as 102 in the saved line.
        click(zones, 1);
        String id = ScheduleScreen.CLIENT_SCHEDULE_OBJECT.getId();
        // Trace: a single song is saved as "Playlist/New playlists" followed by the id, the hour 6
        // stays unpadded, and DatePicker month 11 is written as 12. Weekly is code 2, Monday and
        // Friday become "2,6", zone 102 is listed, and the trailing 1 marks the schedule active.
        assertEquals(id + "\tWake up\tPlaylist/New playlists" + id + "\t6:40\t24-12-2030\t2\t2,6\t102\t1",
                save(screen, "Wake up", R.id.weeklyRadioButton, R.id.mondayTextView, R.id.fridayTextView));

        // The recorder is reached from the record-file screen's record button; the first tap on
        // the state button starts recording.
        menu(main, DataManager.POSITION_RECORD_FILE);
        main.findViewById(R.id.recordImageButton).performClick();
        RecorderScreen recorder = StandInApp.next(main, RecorderScreen.class);
        recorder.findViewById(R.id.stateRecordImageButton).performClick();
        // The recorder field is private, so reflection reads it to get the output path from its
        // Robolectric shadow.
        Field f = RecorderScreen.class.getDeclaredField("mediaRecorder");
        f.setAccessible(true);
        String path = shadowOf((MediaRecorder) f.get(recorder)).getOutputPath();
        // The shadow recorder writes nothing: place the recording and its length.
        Files.write(Paths.get(path), new byte[] {1, 2, 3});
        // Registers a 5000 ms duration for the written file, so reading its metadata gives a
        // length.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");
        // The second tap stops recording; the schedule button then opens the editor with this
        // recording as its music.
        recorder.findViewById(R.id.stateRecordImageButton).performClick();
        recorder.findViewById(R.id.scheduleImageButton).performClick();
        screen = StandInApp.next(main, ScheduleScreen.class);
        String record = RecorderScreen.RECORD_OBJECT.getRecordName();
        assertEquals(List.of(record), texts(screen.findViewById(R.id.listMusicSchedule)));
        click((ListView) screen.findViewById(R.id.listZoneSchedule), 0);
        // A recording's source path is "Record/" plus its name; no repeat button is tapped here.
        assertTrue(save(screen, "Doorbell").contains("\tDoorbell\tRecord/" + record + "\t"));

        menu(main, DataManager.POSITION_SCHEDULER_LIST);
        // The list shows the server's stored schedules along with the two saved above.
        waitFor(() -> texts(main.findViewById(R.id.listSchedule)).contains("Doorbell"), 5000);
        List<String> listed = texts(main.findViewById(R.id.listSchedule));
        assertTrue(listed.toString(), listed.containsAll(List.of("Morning", "Lobby notice", "Wake up", "6:40", "Doorbell")));
    }

    @Test
    public void recurrenceFormatsAndPlaylistRules() throws Exception {
        MainActivity main = StandInApp.start(true);
        main.findViewById(R.id.userPlaylistImageButton).performClick();
        ListView lists = (ListView) main.findViewById(R.id.albumListView);
        // Waits until the user playlist "Morning" is the first row before tapping it.
        waitFor(() -> texts(lists).indexOf("Morning") == 0, 15000);
        click(lists, 0);
        AllSongOfUserPlaylist playlist = StandInApp.next(main, AllSongOfUserPlaylist.class);
        // Play all opens the now-playing screen, which then reports "Morning" as the playing
        // playlist.
        playlist.findViewById(R.id.playAllMusic).performClick();
        NowPlayingInfoScreen np = StandInApp.next(playlist, NowPlayingInfoScreen.class);
        waitFor(() -> "Morning".equals(NowPlayingInfoScreen.NOW_PLAYING_SYNC.getNamePlaylist()), 5000);

        // Whole playlist: the path stays Playlist/Morning. Yearly is 4; hour unpadded, date dd-MM-yyyy.
        ScheduleScreen screen = scheduleFrom(np);
        ((TimePicker) screen.findViewById(R.id.timeSchedule)).setCurrentHour(9);
        ((TimePicker) screen.findViewById(R.id.timeSchedule)).setCurrentMinute(5);
        ((DatePicker) screen.findViewById(R.id.dateSchedule)).updateDate(2030, 2, 7);
        // Trace: yearly is code 4, DatePicker month 2 is written as 03, and the weekdays and zones
        // fields stay empty because none were chosen.
        String line = save(screen, "A", R.id.yearlyRadioButton);
        assertTrue(line, line.endsWith("\tA\tPlaylist/Morning\t9:05\t07-03-2030\t4\t\t\t1"));

        // A deselected song makes playlist <name><id>, uploaded without it. Weekly is 2, days 2 (Mon) .. 8 (Sun).
        screen = scheduleFrom(np);
        // Tapping a song row deselects it; the assertions below find "Paper Boats.mp3" missing
        // from the upload.
        click((ListView) screen.findViewById(R.id.listMusicSchedule), 1);
        String id = ScheduleScreen.CLIENT_SCHEDULE_OBJECT.getId();
        // Wednesday is tapped twice, which clears it. That leaves Tuesday (3) and Sunday (8),
        // saved as "3,8".
        line = save(screen, "B", R.id.weeklyRadioButton, R.id.tuesdayTextView, R.id.wednesdayTextView,
                R.id.sundayTextView, R.id.wednesdayTextView);
        assertTrue(line, line.contains("\tB\tPlaylist/Morning" + id + "\t") && line.contains("\t2\t3,8\t"));
        // The cut-down playlist is uploaded under the playlist name followed by the schedule id.
        Path uploaded = StandInApp.server.workDir().resolve("UserPlaylist/Morning" + id + ".xml");
        waitFor(() -> Files.exists(uploaded), 10000);
        String xml = Files.readString(uploaded);
        assertTrue(xml, xml.contains("Morning Light.mp3") && xml.contains("River Song.mp3"));
        assertFalse(xml, xml.contains("Paper Boats.mp3"));

        // Daily is 1 and a past date moves to today (23:59 has not passed yet); switching weekly to
        // monthly gives 3; a repeat tapped twice gives 0.
        screen = scheduleFrom(np);
        ((TimePicker) screen.findViewById(R.id.timeSchedule)).setCurrentHour(23);
        ((TimePicker) screen.findViewById(R.id.timeSchedule)).setCurrentMinute(59);
        ((DatePicker) screen.findViewById(R.id.dateSchedule)).updateDate(2020, 0, 1);
        // Today's date, formatted the way the saved line writes dates.
        String today = new SimpleDateFormat("dd-MM-yyyy").format(new Date());
        assertTrue(save(screen, "C", R.id.dailyRadioButton).contains("\t23:59\t" + today + "\t1\t"));
        // Choosing monthly after weekly replaces the repeat, giving code 3.
        assertTrue(save(scheduleFrom(np), "D", R.id.weeklyRadioButton, R.id.monthlyRadioButton).contains("\t3\t"));
        // Tapping the same repeat button twice clears the repeat, giving code 0.
        assertTrue(save(scheduleFrom(np), "E", R.id.dailyRadioButton, R.id.dailyRadioButton).contains("\t0\t"));
    }

    /** The editor's "now": noon on the last day of January 2027. */
    @Implements(ClientScheduleObject.class)
    public static class LastDayOfJanuary {
        /**
         * Robolectric calls these in place of the real methods, fixing the editor's current date
         * and time.
         */
        @Implementation
        protected String getDateCurrent() {
            return "31-01-2027";
        }

        @Implementation
        protected String getTimeCurrent() {
            return "12:00";
        }
    }

    /** A daily schedule saved after its time on a month's last day is sent for the 1st of the next month. */
    @Test
    @Config(instrumentedPackages = "com.braverex.schedule", shadows = LastDayOfJanuary.class)
    public void dailyAfterItsTimeOnTheLastDayMovesToTheNextMonth() throws Exception {
        MainActivity main = StandInApp.start(true);
        menu(main, DataManager.POSITION_SCHEDULER_LIST);
        ListView list = (ListView) main.findViewById(R.id.listSchedule);
        // Waits for the server's two schedules before opening row 1.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2, 10000);
        click(list, 1);
        ScheduleScreen screen = StandInApp.next(main, ScheduleScreen.class);
        ((TimePicker) screen.findViewById(R.id.timeSchedule)).setCurrentHour(8);
        ((TimePicker) screen.findViewById(R.id.timeSchedule)).setCurrentMinute(0);
        ((DatePicker) screen.findViewById(R.id.dateSchedule)).updateDate(2027, 0, 31);
        // No repeat button is tapped, so the stored repeat is kept; the line shows code 1.
        String line = save(screen, "Lobby bell");
        // 8:00 is before the stubbed 12:00, so the date moves one day ahead and rolls into the
        // next month, from 31-01 to 01-02.
        assertTrue(line, line.contains("\t8:00\t01-02-2027\t1\t"));
    }
}
