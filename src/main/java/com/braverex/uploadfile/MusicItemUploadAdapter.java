/*
 * Renders each MusicItemUpload as a list row showing its name, its size in MB and whether it is
 * already uploaded. Rows are reused: a new row is inflated only when none is supplied. Its
 * ViewHolder stores itself as the row's tag, so later calls get the child views back without
 * looking them up again. Colors come from the theme manager and labels from the language manager.
 */
package com.braverex.uploadfile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.braverex.mzaremote.main.InitActivity;
import com.braverex.mzaremote.main.R;

import java.util.ArrayList;

/**
 * The class is responsible for loading data and renderning layout upload file
 *
 */
public class MusicItemUploadAdapter extends ArrayAdapter<MusicItemUpload> {
	private Context context;
	private int layoutId;
	private ArrayList<MusicItemUpload> musicItemUploads;

	public MusicItemUploadAdapter(Context context, int textViewResourceId,
			ArrayList<MusicItemUpload> objects) {
		super(context, textViewResourceId, objects);
		this.context = context;
		this.layoutId = textViewResourceId;
		this.musicItemUploads = objects;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		ViewHolder holder = null;

		// ViewHolder's constructor attaches itself to the row through setTag, which is why holder
		// is read back from the tag below for new and recycled rows alike.
		if (row == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(layoutId, parent, false);

			holder = new ViewHolder(row);
		}

		MusicItemUpload item = musicItemUploads.get(position);

		holder = (ViewHolder) row.getTag();

		holder.musicName.setText(item.getMusicName());

		holder.musicName.setTextColor(InitActivity.THEME_MANAGER
				.getTextColor("text_color_normal"));
		holder.uploadState.setTextColor(InitActivity.THEME_MANAGER
				.getTextColor("text_color_normal"));
		
		// Uploaded songs get the hover text color and a hidden checkbox. Other songs show the
		// checkbox, with on or off art matching isSelected. Both branches print the size and then
		// a label, for example 4.3MB - followed by the localized uploaded text.
		if (item.isUploaded()) {
			holder.uploadState.setTextColor(InitActivity.THEME_MANAGER
					.getTextColor("text_color_hover"));
			holder.uploadState.setText(item.getFileSize()
					+ "MB - "
					+ InitActivity.SYSTEM_MANAGER.getLanguageManager()
							.getValueKey(R.string.uploaded));
			holder.selectCheckBox.setVisibility(View.INVISIBLE);
		} else {
			holder.uploadState.setTextColor(InitActivity.THEME_MANAGER
					.getTextColor("text_color_normal"));
			holder.uploadState.setText(item.getFileSize()
					+ "MB - "
					+ InitActivity.SYSTEM_MANAGER.getLanguageManager()
							.getValueKey(R.string.non_uploaded));
			holder.selectCheckBox.setVisibility(View.VISIBLE);
			if (item.isSelected()) {
				holder.selectCheckBox
						.setBackgroundResource(R.drawable.icon_check_on_setting_blue);
			} else {
				holder.selectCheckBox
						.setBackgroundResource(R.drawable.icon_check_off_setting_blue);
			}
		}
		return row;

	}

	private class ViewHolder {
		private ImageView musicIcon;
		private TextView musicName;
		private TextView uploadState;
		private ImageView selectCheckBox;

		public ViewHolder(View v) {
			musicIcon = (ImageView) v.findViewById(R.id.musicIcon);

			musicName = (TextView) v.findViewById(R.id.musicName);

			uploadState = (TextView) v.findViewById(R.id.uploadState);
			
			selectCheckBox = (ImageView) v.findViewById(R.id.selectCheckBox);

			v.setTag(this);
		}
	}
}
