/*
 * Activity that records microphone audio to a file, shows a live level icon while recording, and
 * after a stop offers play, schedule and rename actions. A click on the record image switches
 * between startRecord and stopRecord on one reused MediaRecorder. While recording, a background
 * AsyncTask polls the recorder's peak amplitude and maps it to one of eleven icons on the UI
 * thread. stopRecord measures the finished file, renames it with a "Record N" prefix and its
 * duration, stores that name in the static RECORD_OBJECT for the schedule action, and queues the
 * file for upload. The isRecording and isPlaying flags coordinate the handlers: playback blocks
 * record clicks, and the task loops while isRecording stays true.
 */
package com.braverex.recorder;

import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.braverex.language.LanguageManager;
import com.braverex.manager.DataManager;
import com.braverex.manager.MessageManager;
import com.braverex.manager.PathManager;
import com.braverex.mzaremote.main.InitActivity;
import com.braverex.mzaremote.main.R;
import com.braverex.recordfile.RecordFileItem;
import com.braverex.schedule.ScheduleScreen;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class RecorderScreen extends AppCompatActivity {

    private ImageView stateRecordImageButton;

    private MediaRecorder mediaRecorder;

    private ImageButton playRecordButton;

    private TextView playTextView;

    private ImageButton scheduleRecordButton;

    private TextView scheduleTextView;

    private ImageButton renameImageButton;

    private TextView renameTextView;

    // Read by the amplitude task's thread as well.
    private volatile boolean isRecording;

    /**
     * Bare file name of the current recording; getRecordPath joins it to
     * PathManager.RECORD_FILE_PATH, so changing it changes which file every later path call points
     * at.
     */
    private String recordName;

    /**
     * Set by the play click and cleared by the player's completion listener; while true, clicks on
     * the record image are ignored.
     */
    private boolean isPlaying;

    /**
     * Null until the first successful start; onDestroy cancels it only when it exists.
     */
    private RecordAmplitude recordAmplitude;

    private Chronometer timeRecorder;
    
    private LanguageManager languageManager;

    /**
     * Static, so the name stored by stopRecord is still readable by the schedule action and by
     * other screens after this activity is gone.
     */
    public static final RecordObject RECORD_OBJECT = new RecordObject();

    // ************************** Override Methods **************************

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.recorder_screen);
        this.overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setHomeButtonEnabled(true);
        
        languageManager = InitActivity.SYSTEM_MANAGER.getLanguageManager();

        stateRecordImageButton = (ImageView) findViewById(R.id.stateRecordImageButton);
        playRecordButton = (ImageButton) findViewById(R.id.playRecordImageButton);
        scheduleRecordButton = (ImageButton) findViewById(R.id.scheduleImageButton);
        renameImageButton = (ImageButton) findViewById(R.id.renameImageButton);
        playTextView = (TextView) findViewById(R.id.playTextView);
        scheduleTextView = (TextView) findViewById(R.id.scheduleTextView);
        renameTextView = (TextView) findViewById(R.id.renameTextView);
        timeRecorder = (Chronometer)findViewById(R.id.timeRecordChronometer);
        
        this.getSupportActionBar().setTitle(Html.fromHtml("<font color='#ffffff'>" + languageManager.getValueKey(R.string.recorder) + "</font>"));

        recordAmplitude = null;

        // Created once per activity and reused across recordings: startRecord configures it, and
        // both stopRecord and a failed start call reset to return it to its initial state.
        mediaRecorder = new MediaRecorder();

        isRecording = false;

        isPlaying = false;

        // Play, schedule and rename controls appear only after a recording has been stopped, so
        // they start hidden.
        playRecordButton.setVisibility(View.GONE);
        scheduleRecordButton.setVisibility(View.GONE);
        playTextView.setVisibility(View.GONE);
        scheduleTextView.setVisibility(View.GONE);

        renameImageButton.setVisibility(View.GONE);
        renameTextView.setVisibility(View.GONE);

        playTextView.setText(languageManager.getValueKey(R.string.listen_record));
        scheduleTextView.setText(languageManager.getValueKey(R.string.schedule_record));
        renameTextView.setText(languageManager.getValueKey(R.string.rename_recored));

        // Nhấn vào bắt đầu ghi âm và dừng ghi âm
        stateRecordImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starting or stopping a recording during playback would change recordName and the
                // file the player is reading, so the click does nothing.
                if (isPlaying) {
                    return;
                }

                // Stopping reveals the post-record controls; isRecording is flipped last, after
                // stopRecord has renamed the file.
                if (isRecording) {
                    stopRecord();
                    playRecordButton.setVisibility(View.VISIBLE);
                    scheduleRecordButton.setVisibility(View.VISIBLE);
                    renameImageButton.setVisibility(View.VISIBLE);

                    playTextView.setVisibility(View.VISIBLE);
                    scheduleTextView.setVisibility(View.VISIBLE);
                    renameTextView.setVisibility(View.VISIBLE);
                    scheduleRecordButton.setEnabled(true);
                    
                    timeRecorder.stop();
                    isRecording = !isRecording;
                } else {

                    // The rename button is not hidden here, only after the recorder actually
                    // starts, so a failed start leaves it as it was.
                    playRecordButton.setVisibility(View.GONE);
                    scheduleRecordButton.setVisibility(View.GONE);
                    playTextView.setVisibility(View.GONE);
                    scheduleTextView.setVisibility(View.GONE);
                    renameTextView.setVisibility(View.GONE);
                    
                    // startRecord runs before isRecording is set to true. The amplitude task is
                    // started after that, so its loop sees the true value. When the recorder
                    // does not start, the screen stays as it is, not recording.
                    if (!startRecord()) {
                        return;
                    }
                    playRecordButton.setVisibility(View.GONE);
                    scheduleRecordButton.setVisibility(View.GONE);
                    renameImageButton.setVisibility(View.GONE);
                    // The chronometer counts from now; it runs only on the UI and has no part in
                    // the duration written into the file name.
                    timeRecorder.setBase(SystemClock.elapsedRealtime());
                    timeRecorder.start();
                    isRecording = !isRecording;
                    // A new task is needed for each recording, because an AsyncTask instance can
                    // be executed only once.
                    recordAmplitude = new RecordAmplitude();
                    recordAmplitude.execute();
                }
            }
        });

        // Nhấn vào phát bản ghi
        playRecordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stop and start go through the shared record player using the path of the file
                // last renamed by stopRecord.
                if (isPlaying) {
                    InitActivity.SYSTEM_MANAGER.getPlayerManager().getRecordMediaPlayer().stopMediaPlayer();

                    playRecordButton.setBackgroundResource(InitActivity.THEME_MANAGER.getUI("icon_play_record"));

                    isPlaying = false;
                } else {

                    InitActivity.SYSTEM_MANAGER.getPlayerManager().getRecordMediaPlayer().startMediaPlayer(getRecordPath());

                    playRecordButton.setBackgroundResource(InitActivity.THEME_MANAGER.getUI("icon_pause_recordfile"));

                    isPlaying = true;
                }
                // The completion listener is attached after each click on the player's current
                // MediaPlayer, so natural end of playback also restores the play icon and clears
                // isPlaying.
                InitActivity.SYSTEM_MANAGER.getPlayerManager().getRecordMediaPlayer().getMediaPlayer().setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        playRecordButton.setBackgroundResource(InitActivity.THEME_MANAGER.getUI("icon_play_record"));
                        isPlaying = false;
                    }
                });
            }
        });

        // Nhấn vào lịch trình cho bản ghi
        scheduleRecordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The schedule is built from the name stopRecord last stored, prefixed with
                // "Record/", and the screen switch is requested through the main handler rather
                // than started here.
                ScheduleScreen.CLIENT_SCHEDULE_OBJECT.createScheduleDefault("Record/" + RECORD_OBJECT.getRecordName());
                ScheduleScreen.CLIENT_SCHEDULE_OBJECT.setName(RECORD_OBJECT.getRecordName());
                InitActivity.DATA_MANAGER.sendMessageMainHandler(MessageManager.SHOW_SCHEDULE_SCREEN);
            }
        });

        // Nhấn vào đổi tên bản ghi
        renameImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Renaming is handled by a dialog shown through the main handler, not in this
                // activity.
                InitActivity.DATA_MANAGER.sendMessageMainHandler(MessageManager.SHOW_SAVE_RECORD_DIALOG);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item, in practice the home arrow, closes the screen; backActivity is set to 1
        // so the next onRestart elsewhere or here uses the right-slide animation.
        this.onBackPressed();
        DataManager.backActivity = 1;
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.finish();
    }

    @Override
    protected void onDestroy() {
        // The amplitude task is stopped and the recorder released, also when the screen closes
        // while recording.
        if (recordAmplitude != null) {
            recordAmplitude.cancel(true);
        }
        mediaRecorder.release();
        super.onDestroy();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // A value of 1 means the user returned with the back arrow, so the reverse slide animation
        // is used.
        if (DataManager.backActivity == 1) {
            this.overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
        }
        // When the save flag is set on return, the post-record controls are hidden, and the flag
        // is cleared so this happens once per save.
        if (DataManager.iSaveRecord) {
            resetRecord();
            DataManager.iSaveRecord = false;
        }
    }

    // ************************** Defined Methods **************************

    public void resetRecord() {
        // Only visibility is reset; recordName and RECORD_OBJECT keep the last recording's name.
        playRecordButton.setVisibility(View.GONE);
        scheduleRecordButton.setVisibility(View.GONE);
        playTextView.setVisibility(View.GONE);
        scheduleTextView.setVisibility(View.GONE);

        renameImageButton.setVisibility(View.GONE);
        renameTextView.setVisibility(View.GONE);
    }

    // Bắt đầu thu âm
    private boolean startRecord() {
        Log.e("startRecord", "startRecord");

        // The START_RECORD message is sent before configuration, so it goes out even when the
        // start then fails.
        InitActivity.DATA_MANAGER.sendMessageMainHandler(MessageManager.START_RECORD);

        // For example a time stamp "yyyyMMdd_HHmmss" plus zone id Z gives "<stamp>-Z.3gpp";
        // stopRecord later strips ".3gpp" from this name and adds a prefix and duration.
        recordName = getCurrentDateTime() + "-" + InitActivity.CLIENT_SETTING.getZoneID() + ".3gpp";

        // Source and audio parameters are set again on every start because reset clears all
        // previous configuration.
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setAudioSamplingRate(44100);
        mediaRecorder.setAudioEncodingBitRate(96000);
        mediaRecorder.setAudioChannels(1);

        try {
            // MediaRecorder requires this order: audio source, then output format, then encoder
            // and output file, then prepare, then start. A step that fails throws IOException or a
            // RuntimeException (IllegalStateException out of order, "start failed" when the
            // microphone cannot be used); the recorder is then reset for the next try and false
            // is returned.
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mediaRecorder.setOutputFile(getRecordPath());
            mediaRecorder.prepare();
            mediaRecorder.start();
            return true;
        } catch (RuntimeException e1) {
            Log.e("startRecord", "RuntimeException");
        } catch (IOException e1) {
            Log.e("startRecord", "IOException");
        }
        // Reached only after a failure; without reset the recorder could stay in a half-configured
        // state and the next setAudioSource would throw.
        mediaRecorder.reset();
        return false;
    }

    // Dừng ghi âm
    private void stopRecord() {
        Log.e("stopRecord", "stopRecord");

        try {
            // stop throws a RuntimeException when no audio was captured yet (stop right after
            // start), and this is caught so that reset still runs. reset returns the recorder to
            // its initial state so it can be reconfigured on the next start.
            mediaRecorder.stop();
        } catch (RuntimeException e1) {
            Log.e("RuntimeException", "stopRecord");
        }

        mediaRecorder.reset();

        // The duration is read after stop and reset, when the file has been finalised; it still
        // uses the old name because recordName has not changed yet.
        String timeRecord = getDurationRecordFile(getRecordPath());

        // The old path must be captured before recordName is rewritten, since getRecordPath reads
        // the field.
        String pathOld = getRecordPath();

        // With recordName "T-Z.3gpp" and a duration of "02_05" this gives "T-Z-02_05.3gpp".
        recordName = recordName.replace(".3gpp", "") + "-" + timeRecord + ".3gpp";
        // With number 3 the final name becomes "Record 3-T-Z-02_05.3gpp".
        recordName = "Record " + numberOfRecordDefault(InitActivity.SYSTEM_MANAGER.getRecordFileManager().getRecordFileItems()) + "-" + recordName;
        RECORD_OBJECT.setRecordName(recordName);

        // Đổi tên bản ghi sau khi biết độ dài cụ thể
        String pathNew = getRecordPath();
        // If the old file does not exist or the rename fails, nothing is reported back; the new
        // name is still stored and its path still queued for upload.
        renameFile(pathOld, pathNew);

        InitActivity.SYSTEM_MANAGER.getThreadManager().addPathUpload(pathNew);
    }

    // Tìm số thứ tự bản ghi âm mặc định
    private int numberOfRecordDefault(ArrayList<RecordFileItem> recordFileItems) {
        // Returns the smallest i from 0 upward for which "Record i" is not an item name, capped at
        // the list size. With names {"Record 0", "Record 1"} it returns 2; with {"Record 1"} it
        // returns 0 at once; an empty list gives 0.
        int i = 0;
        while (i < recordFileItems.size()) {
            int j;
            for (j = 0; j < recordFileItems.size(); j++) {
                if (("Record " + i).equals(recordFileItems.get(j).getNameRecordFile())) {
                    i++;
                    break;
                }
            }
            // The inner loop ran through without a match, so "Record i" is free.
            if (j == recordFileItems.size()) {
                break;
            }
        }
        // The cap is never a used name: reaching i equal to size needs size distinct matches
        // "Record 0" to "Record size-1".
        return i;
    }

    // Tìm độ dài bản ghi
    private String getDurationRecordFile(String path) {
        // Both failures are only logged: a failed read leaves durationMS null, and the retriever
        // is released either way.
        MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
        String  durationMS = null;
        try {
            metaRetriever.setDataSource(path);
            durationMS = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        } catch (RuntimeException e1) {
            Log.e("getDurationRecordFile", "RuntimeException");
        }
        try {
            metaRetriever.release();
        } catch (IOException e1) {
            Log.e("getDurationRecordFile", "IOException");
        }
        // The duration metadata is in milliseconds and is cut to whole seconds, so 125400 ms gives
        // 125 s, which becomes 2 minutes and 5 seconds, returned as "02_05". Minutes are not
        // wrapped into hours, so a 75-minute file gives "75_00". A file that is missing or has no
        // duration gives "00_00".
        long durS = durationMS == null ? 0 : Long.parseLong(durationMS) / 1000;
        long minutes = durS / 60;
        long seconds = durS - minutes*60;

        return (minutes > 9 ? ("" + minutes) : "0" + minutes) + "_" + (seconds > 9 ? ("" + seconds) : "0" + seconds);
    }

    // Đổi tên bản ghi
    private void renameFile(String oldPath, String newPath) {
        // renameTo returns false instead of throwing, so a failed rename leaves the file under its
        // old name without any error.
        File from  = new File(oldPath);
        File to = new File(newPath);

        if (from.exists()) {
            if (from.renameTo(to)) {
                Log.e("renameTo record", "OK");
            }
        }

    }

    // Tạo tên file lấy từ thời gian
    private String getCurrentDateTime() {
        // Locale.ENGLISH keeps the digits ASCII whatever the device language, so the file name
        // stays in the same form on every device.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH);
        return simpleDateFormat.format(Calendar.getInstance().getTime());
    }

    private String getRecordPath() {
        // Valid only after startRecord has set recordName; before that it ends in "null".
        return PathManager.RECORD_FILE_PATH + "/" + recordName;
    }

    private String getHeadRecordName() {
        // Text before the first '-', for example "Record 3" from "Record 3-T-Z-02_05.3gpp".
        String[] nameArray = recordName.split("-");
        return nameArray[0];
    }

    private String getExtendName() {
        String[] nameArray = recordName.split("-");
        // replace removes every occurrence of the head text, not only the leading one, leaving the
        // rest starting with "-".
        return recordName.replace(nameArray[0], "");
    }

    /**
     * Polls the recorder off the UI thread and shows the level as an icon; publishProgress hands
     * each reading to onProgressUpdate on the UI thread.
     */
    private class RecordAmplitude extends AsyncTask<Void, Integer, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            Boolean returnResult = true;
            // isRecording is read once before the loop and again after each poll, so the loop ends
            // within one 150 ms cycle after the stop click flips the flag.
            Boolean flag = isRecording;
            while (flag) {

                try {
                    // onDestroy cancels with interrupt, which ends the loop either here or through
                    // InterruptedException from the sleep.
                    if (isCancelled()) {
                        returnResult = false;
                        break;
                    }
                    Thread.sleep(150);
                    // getMaxAmplitude returns the peak since its previous call, so each value
                    // covers about the last 150 ms.
                    publishProgress(mediaRecorder.getMaxAmplitude());
                } catch (InterruptedException | IllegalStateException e) {
                    // IllegalStateException: the recorder was stopped or released during the sleep.
                    e.printStackTrace();
                    returnResult = false;
                    break;
                }

                // A false result from cancel or an exception is passed to onPostExecute, which
                // AsyncTask calls only when the task was not cancelled.
                flag = isRecording;
            }

            return returnResult;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // The division applies to the decibel value, not the amplitude: a peak of 1000 gives
            // 20*3/32767 ≈ 0.00183, and 32767 gives ≈ 0.00276. A peak of 0 gives negative
            // infinity.
            double dexiben = 20 * Math.log10(values[0]) / 32767;
            Log.e("Main", "dexi--->" + dexiben);
            // Negative infinity and any value up to 0.0015 select the idle icon; from there each
            // band picks the next level icon. For example 0.00183 falls in the third band and
            // 0.00276 in the ninth.
            if (dexiben <= 0.001500) {

                stateRecordImageButton.setImageResource(R.drawable.icon_record_on_blue);
            } else if (0.001500 < dexiben && dexiben <= 0.00165) {

                stateRecordImageButton.setImageResource(R.drawable.icon_record_1_blue);
            } else if (0.00165 < dexiben && dexiben <= 0.00178) {

                stateRecordImageButton.setImageResource(R.drawable.icon_record_2_blue);
            } else if (0.00178 < dexiben && dexiben <= 0.00190) {

                stateRecordImageButton.setImageResource(R.drawable.icon_record_3_blue);
            } else if (0.00190 < dexiben && dexiben <= 0.00205) {

                stateRecordImageButton.setImageResource(R.drawable.icon_record_4_blue);
            } else if (0.00205 < dexiben && dexiben <= 0.00218) {

                stateRecordImageButton.setImageResource(R.drawable.icon_record_5_blue);
            } else if (0.00218 < dexiben && dexiben <= 0.00230) {

                stateRecordImageButton.setImageResource(R.drawable.icon_record_6_blue);
            } else if (0.00230 < dexiben && dexiben <= 0.00245) {

                stateRecordImageButton.setImageResource(R.drawable.icon_record_7_blue);
            } else if (0.00245 < dexiben && dexiben <= 0.00258) {

                stateRecordImageButton.setImageResource(R.drawable.icon_record_8_blue);
            } else if (0.00258 < dexiben && dexiben <= 0.00276) {

                stateRecordImageButton.setImageResource(R.drawable.icon_record_9_blue);
            } else if (0.00276 < dexiben) {

                stateRecordImageButton.setImageResource(R.drawable.icon_record_10_blue);
            }
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // Restores the off icon once polling ends after a stop; a cancelled task skips this
            // method.
            stateRecordImageButton.setImageResource(InitActivity.THEME_MANAGER.getUI("icon_record_off_blue"));
        }
    }
}
