/*
 * Binds each MusicItemSchedule to a list row showing its music item's name and a check icon that
 * is on when the item is selected; both icons come from the theme manager. Rows are recycled, and
 * a ViewHolder stored as the view's tag keeps the child views already looked up.
 */
package com.braverex.schedule;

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

public class MusicItemScheduleAdapter extends ArrayAdapter<MusicItemSchedule>{
	
	private Context context;
	private int layoutId;
	private ArrayList<MusicItemSchedule> musicItemSchedules;

	public MusicItemScheduleAdapter(Context context_, int layoutId_,ArrayList<MusicItemSchedule> musicItemSchedules_){
		super(context_, layoutId_,musicItemSchedules_);
		context = context_;
        layoutId = layoutId_;
        musicItemSchedules = musicItemSchedules_;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder viewHolder = null;
		// A new row is inflated only when no recycled view is offered; otherwise the holder saved
		// by the ViewHolder constructor is read back from the tag.
		if(convertView == null){
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(layoutId, parent, false);
			viewHolder = new ViewHolder(convertView);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		MusicItemSchedule musicItemSchedule = musicItemSchedules.get(position);

		viewHolder.iconCheckSchedule.setBackgroundResource(InitActivity.THEME_MANAGER.getUI("icon_check_off_schedule"));
		
		viewHolder.nameMusicSchedule.setText(musicItemSchedule.getMusicItem().getName());
		
		// Both branches set the icon, so a recycled row never keeps the previous item's check
		// state.
		if(musicItemSchedule.isSelected()){
			viewHolder.iconCheckSchedule.setBackgroundResource(InitActivity.THEME_MANAGER.getUI("icon_check_on_schedule"));
		}else{
			viewHolder.iconCheckSchedule.setBackgroundResource(InitActivity.THEME_MANAGER.getUI("icon_check_off_schedule"));
		}
		
		return convertView;
	}
	class ViewHolder{
		private ImageView iconCheckSchedule;
		private TextView nameMusicSchedule;
	

		public ViewHolder(View layoutItem){
			iconCheckSchedule = (ImageView) layoutItem.findViewById(R.id.iconCheckSchedule);
			nameMusicSchedule = (TextView) layoutItem.findViewById(R.id.nameMusicSchedule);

			// Storing the holder as the tag is what lets getView skip findViewById for recycled
			// rows.
			layoutItem.setTag(this);
		}
	}

}
