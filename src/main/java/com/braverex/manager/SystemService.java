/*
 * Owns three network sync sessions (remote, server and file), each built from an IP address in the
 * client settings plus a fixed port. It also owns three data holders created in the constructor.
 * The start methods differ: the remote session is reused by pointing it at the current remote IP,
 * while the server and file sessions are exited and replaced by a newly started one. The stop
 * methods signal the session but keep the reference, so the getters still return it afterwards.
 */
package com.braverex.manager;

import com.braverex.mzaremote.main.InitActivity;
import com.braverex.sync.SyncSessionFile;
import com.braverex.sync.SyncSessionRemote;
import com.braverex.sync.SyncSessionServer;
import com.braverex.syncdata.InformationServer;
import com.braverex.syncdata.MusicManager;
import com.braverex.syncschedule.ScheduleService;

public class SystemService {
    /**
     * The remote session connects to the remote IP on PORT_SYNC_REMOTE. The server and file
     * sessions connect to the server IP on PORT_SYNC_SERVER and PORT_FILE_SERVER.
     */
    public static final int PORT_SYNC_REMOTE = 12891;
    public static final int PORT_SYNC_SERVER = 28328;
    public static final int PORT_FILE_SERVER = 1289;
    public static final int PORT_UPLOAD_FILE = 8989;
    private SyncSessionRemote syncSessionRemote = null;
    private SyncSessionServer syncSessionServer = null;
    private SyncSessionFile syncSessionFile = null;
    private InformationServer informationServer;
    private MusicManager musicManager;
    private ScheduleService scheduleService;

    public SystemService() {
        informationServer = new InformationServer();
        musicManager = new MusicManager();
        scheduleService = new ScheduleService();
    }

    /**
     * stopSyncRemote keeps the reference, so a start after a stop goes through updateServer on the
     * same object rather than creating a new session.
     */
    public void startSyncRemote() {
        if (syncSessionRemote != null) {
            syncSessionRemote.updateServer(InitActivity.CLIENT_SETTING.getIpRemote());
        } else {
            syncSessionRemote = new SyncSessionRemote(InitActivity.CLIENT_SETTING.getIpRemote(), SystemService.PORT_SYNC_REMOTE);
            syncSessionRemote.start();
        }
    }

    public void stopSyncRemote() {
        if (syncSessionRemote != null) {
            syncSessionRemote.exit();
        }
    }

    /**
     * The old session is told to exit before its replacement starts, so this class holds at most
     * one file session at a time.
     */
    public void startSyncFile() {
        if (syncSessionFile != null) {
            syncSessionFile.exit();
        }
        syncSessionFile = new SyncSessionFile(InitActivity.CLIENT_SETTING.getIpServer(), SystemService.PORT_FILE_SERVER);
        syncSessionFile.start();
    }
    
    /**
     * Unlike the other two stop methods, this one calls interrupt rather than exit.
     */
    public void stopSyncFile() {
        if (syncSessionFile != null) {
            syncSessionFile.interrupt();
        }
    }
    
    /**
     * Follows the same replace pattern as startSyncFile, so calling it again restarts the
     * connection with the current server IP.
     */
    public void startSyncServer() {

        if (syncSessionServer != null) {
            syncSessionServer.exit();
        }
        syncSessionServer = new SyncSessionServer(InitActivity.CLIENT_SETTING.getIpServer(),
                SystemService.PORT_SYNC_SERVER);
        syncSessionServer.start();
    }

    public void stopSyncServer() {
        if (syncSessionServer != null) {
            syncSessionServer.exit();
        }
    }

    public SyncSessionRemote getSyncSessionRemote() {

        return syncSessionRemote;
    }

    public SyncSessionServer getSyncSessionServer() {

        return syncSessionServer;
    }

    public InformationServer getInformationServer() {

        return informationServer;
    }

    public SyncSessionFile getSyncSessionFile() {

        return syncSessionFile;
    }

    public MusicManager getMusicManager() {
        return musicManager;
    }

    public ScheduleService getScheduleService() {
        return scheduleService;
    }
}
