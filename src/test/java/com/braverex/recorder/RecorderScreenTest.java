package com.braverex.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.braverex.StandInApp;
import com.braverex.manager.DataManager;
import com.braverex.manager.PathManager;
import com.braverex.mzaremote.main.InitActivity;
import com.braverex.mzaremote.main.MainActivity;
import com.braverex.mzaremote.main.R;
import com.braverex.recordfile.RecordFileScreen;
import com.braverex.schedule.ScheduleScreen;
import com.braverex.util.MyMediaPlayer;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class RecorderScreenTest {

    @After
    public void tearDown() {
        StandInApp.stop();
    }

    /** Menu entry 2, then its record button; the controller lets the test restart the recorder. */
    private static ActivityController<RecorderScreen> openRecorder(MainActivity main, ListView[] list, int rows) {
        // performItemClick needs a row view even when none is laid out, so getView builds one for
        // the record files position.
        ListView menu = main.findViewById(R.id.menuListView);
        menu.performItemClick(menu.getAdapter().getView(DataManager.POSITION_RECORD_FILE, null, menu),
                DataManager.POSITION_RECORD_FILE, DataManager.POSITION_RECORD_FILE);
        StandInApp.idle();
        // list is a one-element array so the caller receives the list view and the lambda below
        // can read it.
        list[0] = main.findViewById(R.id.listRecordFile);
        StandInApp.waitFor(() -> list[0].getChildCount() == rows, 20000);
        main.findViewById(R.id.recordImageButton).performClick();
        // peek waits without consuming the started intent; getNextStartedActivity then takes it.
        StandInApp.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null, 5000);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(RecorderScreen.class.getName(), intent.getComponent().getClassName());
        // setup runs create, start and resume, and visible attaches the window so views can be
        // clicked; the controller is returned for later lifecycle steps.
        return Robolectric.buildActivity(RecorderScreen.class, intent).setup().visible();
    }

    /**
     * Record and stop. The shadow MediaRecorder writes no audio, so the test places the file the
     * recorder names (and the length the shadow retriever reports for it) before stop. Returns the
     * local path of the recording under its final name.
     */
    private static String record(RecorderScreen recorder) throws Exception {
        View state = recorder.findViewById(R.id.stateRecordImageButton);
        state.performClick();
        // mediaRecorder is private; its shadow reports the output path the screen chose.
        Field field = RecorderScreen.class.getDeclaredField("mediaRecorder");
        field.setAccessible(true);
        String path = shadowOf((MediaRecorder) field.get(recorder)).getOutputPath();
        Files.write(Paths.get(path), new byte[] {1, 2, 3});
        // 65400 ms is 65.4 s, which appears as 01_05 in the final name and 01:05 in the list, with
        // the fraction dropped.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "65400");
        // The second press stops; idle runs the work that stop posted before the amplitude task is
        // awaited.
        state.performClick();
        StandInApp.idle();
        awaitAmplitudeTask(recorder);
        // RECORD_OBJECT holds the name set at stop, and the path is built from it under
        // RECORD_FILE_PATH.
        return PathManager.RECORD_FILE_PATH + "/" + RecorderScreen.RECORD_OBJECT.getRecordName();
    }

    /** Waits until the amplitude task has ended, so that it does not outlive the test. */
    private static void awaitAmplitudeTask(RecorderScreen recorder) throws Exception {
        Field field = RecorderScreen.class.getDeclaredField("recordAmplitude");
        field.setAccessible(true);
        // FINISHED is reached after either completion or cancellation, so the wait covers both.
        AsyncTask<?, ?, ?> task = (AsyncTask<?, ?, ?>) field.get(recorder);
        StandInApp.waitFor(() -> task.getStatus() == AsyncTask.Status.FINISHED, 5000);
    }

    @Test
    public void recordStopListenScheduleRename() throws Exception {
        MainActivity main = StandInApp.start(true);
        ListView[] list = new ListView[1];
        // Two rows are listed before any recording.
        ActivityController<RecorderScreen> controller = openRecorder(main, list, 2);
        RecorderScreen recorder = controller.get();

        String local = record(recorder);
        String name = RecorderScreen.RECORD_OBJECT.getRecordName();
        // 2 follows "Record " here; the second test shows the number is the smallest one not
        // taken.
        assertTrue(name, name.matches("Record 2-\\d{8}_\\d{6}-101101-01_05\\.3gpp"));
        assertTrue(Files.exists(Paths.get(local)));
        // Uploaded to Records; the stand-in lists it and the record files screen shows it.
        Path uploaded = StandInApp.server.workDir().resolve("Records").resolve(name);
        StandInApp.waitFor(() -> Files.exists(uploaded), 10000);
        StandInApp.waitFor(() -> StandInApp.texts(list[0]).contains("Record 2"), 10000);
        List<String> shown = StandInApp.texts(list[0]);
        // The length label sits three texts after the name in the list's text order.
        assertEquals("01:05", shown.get(shown.indexOf("Record 2") + 3));

        // Listen: the local file plays, a second tap stops it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(local), new ShadowMediaPlayer.MediaInfo(65400, 0));
        View listen = recorder.findViewById(R.id.playRecordImageButton);
        MyMediaPlayer player = InitActivity.SYSTEM_MANAGER.getPlayerManager().getRecordMediaPlayer();
        listen.performClick();
        // Playback starts once posted work runs; the stop on the second tap takes effect at once.
        StandInApp.idle();
        assertTrue(player.isPlaying());
        listen.performClick();
        assertFalse(player.isPlaying());

        // Schedule: message 20 opens the schedule screen with the record as its music.
        recorder.findViewById(R.id.scheduleImageButton).performClick();
        ScheduleScreen schedule = StandInApp.next(main, ScheduleScreen.class);
        // The schedule's sound path is the record under the Record folder, and the schedule screen
        // shows the file name.
        assertEquals("Record/" + name, ScheduleScreen.CLIENT_SCHEDULE_OBJECT.getSoundPath());
        assertTrue(StandInApp.texts(schedule.getWindow().getDecorView()).contains(name));

        // Rename: message 32 opens the dialog; the server renames the upload, the recorder resets.
        recorder.findViewById(R.id.renameImageButton).performClick();
        SaveRecordDialog dialog = StandInApp.next(main, SaveRecordDialog.class);
        ((EditText) dialog.findViewById(R.id.recordNamEditText)).setText("Memo");
        dialog.findViewById(R.id.recordSaveButton).performClick();
        // Only the "Record 2" prefix changes; stamp, length and extension stay as they were.
        String renamed = name.replace("Record 2-", "Memo-");
        assertEquals(renamed, RecorderScreen.RECORD_OBJECT.getRecordName());
        StandInApp.waitFor(() -> StandInApp.texts(list[0]).contains("Memo"), 10000);
        // The server copy in Records carries the new name.
        assertTrue(Files.exists(uploaded.resolveSibling(renamed)));
        // Cycling the lifecycle through restart shows the reset, with rename and schedule hidden
        // again.
        controller.pause().stop().restart().start().resume();
        assertEquals(View.GONE, recorder.findViewById(R.id.renameImageButton).getVisibility());
        assertEquals(View.GONE, recorder.findViewById(R.id.scheduleImageButton).getVisibility());
    }

    @Test
    public void namesOutsideTheFourPartShapeAndDefaultNumbering() throws Exception {
        MainActivity main = StandInApp.start(true);
        ListView[] list = new ListView[1];
        ActivityController<RecorderScreen> controller = openRecorder(main, list, 2);
        // Names without "-" or with another number of parts are listed with the "null" fallback.
        for (String odd : new String[] {"Voice memo.mp3", "Talk-20240101_1200-101.mp3"}) {
            // Each odd name is written locally and queued for upload so that it appears in the
            // list beside the records.
            Files.write(Paths.get(PathManager.RECORD_FILE_PATH, odd), new byte[] {1});
            InitActivity.SYSTEM_MANAGER.getThreadManager().addPathUpload(PathManager.RECORD_FILE_PATH + "/" + odd);
        }
        // Record 0 goes away, so 0 is the smallest free number again.
        InitActivity.REMOTE_MANAGER.remoteDeleteFile("Record 0-20240115_093000-101101-01_05.mp3",
                RecordFileScreen.PATH_RECORD);
        // The two starting rows plus two odd names, minus the deleted Record 0, leave 3 rows.
        StandInApp.waitFor(() -> list[0].getChildCount() == 3 && !StandInApp.texts(list[0]).contains("Record 0"), 20000);
        // 8 counts every "null" text in the list, all coming from the two odd names.
        assertEquals(8, Collections.frequency(StandInApp.texts(list[0]), "null"));

        // The new recording takes number 0, now the smallest free one.
        record(controller.get());
        assertTrue(RecorderScreen.RECORD_OBJECT.getRecordName().startsWith("Record 0-"));
    }

    /** The platform's recorder when stop comes before any audio was captured. */
    @Implements(MediaRecorder.class)
    public static class NoAudioYet extends ShadowMediaRecorder {
        @Implementation
        protected void stop() {
            throw new RuntimeException("stop failed.");
        }
    }

    /** The platform's recorder when the microphone cannot be used. */
    @Implements(MediaRecorder.class)
    public static class MicrophoneBusy extends ShadowMediaRecorder {
        /**
         * Makes every start throw, as the platform does when the microphone cannot be used.
         */
        @Implementation
        protected void start() {
            throw new RuntimeException("start failed.");
        }
    }

    @Test
    @Config(shadows = NoAudioYet.class)
    public void stopRightAfterStartKeepsARecordWithoutLength() throws Exception {
        // No output file or duration is placed, so the kept record has length 00_00 and is still
        // offered for listening.
        MainActivity main = StandInApp.start(true);
        RecorderScreen recorder = openRecorder(main, new ListView[1], 2).get();
        View state = recorder.findViewById(R.id.stateRecordImageButton);
        // Start succeeds and stop throws straight away.
        state.performClick();
        state.performClick();
        awaitAmplitudeTask(recorder);
        String name = RecorderScreen.RECORD_OBJECT.getRecordName();
        assertTrue(name, name.matches("Record 2-\\d{8}_\\d{6}-101101-00_00\\.3gpp"));
        assertEquals(View.VISIBLE, recorder.findViewById(R.id.playRecordImageButton).getVisibility());
    }

    @Test
    @Config(shadows = MicrophoneBusy.class)
    public void recorderThatDoesNotStartLeavesTheScreenNotRecording() throws Exception {
        MainActivity main = StandInApp.start(true);
        RecorderScreen recorder = openRecorder(main, new ListView[1], 2).get();
        View state = recorder.findViewById(R.id.stateRecordImageButton);
        // start throws on this first press.
        state.performClick();
        // The second press tries to start again; it does not stop a recording that never began.
        state.performClick();
        // The listen button stays hidden, so no record was kept.
        assertEquals(View.GONE, recorder.findViewById(R.id.playRecordImageButton).getVisibility());
    }
}
