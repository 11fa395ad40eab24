/*
 * Binds each RoomItem to a list row showing its zone name and a check icon, and recycles rows
 * through a ViewHolder kept in the view's tag. The icon drawables come from the item itself, so
 * each room can carry its own pair.
 */
package com.braverex.schedule;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.braverex.mzaremote.main.R;

import java.util.ArrayList;

public class RoomItemAdapter extends ArrayAdapter<RoomItem>{
	
	private Context context;
	private int layoutId;
	private ArrayList<RoomItem> roomItems;

	public RoomItemAdapter(Context context_, int layoutId_,ArrayList<RoomItem> roomItems_){
		super(context_, layoutId_,roomItems_);
		context = context_;
        layoutId = layoutId_;
        roomItems = roomItems_;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder viewHolder = null;
		if(convertView == null){
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(layoutId, parent, false);
			viewHolder = new ViewHolder(convertView);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		RoomItem roomItem = roomItems.get(position);

		viewHolder.iconCheckSchedule.setBackgroundResource(roomItem.getIconCheckNormal());
		
		// The label is the zone name of the device item inside the zone item, so neither the zone
		// item nor its device item may be null.
		viewHolder.nameRoomSchedule.setText(roomItem.getZoneItem().getDeviceItem().getZoneName());
		
		// Both branches set the icon, so a recycled row never keeps the previous room's check
		// state.
		if(roomItem.isSelected()){
			viewHolder.iconCheckSchedule.setBackgroundResource(roomItem.getIconCheckHover());
		}else{
			viewHolder.iconCheckSchedule.setBackgroundResource(roomItem.getIconCheckNormal());
		}
		
		return convertView;
	}
	class ViewHolder{
		private ImageView iconCheckSchedule;
		private TextView nameRoomSchedule;
	

		public ViewHolder(View layoutItem){
			iconCheckSchedule = (ImageView) layoutItem.findViewById(R.id.iconCheckSchedule);
			nameRoomSchedule = (TextView) layoutItem.findViewById(R.id.nameRoomSchedule);

			layoutItem.setTag(this);
		}
	}

}
