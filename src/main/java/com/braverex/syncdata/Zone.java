/*
 * One zone: integer refresh and id values, name, user and password strings, and a nested
 * MusicPlayer, each registered through add. The keys differ from the field names for zoneId (id),
 * zoneName (name) and musicPlayer (player).
 */
package com.braverex.syncdata;

import com.braverex.sync.SyncBase;
import com.braverex.sync.SyncInteger;
import com.braverex.sync.SyncString;

/**
 * Present infor of zone
 */
public class Zone extends SyncBase{
	public SyncInteger refresh = new SyncInteger();
	public SyncInteger zoneId = new SyncInteger();
	public SyncString zoneName = new SyncString();
	public SyncString zoneUser = new SyncString();
	public SyncString zonePass = new SyncString();
	public MusicPlayer musicPlayer = new MusicPlayer();

	public Zone() {
		add(refresh, "refresh");
		add(zoneId, "id");
		add(zoneName, "name");
		add(zoneUser, "zoneUser");
		add(zonePass, "zonePass");
		add(musicPlayer, "player");
	}
}
