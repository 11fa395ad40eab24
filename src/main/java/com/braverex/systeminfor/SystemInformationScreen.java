/*
 * Fragment that inflates the system information layout and fills its mzaVersion text view with the
 * language manager's value for the version string resource.
 */
package com.braverex.systeminfor;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braverex.mzaremote.main.InitActivity;
import com.braverex.mzaremote.main.R;

public class SystemInformationScreen extends Fragment {
	
	private TextView mzaVersionTextView;
	public SystemInformationScreen() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.system_infor_screen, container, false);
		mzaVersionTextView = (TextView) rootView.findViewById(R.id.mzaVersion);
		// Reads the shared SYSTEM_MANAGER, so InitActivity must have set it up before this view is
		// created.
		mzaVersionTextView.setText(InitActivity.SYSTEM_MANAGER.getLanguageManager().getValueKey(R.string.version));
		return rootView;
	}
}
