/*
 * Builds the settings page where the user picks the interface language (English or Vietnamese) and
 * one of four minimum upload sizes. onCreateView binds the views and fills the two headings
 * through the language manager. It then draws the check icons from the current values in
 * InitActivity.CLIENT_SETTING. Each tap writes the new value back into CLIENT_SETTING and redraws
 * the icons, and a language change also posts a message to the main handler. Both icon helpers
 * resolve icon names through InitActivity.THEME_MANAGER, so the views must be bound before either
 * helper runs.
 */
package com.braverex.applicationsetting;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braverex.language.LanguageManager;
import com.braverex.manager.MessageManager;
import com.braverex.mzaremote.main.InitActivity;
import com.braverex.mzaremote.main.R;

public class SettingScreen extends Fragment {
	private RelativeLayout vietnameseLayout;
	private RelativeLayout englishLayout;
	private RelativeLayout minSize1;

	private RelativeLayout minSize2;
	private RelativeLayout minSize3;
	private RelativeLayout minSize4;
	private ImageView iconCheckEnglish;
	private ImageView iconCheckVietnamese;
	private ImageView iconCheckMin1;
	private ImageView iconCheckMin2;
	private ImageView iconCheckMin3;

	private ImageView iconCheckMin4;
	private LanguageManager languageManager;
	private TextView languageSettingText;
	private TextView uploadSettingText;

	/**
	 * Mirrors which language row is checked. It is set only in changeUILanguage and read by the
	 * two language listeners, so a tap on the language already selected does nothing.
	 */
	private boolean isSelectEnglish;

	/**
	 * Upload sizes are stored and compared as strings, so a stored value must match this text
	 * exactly; for example "1" does not equal "1.0".
	 */
	private final String MIN_SIZE_UPLOAD_1 = "0.5";
	private final String MIN_SIZE_UPLOAD_2 = "1.0";

