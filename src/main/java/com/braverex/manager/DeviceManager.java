/*
 * Keeps the known devices in a map keyed by a string (the loop calls it ip) that callers fill
 * through the returned map. getZoneItems turns them into zone entries.
 */
package com.braverex.manager;

import android.util.Log;

import com.braverex.data.DeviceItem;
import com.braverex.zonesetting.ZoneItem;

import java.util.ArrayList;
import java.util.HashMap;

public class DeviceManager {
    private HashMap<String, DeviceItem> deviceItemHashMap;

    public DeviceManager() {
        this.deviceItemHashMap = new HashMap<>();
    }

    /**
     * Returns the live map, not a copy. Callers add and remove devices directly through it.
     */
    public HashMap<String, DeviceItem> getDeviceItemHashMap() {
        return deviceItemHashMap;
    }

    public ArrayList<ZoneItem> getZoneItems() {
        ArrayList<ZoneItem> zoneItems = new ArrayList<>();
        for (String ip : deviceItemHashMap.keySet()) {
            DeviceItem deviceItem = deviceItemHashMap.get(ip);
            Log.e("IP", deviceItem.getZoneIP());
            // Devices with an empty zone IP are left out. The result follows HashMap iteration
            // order, not insertion order, and a null zone IP throws in the Log call above.
            if (deviceItem.getZoneIP().length() > 0) {
                zoneItems.add(new ZoneItem(deviceItemHashMap.get(ip)));
            }
        }
        return zoneItems;
    }
}
