/*
 * Shows record files as list rows, using a view holder so each row's child views are looked up
 * only once. A newly inflated row builds a ViewHolder that stores itself as the row's tag, and a
 * recycled row gets that holder back from its tag. getView then takes the item at the given
 * position from the list passed to the constructor and fills in its name, time, zone and duration.
 */
package com.braverex.recordfile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.braverex.language.LanguageManager;
import com.braverex.mzaremote.main.InitActivity;
import com.braverex.mzaremote.main.R;

import java.util.ArrayList;

public class RecordFileItemAdapter extends ArrayAdapter<RecordFileItem> {
	private Context context;
	private int layoutId;
	private ArrayList<RecordFileItem> recordFileItems;
	private LanguageManager languageManager;

	public RecordFileItemAdapter(Context context, int layoutId,
			ArrayList<RecordFileItem> recordFileItems) {
		super(context, layoutId, recordFileItems);
		this.context = context;
		this.layoutId = layoutId;
		this.recordFileItems = recordFileItems;
		this.languageManager = InitActivity.SYSTEM_MANAGER
				.getLanguageManager();
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		RecordFileItemAdapter.ViewHolder viewHolder = null;
		// A null view means there is no recycled row to reuse, so one is inflated; passing false
		// for attachToRoot leaves it to the list to add the row.
		if (view == null) {
			LayoutInflater layoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = layoutInflater.inflate(layoutId, parent, false);

			// The holder registers itself as the view's tag
			viewHolder = new ViewHolder(view);
		} else {
			// Every row reaching this branch was inflated here earlier, so its tag is always the
			// holder set in the ViewHolder constructor.
			viewHolder = (ViewHolder) view.getTag();
		}

		// This is the same list given to super, so changes the caller makes to it show up after
		// notifyDataSetChanged.
		RecordFileItem recordFileItem = recordFileItems.get(position);
		viewHolder.recordName.setText(recordFileItem.getNameRecordFile());
		viewHolder.recordTime.setText(recordFileItem.getRecordTime());
		viewHolder.recordZone.setText(recordFileItem.getZoneRecordFile());
		viewHolder.recordDuration.setText(recordFileItem.getDuration());
		return view;
	}

	class ViewHolder {
		private ImageView recordIcon;
		private TextView recordName;
		private TextView recordTime;
		private TextView recordZone;
		private TextView recordDuration;

		public ViewHolder(View view) {
			recordIcon = (ImageView) view.findViewById(R.id.recordIcon);
			recordName = (TextView) view.findViewById(R.id.recordName);
			recordTime = (TextView) view.findViewById(R.id.recordTime);
			recordZone = (TextView) view.findViewById(R.id.recordZone);
			recordDuration = (TextView) view.findViewById(R.id.recordDuration);

			// getView depends on this tag to skip the findViewById lookups for recycled rows.
			view.setTag(this);
		}
	}
}
