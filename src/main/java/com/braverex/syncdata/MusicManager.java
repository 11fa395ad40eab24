package com.braverex.syncdata;

import com.braverex.data.DeviceItem;
import com.braverex.sync.Sync;
import com.braverex.sync.SyncArray;
import com.braverex.sync.SyncBase;
import com.braverex.zonesetting.ZoneItem;

import java.util.ArrayList;

/**
 * Presents all of music player can be used in system 
 *
 */
public class MusicManager extends SyncBase {

	/**
	 * Registered under key "mza" in the constructor, so the synced zone list lives in this array.
	 */
	private ZoneArray zoneArray  = new ZoneArray();	

	/**
	 * Constructor and register the zone array
	 */
	public MusicManager() {
		super();
		add(zoneArray, "mza");
	}

	/**
	 * Get music player by zone id
	 * @param zoneID: ID of the zone
	 * @return music player
	 */
	public MusicPlayer getMusicPlayer(int zoneID){
		MusicPlayer musicPlayer = null;
		
		for (int i = 0; i < zoneArray.getCount(); i++) {
			Zone zone = (Zone) zoneArray.getAt(i);
			if (zone.zoneId.getValue() == zoneID) {
				musicPlayer = zone.musicPlayer;
				break;
			}
		}
		return musicPlayer;
	}
	
	/**
	 * Get zone array
	 * @return zone array
	 */
	public ZoneArray getZoneArray() {
		return zoneArray;
	}
	
	/**
	 * Get name of zone by its code
	 * @param code : Code of zone
	 * @return name of zone
	 */
	public String getZoneNameByCode(String code) {
		String zoneName = "";
		if (zoneArray.getCount() > 0) {
			for (int i = 0; i < zoneArray.getCount(); i++) {
				Zone zone = (Zone) zoneArray.getAt(i);
				if (code.equals(zone.zoneId.getValue() + "")) {
					zoneName = zone.zoneName.getValue();
					break;
				}
			}
		}
		return zoneName;
	}
	
	/**
	 * Create list of zone as zone item
	 * @return zone list
	 */
	public ArrayList<ZoneItem> getZoneItems(){
		ArrayList<ZoneItem> zoneItemList = new ArrayList<ZoneItem>();
		for (int i = 0; i < zoneArray.getCount(); i++) {
			Zone zone = (Zone) zoneArray.getAt(i);
			DeviceItem deviceItem = new DeviceItem(zone.zoneId.getValue()+"", "", zone.zoneName.getValue());
			ZoneItem zoneItem = new ZoneItem(deviceItem);
			zoneItemList.add(zoneItem);
		}
		return zoneItemList;
	}
	
	/**
	 * Presents an array of zones
	 *
	 */
	public static class ZoneArray extends SyncArray{
		/**
		 * Create a new zone element
		 * @return new zone
		 */
		@Override
		public Sync createElement() {
			return new Zone();
		}
	}

	
}
