/*
 * Shows each ScheduleItem as a row with its name, its time and an on/off control whose look
 * follows the item's active string, "1" for on and "0" for off. A tap on the control restyles the
 * row, flips that string, and sends the sync session server an addschedule message with every
 * field of the item plus the new active value. The message is built from the shared
 * ScheduleScreen.CLIENT_SCHEDULE_OBJECT, which is overwritten with the tapped item first, so after
 * a tap that object holds this item in edit mode.
 */
package com.braverex.schedulerlist;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braverex.language.LanguageManager;
import com.braverex.mzaremote.main.InitActivity;
import com.braverex.mzaremote.main.R;
import com.braverex.schedule.ScheduleScreen;

import java.util.ArrayList;

public class ScheduleAdapter extends ArrayAdapter<ScheduleItem> {
	private Context context;
	private int layoutId;
	private ArrayList<ScheduleItem> scheduleItems;
	private ViewHolder viewHolder;
	private LanguageManager languageManager;
	public ScheduleAdapter(Context context_, int layoutId_,
			ArrayList<ScheduleItem> scheduleItems_) {
		super(context_, layoutId_, scheduleItems_);
		context = context_;
		layoutId = layoutId_;
		scheduleItems = scheduleItems_;
		languageManager = InitActivity.SYSTEM_MANAGER.getLanguageManager();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(layoutId, parent, false);
			// The result is not kept because the constructor stores itself as the view's tag,
			// which is read just below for new and recycled rows alike.
			new ViewHolder(convertView);
		}
		final ScheduleItem scheduleItem = scheduleItems.get(position);
		final ViewHolder viewHolder = (ViewHolder) convertView
				.getTag();
		viewHolder.nameItemSchedule.setText(scheduleItem.getName());
		viewHolder.timeItemSchedule.setText(scheduleItem.getTime());

		// Styling is redone on each bind because a recycled row still shows the last item's state;
		// an active value other than "1" or "0" leaves that old styling in place.
		if ("1".equalsIgnoreCase(scheduleItem.getActive())) { // ON
			setActive(true, viewHolder.clockImageView, viewHolder.nameItemSchedule, viewHolder.timeItemSchedule, viewHolder.activeLayout, viewHolder.buttonActive);
		} else if ("0".equalsIgnoreCase(scheduleItem.getActive())) { // OFF
			setActive(false, viewHolder.clockImageView, viewHolder.nameItemSchedule, viewHolder.timeItemSchedule, viewHolder.activeLayout, viewHolder.buttonActive);
		}

		// A fresh listener is set on every bind so that it captures the item now shown in this
		// row, not the one the recycled view showed last.
		viewHolder.activeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The row is styled with the new state, then the state is flipped.
				if ("1".equalsIgnoreCase(scheduleItem.getActive())) { // OFF
					setActive(false, viewHolder.clockImageView, viewHolder.nameItemSchedule, viewHolder.timeItemSchedule, viewHolder.activeLayout, viewHolder.buttonActive);
					scheduleItem.setActive("0");
				} else if ("0".equalsIgnoreCase(scheduleItem.getActive())) {
					setActive(true, viewHolder.clockImageView, viewHolder.nameItemSchedule, viewHolder.timeItemSchedule, viewHolder.activeLayout, viewHolder.buttonActive);
					scheduleItem.setActive("1");
				}
				// Runs after the flip, so the new value is sent. For an active value other than
				// "1" or "0", nothing is restyled and the unchanged value is sent.
				scheduleOnOff(scheduleItem, scheduleItem.getActive());

			}
		});


		return convertView;
	}

	private class ViewHolder {
		private ImageView clockImageView;
		private TextView nameItemSchedule;
		private TextView timeItemSchedule;
		private TextView buttonActive;
		private LinearLayout activeLayout;

		public ViewHolder(View layoutItem) {
			clockImageView = (ImageView) layoutItem
					.findViewById(R.id.imageActive);
			nameItemSchedule = (TextView) layoutItem
					.findViewById(R.id.nameItemSchedule);
			timeItemSchedule = (TextView) layoutItem
					.findViewById(R.id.timeItemSchedule);
			buttonActive = (TextView) layoutItem.findViewById(R.id.buttonActive);
			activeLayout = (LinearLayout) layoutItem.findViewById(R.id.activeLayout);
			layoutItem.setTag(this);
		}
	}
	/**
	 * Off dims the name and time to a pale blue and shows the off drawable and label. On makes
	 * them white and shows the on drawable and label, with both labels taken from the language
	 * manager.
	 */
	private void setActive(boolean isActive, ImageView clockImageView,
			TextView nameItemShedule,TextView timeItemSchedule,
			LinearLayout activeLayout, TextView buttonAction) {
		if (!isActive) {
			clockImageView.setImageResource(R.drawable.clock_not_active);
			nameItemShedule.setTextColor(Color.parseColor("#98b7e5"));
			timeItemSchedule.setTextColor(Color.parseColor("#98b7e5"));
			activeLayout.setBackgroundResource(R.drawable.btn_off_schedule);
			buttonAction.setText(languageManager.getValueKey(R.string.schedule_of));
		} else {
			clockImageView.setImageResource(R.drawable.clock_active_schedule);
			nameItemShedule.setTextColor(Color.parseColor("#ffffff"));
			timeItemSchedule.setTextColor(Color.parseColor("#ffffff"));
			activeLayout.setBackgroundResource(R.drawable.btn_on_schedule);
			buttonAction.setText(languageManager.getValueKey(R.string.schedule_on));
		}
	}
	private void scheduleOnOff(ScheduleItem scheduleItem, String activeItem){
		// Whatever the shared object held before is replaced by this item, and its type becomes
		// EDIT_TYPE.
		ScheduleScreen.CLIENT_SCHEDULE_OBJECT.setScheduleEdit(scheduleItem);
		// The name and the path (which holds a record or playlist name) are HTML-encoded, as the
		// editor sends them.
		String xmlSend = "<method method=\"addschedule\" "
				+ "id=\""
				+ ScheduleScreen.CLIENT_SCHEDULE_OBJECT.getId()
				+ "\" "
				+ "name=\""
				+ TextUtils.htmlEncode(ScheduleScreen.CLIENT_SCHEDULE_OBJECT.getName())
				+ "\" "
				+ "path=\""
				+ TextUtils.htmlEncode(ScheduleScreen.CLIENT_SCHEDULE_OBJECT.getSoundPath())
				+ "\" "
				+ "time=\""
				+ ScheduleScreen.CLIENT_SCHEDULE_OBJECT.getTime()
				+ "\" "
				+ "date=\""
				+ ScheduleScreen.CLIENT_SCHEDULE_OBJECT.getDate()
				+ "\" "
				+ "recurrent=\""
				+ ScheduleScreen.CLIENT_SCHEDULE_OBJECT.getRecurrent()
				+ "\" "
				+ "option=\""
				+ ScheduleScreen.CLIENT_SCHEDULE_OBJECT.getOption()
				+ "\" zones=\""
				+ ScheduleScreen.CLIENT_SCHEDULE_OBJECT.getZones()
				+ "\""+" active=\""
				+activeItem
				+"\"/>";
		// The whole message is logged under the tag "xmlSend" before it is written.
		Log.e("xmlSend", xmlSend);

		// For example, an item with id "7" that was just switched on is sent as <method
		// method="addschedule" id="7" ... active="1"/>, with the other attributes in between in
		// the order built above.
		InitActivity.SYSTEM_MANAGER.getSystemService().getSyncSessionServer().writeText(xmlSend);
	}
}
