/*
 * Activity shown as a confirmation dialog. It reads a request code under SHOW_POPUP and a message
 * under MESSAGE_POPUP from the launching intent's extras, and fills the title and text for the
 * exit request. It finishes with RESULT_OK or RESULT_CANCELED depending on the button pressed. A
 * touch outside the window's hit rectangle also finishes it.
 */
package com.braverex.dialog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.braverex.manager.DataManager;
import com.braverex.mzaremote.main.R;

public class PopupDialog extends Activity {
	private Button cancelButton;
	private Button OkButton;
	private TextView contentDialog;
	private TextView titleDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.popup_dialog);
		cancelButton = (Button) findViewById(R.id.cancelButton);
		OkButton = (Button) findViewById(R.id.OkButton);
		contentDialog = (TextView) findViewById(R.id.contentDialog);
		titleDialog = (TextView) findViewById(R.id.titleDialog);
		cancelButton.setText(getString(R.string.cancel));
		OkButton.setText(getString(R.string.ok));
		OkButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent returnIntent = new Intent();
				setResult(RESULT_OK, returnIntent);
				finish();
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent returnIntent = new Intent();
				setResult(RESULT_CANCELED, returnIntent);
				finish();
			}
		});
		// getExtras returns null when the intent carries no extras, so the caller must always
		// supply them or the next line throws.
		Bundle bundle = this.getIntent().getExtras();
		int request = bundle.getInt("SHOW_POPUP");
		processRequest(bundle, request);

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Touch coordinates are compared with the decor view's hit rectangle. A touch outside it
		// finishes the activity without setting a result, so the caller receives the default
		// RESULT_CANCELED.
		Rect dialogBounds = new Rect();
		getWindow().getDecorView().getHitRect(dialogBounds);
		if (!dialogBounds.contains((int) ev.getX(), (int) ev.getY())) {
			this.finish();
		}
		return super.dispatchTouchEvent(ev);
	}

	private void processRequest(Bundle bundle, int request) {
		String content = "";
		OkButton.setText(getString(R.string.ok));
		content = bundle.getString("MESSAGE_POPUP");
		switch (request) {
		// EXIT_APP_PROCESS is the exit confirmation; any other request leaves the title and
		// message as set by the layout.
		case DataManager.EXIT_APP_PROCESS:
			titleDialog.setText(getString(R.string.exit_app));
			contentDialog.setText(content);
			break;
		}
	}
}