	private final String MIN_SIZE_UPLOAD_3 = "1.5";
	private final String MIN_SIZE_UPLOAD_4 = "2.0";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.setting_screen, container, false);
		// Language Setting
		vietnameseLayout = (RelativeLayout) v.findViewById(R.id.vietnameseLayout);
		englishLayout = (RelativeLayout) v.findViewById(R.id.englishLayout);
		// Minimum upload size setting
		minSize1 = (RelativeLayout) v.findViewById(R.id.minSize1);
		minSize2 = (RelativeLayout) v.findViewById(R.id.minSize2);
		minSize3 = (RelativeLayout) v.findViewById(R.id.minSize3);

		minSize4 = (RelativeLayout) v.findViewById(R.id.minSize4);
		iconCheckEnglish = (ImageView) v.findViewById(R.id.iconCheckEnglish);
		iconCheckVietnamese = (ImageView) v.findViewById(R.id.iconCheckVietnamese);
		iconCheckMin1 = (ImageView) v.findViewById(R.id.iconCheckMin1);
		iconCheckMin2 = (ImageView) v.findViewById(R.id.iconCheckMin2);

		iconCheckMin3 = (ImageView) v.findViewById(R.id.iconCheckMin3);
		iconCheckMin4 = (ImageView) v.findViewById(R.id.iconCheckMin4);

		languageSettingText = (TextView) v.findViewById(R.id.languageSettingText);
		uploadSettingText = (TextView) v.findViewById(R.id.uploadSettingText);

		// Must be assigned before updateUI runs on the next line, because updateUI reads both
		// heading labels through it.
		languageManager = InitActivity.SYSTEM_MANAGER.getLanguageManager();

		updateUI();

		// Picks the checked row from the stored size. Any value other than the first three falls
		// into the last branch, so an unexpected value such as "3.0" checks the 2.0 row.
		if (InitActivity.CLIENT_SETTING.getMinSizeUpload().equals(MIN_SIZE_UPLOAD_1)) {
			changeUIUploadSetting("icon_check_on_setting_blue", "icon_check_off_setting_blue",
					"icon_check_off_setting_blue", "icon_check_off_setting_blue");
		} else
			if (InitActivity.CLIENT_SETTING.getMinSizeUpload().equals(MIN_SIZE_UPLOAD_2)) {
				changeUIUploadSetting("icon_check_off_setting_blue", "icon_check_on_setting_blue",
						"icon_check_off_setting_blue", "icon_check_off_setting_blue");
			} else
				if (InitActivity.CLIENT_SETTING.getMinSizeUpload().equals(MIN_SIZE_UPLOAD_3)) {
					changeUIUploadSetting("icon_check_off_setting_blue", "icon_check_off_setting_blue",
							"icon_check_on_setting_blue", "icon_check_off_setting_blue");
				} else {
					changeUIUploadSetting("icon_check_off_setting_blue", "icon_check_off_setting_blue",
							"icon_check_off_setting_blue", "icon_check_on_setting_blue");
				}

		// Only the exact key "vi" checks Vietnamese. Every other key, whether "en" or unknown,
		// shows English as selected and sets isSelectEnglish to true.
		if (InitActivity.CLIENT_SETTING.getLanguageKey().equals("vi")) {
			changeUILanguage(false, "icon_check_off_setting_blue", "icon_check_on_setting_blue");

		} else {
			changeUILanguage(true, "icon_check_on_setting_blue", "icon_check_off_setting_blue");
		}

		englishLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				// Guarded so that a repeat tap on English neither resets the key nor sends
				// UPDATE_LANGUAGE_ENGLISH again.
				if (isSelectEnglish == false) {
					changeUILanguage(true, "icon_check_on_setting_blue", "icon_check_off_setting_blue");
					InitActivity.CLIENT_SETTING.setLanguageKey("en");
					// UPDATE_LANGUAGE_ENGLISH follows the switch to "en" and
					// UPDATE_LANGUAGE_VIETNAMESE the switch to "vi"; the key is set first, so
					// whatever handles the message already sees the new language.
					InitActivity.DATA_MANAGER.sendMessageMainHandler(MessageManager.UPDATE_LANGUAGE_ENGLISH);
				}
			}
		});
		vietnameseLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				// Acts only while English is selected, the mirror of the English guard, so repeat
				// taps on Vietnamese send nothing.
				if (isSelectEnglish == true) {
					changeUILanguage(false, "icon_check_off_setting_blue", "icon_check_on_setting_blue");
					InitActivity.CLIENT_SETTING.setLanguageKey("vi");
					InitActivity.DATA_MANAGER.sendMessageMainHandler(MessageManager.UPDATE_LANGUAGE_VIETNAMESE);
				}
			}
		});

		// The size rows have no guard, so tapping the row already checked redraws the same icons
		// and stores the same value again.
		minSize1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				changeUIUploadSetting("icon_check_on_setting_blue", "icon_check_off_setting_blue",
						"icon_check_off_setting_blue", "icon_check_off_setting_blue");
				InitActivity.CLIENT_SETTING.setMinSizeUpload(MIN_SIZE_UPLOAD_1);
			}
		});
		minSize2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				changeUIUploadSetting("icon_check_off_setting_blue", "icon_check_on_setting_blue",
						"icon_check_off_setting_blue", "icon_check_off_setting_blue");
				InitActivity.CLIENT_SETTING.setMinSizeUpload(MIN_SIZE_UPLOAD_2);
			}
		});
		minSize3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				changeUIUploadSetting("icon_check_off_setting_blue", "icon_check_off_setting_blue",
						"icon_check_on_setting_blue", "icon_check_off_setting_blue");
				InitActivity.CLIENT_SETTING.setMinSizeUpload(MIN_SIZE_UPLOAD_3);
			}
		});
		minSize4.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				changeUIUploadSetting("icon_check_off_setting_blue", "icon_check_off_setting_blue",
						"icon_check_off_setting_blue", "icon_check_on_setting_blue");
				InitActivity.CLIENT_SETTING.setMinSizeUpload(MIN_SIZE_UPLOAD_4);
			}
		});
		return v;
	}

	/**
	 * Sets both headings from the strings the language manager returns for the given resource
	 * keys. It relies on languageManager and the text views assigned in onCreateView, so calling
	 * it before that would hit null fields.
	 */
	public void updateUI() {
		languageSettingText.setText(languageManager.getValueKey(R.string.language_setting));
		uploadSettingText.setText(languageManager.getValueKey(R.string.file_size_min));

	}

	/**
	 * Sets isSelectEnglish together with the two icons, so the listeners' guards match what is
	 * drawn. THEME_MANAGER.getUI turns each icon name into the resource id that
	 * setBackgroundResource takes.
	 */
	private void changeUILanguage(final boolean languageEnglish, final String iconEnglish, final String iconVietName) {
		isSelectEnglish = languageEnglish;
		iconCheckEnglish.setBackgroundResource(InitActivity.THEME_MANAGER.getUI(iconEnglish));
		iconCheckVietnamese.setBackgroundResource(InitActivity.THEME_MANAGER.getUI(iconVietName));
	}

	/**
	 * Takes one icon name per size row, in row order. Callers pass the on icon in exactly one
	 * position, for example on/off/off/off for 0.5.
	 */
	private void changeUIUploadSetting(final String iconMinSize1, final String iconMinSize2,
			final String iconMinSize3, final String iconMinSize4) {
		iconCheckMin1.setBackgroundResource(InitActivity.THEME_MANAGER.getUI(iconMinSize1));
		iconCheckMin2.setBackgroundResource(InitActivity.THEME_MANAGER.getUI(iconMinSize2));
		iconCheckMin3.setBackgroundResource(InitActivity.THEME_MANAGER.getUI(iconMinSize3));
		iconCheckMin4.setBackgroundResource(InitActivity.THEME_MANAGER.getUI(iconMinSize4));
	}
}
