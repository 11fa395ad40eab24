/*
 * Holds one menu entry: its icon resource id, its label, whether it is selected (false at
 * construction and changed through setIsSelected), and whether it is not clickable.
 * MenuItemAdapter reads all four when drawing a row.
 */
package com.braverex.menu;

public class MenuItemView {
	private String nameItem;
	private int iconMenu;
	private boolean isSelected;
	private boolean isNotClick;

	public MenuItemView(int iconId, String name, boolean isNotClick) {
		this.iconMenu = iconId;
		this.nameItem = name;
		isSelected = false;
		this.isNotClick = isNotClick;
	}

	public String getNameItem() {
		return nameItem;
	}

	public int getIconMenu() {
		return iconMenu;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setIsSelected(boolean select) {
		this.isSelected = select;
	}

	public boolean isNotClick() {
		return isNotClick;
	}
}
