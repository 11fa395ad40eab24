/*
 * Holds one instance of each app-wide manager, all created together by init(context) and handed
 * out through getters. Every getter except getHandlerManager returns null until init has run. The
 * ThreadManager has its own lifecycle: startApplication creates and starts it only when none
 * exists, and destroyApplication cancels it and clears the field. A start after a destroy
 * therefore gets a fresh thread.
 */
package com.braverex.manager;

import android.content.Context;
import android.util.Log;

import com.braverex.asynctask.ThreadManager;
import com.braverex.data.AlbumManager;
import com.braverex.data.MusicManager;
import com.braverex.language.LanguageManager;
import com.braverex.musicstore.UserPlaylistManager;
import com.braverex.recordfile.RecordFileManager;
import com.braverex.serverfinder.ServerFinder;
import com.braverex.syncdata.FolderMessage;
import com.braverex.uploadfile.MusicUploadManager;

public class SystemManager {
    private Context context;
    private HandlerManager handlerManager;
    private FolderMessage folderMessage;
    private SystemService systemService;
    private MusicManager musicManager;
    private AlbumManager albumManager;
    private LanguageManager languageManager;
    private UserPlaylistManager userPlaylistManager;
    private ScheduleManager scheduleManager;
    private MusicUploadManager musicUploadManager;
    private PlayerManager playerManager;
    private ThreadManager threadManager;
    private RecordFileManager recordFileManager;
    private ServerFinder serverFinder;

    /**
     * Must run before the getters are used. Calling it again replaces every manager with a new
     * instance and drops their state, such as the schedule list.
     */
    public void init(Context context) {
        this.context = context;
        handlerManager = new HandlerManager();
        folderMessage = new FolderMessage();
        systemService = new SystemService();
        musicManager = new MusicManager();
        albumManager = new AlbumManager();
        languageManager = new LanguageManager(this.context);
        userPlaylistManager = new UserPlaylistManager();
        scheduleManager = new ScheduleManager();
        musicUploadManager = new MusicUploadManager();
        playerManager = new PlayerManager();
        recordFileManager = new RecordFileManager();
        serverFinder = new ServerFinder();
    }

    /**
     * The null check makes repeated calls no-ops while a thread is held.
     */
    public void startApplication() {
        if (threadManager == null) {
            Log.e("thread null", "thread null");
            threadManager = new ThreadManager();
            threadManager.startThread();
        }
    }

    /**
     * Clearing the field is what lets a later startApplication create and start a new thread.
     */
    public void destroyApplication() {
        if (threadManager != null) {
            threadManager.cancelThread();
            threadManager = null;
        }
    }

    /**
     * This is the only getter that creates its object lazily, so it never returns null, even
     * before init.
     */
    public HandlerManager getHandlerManager() {
        if (handlerManager == null) {
            handlerManager = new HandlerManager();
        }
        return handlerManager;
    }

    public FolderMessage getFolderMessage() {
        return folderMessage;
    }

    public SystemService getSystemService() {
        return systemService;
    }

    public MusicManager getMusicManager() {
        return musicManager;
    }

    public AlbumManager getAlbumManager() {
        return albumManager;
    }

    public LanguageManager getLanguageManager() {

        return languageManager;
    }

    public UserPlaylistManager getUserPlaylistManager() {

        return userPlaylistManager;
    }

    public MusicUploadManager getMusicUploadManager() {

        return musicUploadManager;
    }

    public PlayerManager getPlayerManager() {
        return playerManager;
    }

    /**
     * Null before startApplication and after destroyApplication.
     */
    public ThreadManager getThreadManager() {
        return threadManager;
    }

    public RecordFileManager getRecordFileManager() {

        return recordFileManager;
    }

    public ScheduleManager getScheduleManager() {
        return scheduleManager;
    }

    public ServerFinder getServerFinder() {
        return serverFinder;
    }
}
