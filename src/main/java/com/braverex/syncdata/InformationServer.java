/*
 * Three string values registered through SyncBase.add under the keys port, user and password.
 */
package com.braverex.syncdata;

import com.braverex.sync.SyncBase;
import com.braverex.sync.SyncString;

/**
 * Information Server
 */
public class InformationServer extends SyncBase{

	public SyncString port = new SyncString();
	public SyncString user = new SyncString();
	public SyncString password = new SyncString();
	
	public InformationServer() {
		
		add(port, "port");
		add(user, "user");
		add(password, "password");
	}

}
