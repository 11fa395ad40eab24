/*
 * Shows the songs that can be uploaded as a selectable list, with a select-all toggle and an
 * upload action. onCreateView binds the views, sets localized labels, shows a progress dialog and
 * starts a background thread that reloads the music list; that thread posts message 1 to
 * InitMessageHandler, which dismisses the dialog and calls updateUI to build the adapter.
 * Selection is kept in three places that must stay in step: each item's selected flag,
 * listSelected, and isSelectAll. The upload controls are enabled only while listSelected is
 * non-empty, and resetUI and the click listeners depend on the adapter that updateUI creates.
 */
package com.braverex.uploadfile;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braverex.language.LanguageManager;
import com.braverex.manager.DataManager;
import com.braverex.mzaremote.main.InitActivity;
import com.braverex.mzaremote.main.R;

import java.util.ArrayList;

/**
 * All songs upload screen
 * 
 */
public class UploadFileScreen extends Fragment {

	private View view;
	private ListView musicUploadListView; // main screen
	private TextView uploadTextView;
	private TextView allTextView;
	private ImageButton uploadImageButton; // up load file
	private ImageButton iconCheckAllUpload; // check all
	private TextView allUploadedTextView; // screen check all uploaded
	private LinearLayout uploadLayout;
	private boolean isSelectAll; // check button all select
	private ArrayList<MusicItemUpload> musicItemUploads;
	/**
	 * Holds the items chosen for upload. Only items not yet uploaded are ever added, and this same
	 * list object is handed to UploadAsyncTask.
	 */
	private ArrayList<MusicItemUpload> listSelected; // others list selected
	private MusicItemUploadAdapter musicItemUploadAdapter;
	private RelativeLayout uploadControlLayout; // screen all control all
												// uploaded

	private LanguageManager languageManager;

