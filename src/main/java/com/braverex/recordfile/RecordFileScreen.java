/*
 * Fragment that shows the client's record files in a swipe-menu list. onCreateView inflates the
 * layout, loads items through updateUI and shows either the list or a loading text, depending on
 * whether there are items. Tapping a row asks the remote manager to play that record. Swipe option
 * 0 stores the file's raw name for renaming and opens SaveRecordDialog, and option 1 asks for a
 * remote delete and then drops the row locally. The record button opens RecorderScreen, and
 * updateUI can be called again to rebuild the list and adapter from the manager.
 */
package com.braverex.recordfile;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.braverex.language.LanguageManager;
import com.braverex.mzaremote.main.InitActivity;
import com.braverex.mzaremote.main.R;
import com.braverex.recorder.RecorderScreen;
import com.braverex.recorder.SaveRecordDialog;

import java.util.ArrayList;

public class RecordFileScreen extends Fragment {

	private SwipeMenuListView listRecordFile;
	private TextView loadDataText;
	private RecordFileItemAdapter recordFileItemAdapter;
	private ArrayList<RecordFileItem> recordFileItems;
	private ImageButton recordImageButton;
	private LanguageManager languageManager;
	/**
	 * Directory sent with each remote delete request.
	 */
	public static final String PATH_RECORD = "C:\\AppServ\\www\\MZAStore\\Records";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.record_file_screen, container,
				false);

		this.listRecordFile = (SwipeMenuListView) view
				.findViewById(R.id.listRecordFile);
		this.loadDataText = (TextView) view.findViewById(R.id.loadDataText);
		this.recordImageButton = (ImageButton) view
				.findViewById(R.id.recordImageButton);

		// Only holds until updateUI, just below, replaces it with the manager's list.
		this.recordFileItems = new ArrayList<RecordFileItem>();
		
		languageManager = InitActivity.SYSTEM_MANAGER.getLanguageManager();

		this.loadDataText.setText(languageManager
				.getValueKey(R.string.load_record_file));

		// Update UI
		updateUI();

		// Custom ListView
		InitActivity.DATA_MANAGER.setDividerListView(listRecordFile);

		// Runs after updateUI, so the count is that of the loaded items, and it overrides the
		// visibility updateUI set.
		if (recordFileItems.size() > 0) {
			this.listRecordFile.setVisibility(View.VISIBLE);
			this.loadDataText.setVisibility(View.GONE);
		} else {
			this.listRecordFile.setVisibility(View.GONE);
			this.loadDataText.setVisibility(View.VISIBLE);
		}

		// When an item is clicked, play that record on the remote side.
		this.listRecordFile
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View itemView,
							int position, long id) {
						// position indexes recordFileItems, the list the adapter shows, so the
						// tapped row and the item match.
						InitActivity.REMOTE_MANAGER
								.remotePlayRecord(recordFileItems.get(position));
					}
				});

		// Set Menu Item
		this.listRecordFile
				.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

					@Override
					public boolean onMenuItemClick(int position,
							SwipeMenu menu, int index) {
						switch (index) {
						case 0:

							// Rename
							RecorderScreen.RECORD_OBJECT
									.setRecordName(recordFileItems
											.get(position).getNameRecordFileOld());
							startActivity(new Intent(getActivity(),
									SaveRecordDialog.class));
							break;

						case 1:
							// Delete item ListView

							InitActivity.REMOTE_MANAGER
									.remoteDeleteFile(recordFileItems.get(
											position).getNameRecordFileOld(),
											PATH_RECORD);
							// Only the shown list loses the row; the manager's client map still
							// holds the file until a later check removes it.
							recordFileItems.remove(position);
							recordFileItemAdapter.notifyDataSetChanged();
							break;

						default:
							break;
						}
						return false;
					}
				});

		recordImageButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View clickedView) {
				// start RecorderScreen
				startActivity(new Intent(getActivity(), RecorderScreen.class));

			}
		});

		return view;
	}

	/**
	 * Reload the record list from the record file manager and refresh the
	 * list adapter
	 */
	public void updateUI() {
		listRecordFile.setVisibility(View.VISIBLE);
		loadDataText.setVisibility(View.GONE);

		// The click handlers read this field each time they run, so after a reload they index the
		// new list.
		this.recordFileItems = InitActivity.SYSTEM_MANAGER
				.getRecordFileManager().getRecordFileItems();
		this.recordFileItemAdapter = new RecordFileItemAdapter(getActivity(),
				R.layout.record_file_item, recordFileItems);
		// A new adapter is set on each call, so the list shows the newly loaded items.
		listRecordFile.setAdapter(recordFileItemAdapter);

		// Set Creator Menu
		listRecordFile.setMenuCreator(InitActivity.DATA_MANAGER
				.getCreatorRecordFile());

	}

}
