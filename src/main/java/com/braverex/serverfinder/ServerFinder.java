package com.braverex.serverfinder;

import android.util.Log;

import com.braverex.mzaremote.main.InitActivity;

/**
 * Points the application at the server named in the client settings. There is no discovery on
 * the network: the address is the one loaded from SharedPreferences (or its default), so start
 * this only after CLIENT_SETTING.loadSetting.
 */
public class ServerFinder extends Thread {

    @Override
    public void run() {
        // Both values are used as loaded, with no check that the server answers; the port stays a
        // string and is passed on unparsed.
        String ipServer = InitActivity.CLIENT_SETTING.getIpServer();
        String portServer = InitActivity.CLIENT_SETTING.getPortServer();
        Log.e("ServerFinder", ipServer + ":" + portServer);

        // The HTTP URLs (song, playlist and record lists, covers) are rebuilt for this server
        // during the splash, before MainActivity starts the sessions, so nothing reads the default
        // address afterwards. The sessions read getIpServer themselves.
        InitActivity.PATH_MANAGER.loadServerInfo(ipServer, portServer);
    }
}
