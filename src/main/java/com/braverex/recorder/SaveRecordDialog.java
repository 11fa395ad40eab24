package com.braverex.recorder;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.braverex.language.LanguageManager;
import com.braverex.manager.DataManager;
import com.braverex.mzaremote.main.InitActivity;
import com.braverex.mzaremote.main.R;
import com.braverex.recordfile.RecordFileScreen;

/**
 * Dialog-style activity that renames the record held in RecorderScreen.RECORD_OBJECT on the
 * server. Only the head of the name, the part before the first "-" (for example "Record 3"), can
 * be edited; the rest (date, zone, duration and extension) is kept.
 */
public class SaveRecordDialog extends Activity {

    private EditText recordNamEditText;
    private Button recordSaveButton;
    private TextView dialogTitle;
    private LanguageManager languageManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.access_add_dialog);
        recordNamEditText = (EditText) findViewById(R.id.recordNamEditText);
        recordSaveButton = (Button) findViewById(R.id.recordSaveButton);
        dialogTitle = (TextView) findViewById(R.id.dialogTitle);

        languageManager = InitActivity.SYSTEM_MANAGER.getLanguageManager();

        // Read once. The full old name is both the rename source and the source of the kept tail.
        final String oldName = RecorderScreen.RECORD_OBJECT.getRecordName();

        //get language
        dialogTitle.setText(languageManager.getValueKey(R.string.rename_recored));
        recordSaveButton.setText(languageManager.getValueKey(R.string.save_record));
        // show keyboard
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        // The whole head is selected so typing replaces it.
        recordNamEditText.setText(getHeadRecordName(oldName));
        recordNamEditText.setSelection(0, recordNamEditText.getText().length());
        recordSaveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The list splits a record name on "-" into exactly four parts, so a head that is
                // empty or contains "-" is refused and the dialog stays open.
                String head = recordNamEditText.getText().toString().trim();
                if (head.length() == 0 || head.contains("-")) {
                    // The head is selected again so the next typing replaces it.
                    recordNamEditText.setSelection(0, recordNamEditText.getText().length());
                    return;
                }
                // For example, head "Morning" with old name "Record
                // 3-20240101_120000-101101-01_05.3gpp" gives
                // "Morning-20240101_120000-101101-01_05.3gpp".
                String newName = head + getExtendName(oldName);
                // An unchanged name sends no command but is still marked as saved.
                if (!newName.equals(oldName)) {
                    InitActivity.REMOTE_MANAGER.remoteRenameFile(oldName, newName,
                            RecordFileScreen.PATH_RECORD);
                }
                // The local object takes the new name at once, without waiting for the server.
                RecorderScreen.RECORD_OBJECT.setRecordName(newName);
                // RecorderScreen.onRestart reads this flag and hides its record action buttons.
                DataManager.iSaveRecord = true;
                finish();
            }
        });
    }

    /**
     * The part before the first "-", for example "Record 3" from
     * "Record 3-20240101_120000-101101-01_05.3gpp".
     */
    private String getHeadRecordName(String recordName) {
        String[] nameArray = recordName.split("-");
        // A name that starts with "-" has an empty head, and a name without "-" is its own head.
        return nameArray[0];
    }

    /**
     * Everything from the first "-" on, for example "-20240101_120000-101101-01_05.3gpp"; empty
     * when the name has no "-".
     */
    private String getExtendName(String recordName) {
        // The head is always a prefix of the name, so cutting at its length keeps the first "-".
        // For example, 8 characters of "Record 3-…" leave "-…".
        return recordName.substring(getHeadRecordName(recordName).length());
    }
}
