package com.braverex.zonesetting;

import com.braverex.data.DeviceItem;

/**
 * Wraps one room (zone device) with a selection flag used by the room lists.
 */
public class ZoneItem {
    private DeviceItem deviceItem;
    private boolean isSelected;

    /**
     * The device is kept exactly as given, including null. Only the selection flag changes after
     * construction.
     */
    public ZoneItem(DeviceItem deviceItem) {
        this.deviceItem = deviceItem;
        // Items always start unselected.
        isSelected = false;
    }

    public DeviceItem getDeviceItem() {
        return deviceItem;
    }

    public boolean isSelected() {
        return isSelected;
    }

    /**
     * This changes only this item. Keeping one selection across a list of items is up to the code
     * holding the list.
     */
    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }
}
