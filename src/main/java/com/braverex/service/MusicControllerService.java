/*
 * Shows and refreshes a custom notification that mirrors the current song and lets the user send
 * previous, play/pause, next and dismiss commands to the remote player. onStartCommand installs a
 * static Handler. Callers post SHOW_MUSIC_CONTROL to build the notification once,
 * UPDATE_MUSIC_SERVICE to refresh it, and STOP_SERVICE to stop the service. The static
 * notification manager, shown flag and play state are shared with the nested broadcast receivers,
 * which run when notification buttons are tapped. An update only takes effect after a show has
 * built the views and builder that updateMusicControl reuses; startSyncRemote separately creates
 * or retargets the sync session thread.
 */
package com.braverex.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.braverex.manager.SystemService;
import com.braverex.mzaremote.main.InitActivity;
import com.braverex.mzaremote.main.MainActivity;
import com.braverex.mzaremote.main.R;
import com.braverex.nowplaying.NowPlayingInfoScreen;
import com.braverex.sync.SyncSessionRemote;

public class MusicControllerService extends Service {
    /**
     * ID Hien thi remote control tren man hinh
     */
    public static final int SHOW_MUSIC_CONTROL = 0;
    /**
     * ID update thong tin remote control
     */
    public static final int UPDATE_MUSIC_SERVICE = 1;
    /**
     * ID stop service
     */
    public static final int STOP_SERVICE = 2;
    /**
     * Port SyncSession Remote
     */
    public static final int PORT_SYNC_REMOTE = SystemService.PORT_SYNC_REMOTE;
    /**
     * Created anew on every onStartCommand and static so the nested receivers can post to it; it
     * stays null until the service has been started once.
     */
    public static Handler handler;
    /**
     * When true, dismissing the notification also stops the service; otherwise only the
     * notification is removed.
     */
    public static boolean isDestroyApp = false;
    /**
     * True from the first handled SHOW_MUSIC_CONTROL until a dismiss; it stops the notification
     * from being rebuilt and blocks updates while it is hidden.
     */
    private static boolean isShowNotification;
    private static NotificationManager notificationManager;
    /**
     * Last play state copied from the now-playing data, 0 meaning paused; PlayPauseButtonListener
     * reads it to choose play or pause.
     */
    private static int statePlayMusic = 0;
    /**
     * Notification id, also the request code of the content PendingIntent; notify and cancel must
     * use the same value to address the same notification.
     */
    private static int ID = 1;
    private NotificationCompat.Builder builder;
    private RemoteViews contentView;
    private SyncSessionRemote syncSessionRemote;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returns null so no client can bind; the service is driven only through the static
        // handler.
        return null;
    }
    @Override
    public void onCreate() {
        super.onCreate();
        syncSessionRemote = null;
        // A new instance starts with no notification, so the next SHOW_MUSIC_CONTROL builds one.
        isShowNotification = false;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e("StartService" ,"OK");
        // The no-argument Handler binds to the calling thread's looper, which is the main thread
        // here, so messages can safely touch views and show toasts; each start replaces the
        // previous handler.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // Hien thi Notification service
                    case SHOW_MUSIC_CONTROL:
                        // Builds the views first, then fills them, then sets the flag, so repeated
                        // show requests do not rebuild the notification.
                        if (!isShowNotification) {
                            notificationService();
                            updateMusicControl();
                            isShowNotification = true;
                        }
                        break;
                    // Update Notification service
                    case UPDATE_MUSIC_SERVICE:
                        if (isShowNotification)
                            updateMusicControl();
                        break;
                    case STOP_SERVICE:
                        // Stopping leads to onDestroy, which interrupts the sync session thread.
                        stopService(new Intent(MusicControllerService.this,
                                MusicControllerService.class));
                        break;
                    default:
                        break;
                }
            }
        };
        // START_STICKY makes the system recreate the service after it is killed and call
        // onStartCommand again, which reinstalls the handler.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        Log.e("StopService","OK");
        super.onDestroy();
        if (syncSessionRemote != null) {
            syncSessionRemote.interrupt();
        }
    }

    /**
     * Start SyncSessionRemote
     */
    public void startSyncRemote() {
        // The first call creates and starts a session on PORT_SYNC_REMOTE; later calls only hand
        // the current remote IP to the running session instead of starting a second thread.
        if (syncSessionRemote != null) {
            syncSessionRemote.updateServer(InitActivity.CLIENT_SETTING.getIpRemote());
        } else {
            syncSessionRemote = new SyncSessionRemote(InitActivity.CLIENT_SETTING.getIpRemote(), PORT_SYNC_REMOTE);
            syncSessionRemote.start();
        }
    }

    /**
     * update dieu khien tren notification
     */
    private void updateMusicControl() {
        // The title is the name at the current index of the song list, so that index must be
        // inside the list.
        String nameSong = NowPlayingInfoScreen.NOW_PLAYING_SYNC.getNameSongs()
                .get(NowPlayingInfoScreen.NOW_PLAYING_SYNC.getCurrentIndex());

        String artistSong = NowPlayingInfoScreen.NOW_PLAYING_SYNC.getSongArtist();

        contentView.setTextViewText(R.id.songNameTextView, nameSong);
        contentView.setTextViewText(R.id.songArtistTextView, artistSong);

        statePlayMusic = NowPlayingInfoScreen.NOW_PLAYING_SYNC.getPlayState();
        // 0: dang pause
        if (statePlayMusic == 0) {
            contentView.setImageViewResource(R.id.playPauseIconMusic, R.drawable.icon_play_control_blue);
            Toast.makeText(getApplicationContext(), "Music is pause", Toast.LENGTH_LONG).show();
        } else {
            contentView.setImageViewResource(R.id.playPauseIconMusic, R.drawable.icon_pause_music);
            Toast.makeText(getApplicationContext(), "Music is playing", Toast.LENGTH_LONG).show();
        }
        // Reposting under the same ID replaces the existing notification instead of adding
        // another.
        notificationManager.notify(ID, builder.build());
    }

    /**
     * Hien thi dieu khien app tren notification
     */
    private void notificationService() {
        contentView = new RemoteViews(
                getApplicationContext().getPackageName(),
                R.layout.music_control_service);
        // CLEAR_TOP brings an existing MainActivity forward and closes any activities above it.
        Intent notifyIntent = new Intent(this, MainActivity.class);
        notifyIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // updateMusicControl reuses this builder, so the intent stays valid for every tap.
        PendingIntent notifyPendingIntent = PendingIntent.getActivity(this, ID, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        //Cau hinh notification
        builder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.icon_album_blue)
                .setContent(contentView)
                .setContentTitle("Acme Music Controller")
                .setAutoCancel(true)
                .setContentIntent(notifyPendingIntent);

        //Define Previous button action
        Intent previousIntent = new Intent(this, PreviousButtonListener.class);
        // All four broadcasts use request code 0 but target different receiver classes, so their
        // PendingIntents stay distinct.
        PendingIntent previousSwitchIntent = PendingIntent.getBroadcast(this, 0, previousIntent, 0);
        contentView.setOnClickPendingIntent(R.id.previousIconMusic, previousSwitchIntent);

        //Define playPausePlayer button action
        Intent playPauseIntent = new Intent(this, PlayPauseButtonListener.class);
        PendingIntent playPauseSwitchIntent = PendingIntent.getBroadcast(this, 0, playPauseIntent, 0);
        contentView.setOnClickPendingIntent(R.id.playPauseIconMusic, playPauseSwitchIntent);

        //Define nextSong button action
        Intent nextIntent = new Intent(this, NextButtonListener.class);
        PendingIntent nextSwitchIntent = PendingIntent.getBroadcast(this, 0, nextIntent, 0);
        contentView.setOnClickPendingIntent(R.id.nextIconMusic, nextSwitchIntent);

        //Define deleteButton button action
        Intent deleteIntent = new Intent(this, DeleteButtonListener.class);
        PendingIntent deleteSwitchIntent = PendingIntent.getBroadcast(this, 0, deleteIntent, 0);
        contentView.setOnClickPendingIntent(R.id.deleteIcon, deleteSwitchIntent);

        // Kept in a static field so DeleteButtonListener can cancel the notification without the
        // service instance.
        notificationManager = (NotificationManager) getSystemService(
                NOTIFICATION_SERVICE);
        notificationManager.notify(ID, builder.build());
    }

    /**
     * Sends the opposite of the last known state: play when it is 0, pause otherwise. The icon
     * only changes when an UPDATE_MUSIC_SERVICE message arrives.
     */
    public static class PlayPauseButtonListener extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (statePlayMusic == 0) {
                InitActivity.REMOTE_MANAGER
                        .remotePlayMusic();
            } else {
                InitActivity.REMOTE_MANAGER
                        .remotePauseMusic();
            }
        }
    }

    public static class PreviousButtonListener extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            InitActivity.REMOTE_MANAGER.
                    remotePreviousSong();
        }
    }

    public static class NextButtonListener extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            InitActivity.REMOTE_MANAGER.
                    remoteNextSong();
        }
    }

    public static class DeleteButtonListener extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Stops the service only when the app is marked destroyed; in both cases the
            // notification is removed and the flag reset, so a later show rebuilds it.
            if (isDestroyApp) {
                Message message = new Message();
                message.what = MusicControllerService.STOP_SERVICE;
                handler.sendMessage(message);
            }
            notificationManager.cancel(ID);
            isShowNotification = false;
        }
    }
}