	private ProgressDialog progressDialog;
	/**
	 * Created on the UI thread in onCreateView, so messages sent from the loader thread are
	 * handled on the UI thread, where views may be touched.
	 */
	private InitMessageHandler handler;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.upload_file_screen, container, false);

		uploadLayout = (LinearLayout) view.findViewById(R.id.uploadLayout);
		musicUploadListView = (ListView) view
				.findViewById(R.id.musicUploadListView);
		uploadImageButton = (ImageButton) view
				.findViewById(R.id.uploadImageButton);
		iconCheckAllUpload = (ImageButton) view
				.findViewById(R.id.iconCheckAllUpload);
		uploadTextView = (TextView) view.findViewById(R.id.uploadTextView);

		allTextView = (TextView) view.findViewById(R.id.allTextView);

		allUploadedTextView = (TextView) view
				.findViewById(R.id.allUploadedTextView);
		uploadControlLayout = (RelativeLayout) view
				.findViewById(R.id.uploadControlLayout);

		languageManager = InitActivity.SYSTEM_MANAGER.getLanguageManager();
		allTextView.setText(languageManager.getValueKey(R.string.all));
		uploadTextView.setText(languageManager.getValueKey(R.string.upload));
		allUploadedTextView.setText(languageManager
				.getValueKey(R.string.all_song_uploaded));
		// The TextView must be selected for its marquee to scroll, and a repeat limit of -1 makes
		// it scroll without end.
		allUploadedTextView.setSelected(true);
		allUploadedTextView.setMarqueeRepeatLimit(-1);

		isSelectAll = false;
		musicItemUploads = new ArrayList<MusicItemUpload>();
		listSelected = new ArrayList<MusicItemUpload>();

		handler = new InitMessageHandler();
		// Indeterminate dialog that stays up until InitMessageHandler receives message 1.
		progressDialog = ProgressDialog.show(getActivity(), "",
				languageManager.getValueKey(R.string.loading_music), true);

		InitActivity.DATA_MANAGER.setDividerListView(musicUploadListView);

		musicUploadListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// position indexes musicItemUploads directly, which matches the list rows because
				// updateUI builds the adapter over this same list.
				MusicItemUpload musicItemUpload = musicItemUploads.get(position);
				// Clicks on uploaded items are ignored, so those items never enter listSelected.
				if (!musicItemUpload.isUploaded()) { // if music not uploaded
					if (musicItemUpload.isSelected()) {
						musicItemUpload.setSelected(false);
						listSelected.remove(musicItemUpload);
					} else {
						musicItemUpload.setSelected(true);
						listSelected.add(musicItemUpload);
					}
					// With nothing selected the button is dimmed (alpha 64 of 255) and made
					// unclickable. The icon and uploadLayout share the click listener, so their
					// clickable state is what enables upload.
					if (listSelected.size() > 0) {
						uploadImageButton.getBackground().setAlpha(DataManager.ENABLE_ALPHA_COLOR);
						uploadImageButton.setClickable(true);
						uploadLayout.setClickable(true);
					} else {
						uploadImageButton.getBackground().setAlpha(DataManager.DISABLE_ALPHA_COLOR);
						uploadImageButton.setClickable(false);
						uploadLayout.setClickable(false);
					}
					// Select-all is also reached by hand once every item not yet uploaded is
					// chosen. With 10 songs of which 3 are uploaded, the 7th selection switches
					// the icon and sets isSelectAll.
					if (listSelected.size() == (musicItemUploads.size() - InitActivity.SYSTEM_MANAGER
							.getMusicUploadManager().getMusicItemUploaded())) {
						iconCheckAllUpload
								.setBackgroundResource(InitActivity.THEME_MANAGER
										.getUI("icon_upload_all_blue"));
						isSelectAll = true;
					} else {
						iconCheckAllUpload
								.setBackgroundResource(InitActivity.THEME_MANAGER
										.getUI("icon_check_normal_upload_blue"));
						isSelectAll = false;
					}
					musicItemUploadAdapter.notifyDataSetChanged();
				}
			}
		});

		iconCheckAllUpload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// A press while all are selected clears the selection, and any other press selects
				// every item not yet uploaded; item flags are updated afterwards by
				// setSelectedAll.
				if (isSelectAll) {
					iconCheckAllUpload
							.setBackgroundResource(InitActivity.THEME_MANAGER
									.getUI("icon_check_normal_upload_blue"));
					isSelectAll = false;
					uploadImageButton.getBackground().setAlpha(DataManager.DISABLE_ALPHA_COLOR);
					uploadImageButton.setClickable(false);
					uploadLayout.setClickable(false);
					listSelected.clear();
				} else {
					iconCheckAllUpload
							.setBackgroundResource(InitActivity.THEME_MANAGER
									.getUI("icon_upload_all_blue"));
					isSelectAll = true;
					uploadImageButton.getBackground().setAlpha(DataManager.ENABLE_ALPHA_COLOR);
					uploadImageButton.setClickable(true);
					uploadLayout.setClickable(true);
					// The list is rebuilt from scratch rather than appended to, so items picked by
					// hand earlier are not added twice.
					listSelected.clear();
					for (int i = 0; i < musicItemUploads.size(); i++) {
						if (!musicItemUploads.get(i).isUploaded()) {
							listSelected.add(musicItemUploads.get(i));
						}
					}
				}
				// Item flags are made to follow isSelectAll only after listSelected is rebuilt, so
				// the list and the flags agree before the adapter redraws.
				setSelectedAll(isSelectAll);
				musicItemUploadAdapter.notifyDataSetChanged();
			}
		});

		// The layout and the icon share this listener, which is why enabling upload sets clickable
		// on both.
		View.OnClickListener uploadListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UploadAsyncTask uploadAsyncTask = new UploadAsyncTask(
						getActivity(), listSelected);
				uploadAsyncTask.execute();
			}
		};
		uploadLayout.setOnClickListener(uploadListener);
		uploadImageButton.setOnClickListener(uploadListener);

		// Get music list
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				// Runs off the UI thread. The reload must finish before the list is read, and the
				// result replaces musicItemUploads, so the empty list created above holds nothing
				// until then.
				InitActivity.SYSTEM_MANAGER.getMusicUploadManager()
						.reloadMusicList();
				musicItemUploads = InitActivity.SYSTEM_MANAGER
						.getMusicUploadManager().getMusicItemUploads();
				// Code 1 is the only code InitMessageHandler acts on.
				handler.sendEmptyMessage(1);
			}
		});
		thread.start();

		// Upload starts disabled because nothing is selected yet.
		uploadImageButton.getBackground().setAlpha(DataManager.DISABLE_ALPHA_COLOR);
		uploadImageButton.setClickable(false);
		uploadLayout.setClickable(false);
		return view;
	}

	/**
	 * Reset list selected
	 */
	public void resetUI() {
		// Only the icon needs changing back here; item flags are cleared one by one below through
		// listSelected, which holds every selected item.
		if (isSelectAll) {
			iconCheckAllUpload
					.setBackgroundResource(InitActivity.THEME_MANAGER
							.getUI("icon_check_normal_upload_blue"));
		}
		for (int i = 0; i < listSelected.size(); i++) {
			listSelected.get(i).setSelected(false);
		}
		listSelected.clear();
		musicItemUploadAdapter.notifyDataSetChanged();
		uploadImageButton.getBackground().setAlpha(DataManager.DISABLE_ALPHA_COLOR);
		uploadImageButton.setClickable(false);
		uploadLayout.setClickable(false);
		isSelectAll = false;
	}

	/**
	 * Show list
	 */
	public void updateUI() {
		// A new adapter is built on each call, over whatever list the loader thread stored.
		musicItemUploadAdapter = new MusicItemUploadAdapter(getActivity(),
				R.layout.music_item_upload, musicItemUploads);
		musicUploadListView.setAdapter(musicItemUploadAdapter);
		// When nothing is left to upload, the message replaces the whole control bar.
		if (InitActivity.SYSTEM_MANAGER.getMusicUploadManager()
				.checkAllUploaded()) {
			allUploadedTextView.setVisibility(View.VISIBLE);
			uploadControlLayout.setVisibility(View.GONE);
		} else {
			allUploadedTextView.setVisibility(View.GONE);
			uploadControlLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Check select all
	 * 
	 * @param isSelectAll
	 */
	private void setSelectedAll(boolean isSelectAll) {
		// Items already uploaded keep their flag unchanged, matching listSelected, which never
		// contains them.
		for (int i = 0; i < musicItemUploads.size(); i++) {
			if (!musicItemUploads.get(i).isUploaded()) { // music not uploaded
				musicItemUploads.get(i).setSelected(isSelectAll);
			}
		}
	}

	/**
	 * handler init
	 * 
	 * 
	 */
	private class InitMessageHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// update UI
			case 1:
				// Closes the dialog opened in onCreateView, then builds and shows the list.
				progressDialog.dismiss();
				updateUI();
				break;
			}
		}
	}
}
