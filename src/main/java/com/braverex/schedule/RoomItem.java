/*
 * Pairs a ZoneItem with two drawable ids, one for the unchecked and one for the checked icon, plus
 * a selection flag. RoomItemAdapter shows the hover icon when the flag is set and the normal icon
 * otherwise.
 */
package com.braverex.schedule;

import com.braverex.zonesetting.ZoneItem;

public class RoomItem {
    private ZoneItem zoneItem;
    private int iconCheckNormal;
    private int iconCheckHover;
    private boolean isSelected;
    public RoomItem(int iconCheckNormal, int iconCheckHover, ZoneItem zoneItem) {
        this.iconCheckNormal = iconCheckNormal;
        this.iconCheckHover = iconCheckHover;
        this.zoneItem = zoneItem;
        // Every room starts unselected; only setIsSelected changes the flag.
        this.isSelected = false;
    }
    public int getIconCheckNormal() {
        return iconCheckNormal;
    }

    public void setIconCheckNormal(int iconCheckNormal) {
        this.iconCheckNormal = iconCheckNormal;
    }

    public int getIconCheckHover() {
        return iconCheckHover;
    }

    public void setIconCheckHover(int iconCheckHover) {
        this.iconCheckHover = iconCheckHover;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public ZoneItem getZoneItem() {
        return zoneItem;
    }

    public void setZoneItem(ZoneItem zoneItem) {
        this.zoneItem = zoneItem;
    }
}
