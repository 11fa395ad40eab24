/*
 * Fills a list-style menu with MenuItemView rows. Each row shows an icon and a label in the
 * theme's normal text colour. A selected row also gets a highlight background and a visible
 * vertical marker. Inflated rows carry a ViewHolder in their tag, so recycled rows skip the
 * findViewById lookups. isEnabled disables rows whose item is flagged as not clickable.
 */
package com.braverex.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braverex.mzaremote.main.InitActivity;
import com.braverex.mzaremote.main.R;

import java.util.ArrayList;

public class MenuItemAdapter extends ArrayAdapter<MenuItemView> {
	private Context context;
	private ArrayList<MenuItemView> menuItemViews;
	private int layoutId;

	public MenuItemAdapter(Context context, int layoutId, ArrayList<MenuItemView> menuItemViews) {
		super(context, layoutId, menuItemViews);
		this.context = context;
		this.layoutId = layoutId;
		this.menuItemViews = menuItemViews;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The list passes a recycled row as convertView. Its tag holds the ViewHolder set when
		// this adapter first inflated it.
		View row = convertView;
		ViewHolder viewHolder = null;
		if (row == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// attachToRoot is false because the list adds the row to parent itself.
			row = inflater.inflate(layoutId, parent, false);
			viewHolder = new ViewHolder(row);
		} else {
			viewHolder = (ViewHolder) row.getTag();
		}
		MenuItemView menuItemView = menuItemViews.get(position);
		viewHolder.iconItemMenu.setImageResource(menuItemView.getIconMenu());
		viewHolder.nameItemMenu.setTextColor(InitActivity.THEME_MANAGER.getTextColor("text_color_normal"));
		viewHolder.nameItemMenu.setText(menuItemView.getNameItem());
		viewHolder.imageVertical.setVisibility(View.INVISIBLE);
		// Both branches set the background and the marker, because a recycled row may still show
		// the previous item's selected state.
		if (menuItemView.isSelected()) {
			viewHolder.menuItemLayout
					.setBackgroundColor(context.getResources().getColor(R.color.background_menu_hover));
			viewHolder.imageVertical.setVisibility(View.VISIBLE);
		} else {
			viewHolder.menuItemLayout.setBackgroundColor(context.getResources().getColor(R.color.none_color));
			viewHolder.imageVertical.setVisibility(View.INVISIBLE);
		}
		return row;
	}

	@Override
	public boolean isEnabled(int position) {
		// Rows flagged isNotClick report disabled, so the list does not treat them as clickable.
		return !menuItemViews.get(position).isNotClick();
	}

	/**
	 * Caches the four child views of one row; its constructor stores it in the row's tag.
	 */
	class ViewHolder {
		private ImageView iconItemMenu;
		private ImageView imageVertical;
		private TextView nameItemMenu;
		private LinearLayout menuItemLayout;

		public ViewHolder(View view) {
			iconItemMenu = (ImageView) view.findViewById(R.id.iconItemMenu);
			imageVertical = (ImageView) view.findViewById(R.id.imageVertical);
			nameItemMenu = (TextView) view.findViewById(R.id.nameItemMenu);
			menuItemLayout = (LinearLayout) view.findViewById(R.id.menuItemLayout);
			view.setTag(this);
		}
	}
}
