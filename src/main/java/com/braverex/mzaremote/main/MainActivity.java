package com.braverex.mzaremote.main;

import android.Manifest;
import android.app.Fragment;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.braverex.applicationsetting.SettingScreen;
import com.braverex.data.DeviceItem;
import com.braverex.dialog.PopupDialog;
import com.braverex.language.LanguageManager;
import com.braverex.manager.DataManager;
import com.braverex.manager.MessageManager;
import com.braverex.manager.SystemService;
import com.braverex.menu.MenuItemAdapter;
import com.braverex.menu.MenuItemView;
import com.braverex.musicstore.AllSongOfAlbum;
import com.braverex.musicstore.AllSongOfUserPlaylist;
import com.braverex.musicstore.MusicStoreScreen;
import com.braverex.nowplaying.NowPlayingInfoScreen;
import com.braverex.recorder.SaveRecordDialog;
import com.braverex.recordfile.RecordFileScreen;
import com.braverex.schedule.ScheduleScreen;
import com.braverex.schedulerlist.SchedulerListScreen;
import com.braverex.search.SearchScreen;
import com.braverex.service.MusicControllerService;
import com.braverex.settingroom.SettingRoomScreen;
import com.braverex.soundeffect.SoundEffectScreen;
import com.braverex.systeminfor.SystemInformationScreen;
import com.braverex.uploadfile.UploadFileScreen;

import java.util.ArrayList;

/**
 * Main screen: a side menu, one menu screen (a framework Fragment) at a time, and the shared music
 * controller bar at the bottom. It owns the main handler and the start and the end of the
 * application's threads and sessions.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Holder of the controller bar. AllSongOfAlbum and AllSongOfUserPlaylist take the bar out of it,
     * and onResume puts it back.
     */
    public static LinearLayout controlMusic;

    private ImageButton menuButton;
    private ImageButton searchButton;
    private EditText searchEditText;
    private LinearLayout menuPanel;
    private ListView menuListView;
    private MenuItemAdapter menuItemAdapter;
    private ArrayList<MenuItemView> menuItemViews;
    private LanguageManager languageManager;
    private MainMessageHandler mainMessageHandler;
    /**
     * The screen shown in contentFrame and its menu position. Refresh messages reach it only through
     * this reference.
     */
    private Fragment currentFragment;
    /**
     * Matches the screen onCreate shows first. updateLanguageUI marks the menu row from this
     * value.
     */
    private int currentPosition = DataManager.POSITION_MUSIC_STORE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Without InitActivity (a process started again from the notification) no
        // manager is usable, so the saved fragments are not restored either.
        boolean needInit = InitActivity.SYSTEM_MANAGER.getSystemService() == null;
        // super.onCreate must run even when the activity finishes at once, or the framework
        // throws.
        super.onCreate(needInit ? null : savedInstanceState);
        if (needInit) {
            startActivity(new Intent(this, InitActivity.class));
            finish();
            // Return early: none of the views, handlers or sessions below are set up in an
            // activity that is finishing.
            return;
        }
        setContentView(R.layout.main_screen);

        // Registered first: UPDATE_STATE_MZA_REMOTE arrives about one second after this screen
        // opens and messages sent without a main handler are dropped.
        mainMessageHandler = new MainMessageHandler();
        InitActivity.SYSTEM_MANAGER.getHandlerManager().setMainHandler(mainMessageHandler);

        // The theme map must be filled before the menu, a screen or the controller asks for an icon
        // or a colour.
        if (InitActivity.THEME_MANAGER.getThemeApplicationHashMap().isEmpty()) {
            // BLUE is parsed only when the map is empty, so a theme already loaded is kept.
            InitActivity.THEME_MANAGER.parseXML(DataManager.BLUE);
        }
        languageManager = InitActivity.SYSTEM_MANAGER.getLanguageManager();

        // khai bao bien
        menuButton = (ImageButton) findViewById(R.id.menuButton);
        searchButton = (ImageButton) findViewById(R.id.searchButton);
        searchEditText = (EditText) findViewById(R.id.searchEditText);
        menuPanel = (LinearLayout) findViewById(R.id.menuPanel);
        menuListView = (ListView) findViewById(R.id.menuListView);
        controlMusic = (LinearLayout) findViewById(R.id.control_music);

        // The controller is created once for the process with the application context: its view
        // moves between activities and Glide then does not depend on this activity's lifecycle.
        if (InitActivity.VIEW_MANAGER.getControllerMusic() == null) {
            InitActivity.VIEW_MANAGER.init(getApplicationContext());
        }
        // Needs controlMusic from findViewById and a controller from VIEW_MANAGER, so it must come
        // after both.
        attachControllerMusic();

        // Must run before showScreen, which reads menuItemViews and menuItemAdapter set here.
        updateLanguageUI();
        // Man hinh mac dinh la kho nhac
        showScreen(DataManager.POSITION_MUSIC_STORE);

        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuPanel.setVisibility(menuPanel.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });

        menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The room entry opens a dialog over the current screen, so the selection stays
                // where it is.
                if (position == DataManager.POSITION_SETTING_ROOM) {
                    startActivity(new Intent(MainActivity.this, SettingRoomScreen.class));
                    closeMenu();
                } else {
                    showScreen(position);
                }
            }
        });

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSearchScreen();
            }
        });
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    showSearchScreen();
                    return true;
                }
                return false;
            }
        });

        // The recorder and the upload screen's scan of the storage need these granted at run time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
        }
        // Notification controls; the service builds its handler in onStartCommand.
        MusicControllerService.isDestroyApp = false;
        startService(new Intent(this, MusicControllerService.class));

        // The threads and the sessions start here, after the main handler is registered: the
        // server session's first STATUS_CONNECTED_SERVER loads the lists and would be dropped
        // without it. All of them reuse what already runs.
        InitActivity.SYSTEM_MANAGER.startApplication();
        // The server and file sessions start together, and only when no server session exists. The
        // remote session is started on every create.
        if (InitActivity.SYSTEM_MANAGER.getSystemService().getSyncSessionServer() == null) {
            InitActivity.SYSTEM_MANAGER.getSystemService().startSyncServer();
            InitActivity.SYSTEM_MANAGER.getSystemService().startSyncFile();
        }
        InitActivity.SYSTEM_MANAGER.getSystemService().startSyncRemote();
        InitActivity.DATA_MANAGER.startTimeOutConnectToServer();
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // 1 means return via back/up, which slides in from the right; 2 slides in from the top.
        if (DataManager.backActivity == 1) {
            overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
        } else if (DataManager.backActivity == 2) {
            overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_top);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The song lists of an album or a playlist took the bar; it comes back here.
        attachControllerMusic();
        // Set by the music button of NowPlayingInfoScreen: a new MusicStoreScreen reads and clears
        // the flag in onCreateView and opens in add mode.
        if (DataManager.isBackAllSong) {
            showScreen(DataManager.POSITION_MUSIC_STORE);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The notification takes over the controls while this screen is hidden.
        if (!isFinishing()) {
            sendMessageMusicService(MusicControllerService.SHOW_MUSIC_CONTROL);
        }
    }

    @Override
    protected void onDestroy() {
        // A newer MainActivity (the notification starts one with CLEAR_TOP) may already have
        // registered its own handler.
        if (mainMessageHandler != null
                && InitActivity.SYSTEM_MANAGER.getHandlerManager().getMainHandler() == mainMessageHandler) {
            InitActivity.SYSTEM_MANAGER.getHandlerManager().setMainHandler(null);
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open menu. Only a second back asks to exit.
        if (menuPanel.getVisibility() == View.VISIBLE) {
            closeMenu();
            return;
        }
        // Hoi truoc khi thoat ung dung
        Intent intent = new Intent(this, PopupDialog.class);
        intent.putExtra(DataManager.SHOW_POPUP, DataManager.EXIT_APP_PROCESS);
        intent.putExtra(DataManager.MESSAGE_POPUP, languageManager.getValueKey(R.string.exit_app) + "?");
        // The answer arrives in onActivityResult under this request code.
        startActivityForResult(intent, DataManager.GET_MESSAGE_EXIT_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancel, or a touch outside the dialog, keeps the application open.
        if (requestCode == DataManager.GET_MESSAGE_EXIT_REQUEST && resultCode == RESULT_OK) {
            exitApplication();
        }
    }

    /**
     * Shutdown of everything the splash and onCreate started: the worker threads, the three
     * sessions and the notification service.
     */
    private void exitApplication() {
        SystemService systemService = InitActivity.SYSTEM_MANAGER.getSystemService();
        InitActivity.SYSTEM_MANAGER.destroyApplication();
        systemService.stopSyncRemote();
        systemService.stopSyncServer();
        systemService.stopSyncFile();
        // Cleared so the next start begins disconnected. Its first STATUS_CONNECTED_SERVER then
        // resets the folder messages and the lists load again.
        DataManager.isConnectToServer = false;
        DataManager.stateConnectToMZARemote = false;

        // The notification controls go with the service; a notification still shown would drive
        // the stopped sessions.
        MusicControllerService.isDestroyApp = true;
        stopService(new Intent(this, MusicControllerService.class));
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancelAll();
        finish();
    }

    /**
     * Moves the controller bar into controlMusic, from whichever container holds it.
     */
    private void attachControllerMusic() {
        View controllerView = InitActivity.VIEW_MANAGER.getControllerMusic().getView();
        // A view can have only one parent. addView on a view that still has one throws
        // IllegalStateException, so it is removed from the old holder first.
        if (controllerView.getParent() != controlMusic) {
            if (controllerView.getParent() != null) {
                ((ViewGroup) controllerView.getParent()).removeView(controllerView);
            }
            controlMusic.addView(controllerView);
        }
    }

    /**
     * Texts that follow the application language: the menu labels (rebuilt) and the search hint.
     */
    private void updateLanguageUI() {
        searchEditText.setHint(languageManager.getValueKey(R.string.search));
        // The labels are fixed when the list is built, and row 0 shows the room name.
        menuItemViews = InitActivity.DATA_MANAGER.getMenuItemViews();
        for (int i = 0; i < menuItemViews.size(); i++) {
            // The row is marked from currentPosition, so rebuilding after a language or room
            // change keeps the shown screen highlighted.
            menuItemViews.get(i).setIsSelected(i == currentPosition);
        }
        // A new adapter is built because the labels are fixed when the list is built.
        menuItemAdapter = new MenuItemAdapter(this, R.layout.menu_item, menuItemViews);
        menuListView.setAdapter(menuItemAdapter);
    }

    /**
     * Shows the screen of a menu position in contentFrame, marks its row and closes the menu.
     */
    private void showScreen(int position) {
        Fragment fragment;
        switch (position) {
            case DataManager.POSITION_RECORD_FILE:
                fragment = new RecordFileScreen();
                break;
            case DataManager.POSITION_SCHEDULER_LIST:
                fragment = new SchedulerListScreen();
                break;
            case DataManager.POSITION_UPLOAD_FILE:
                fragment = new UploadFileScreen();
                break;
            case DataManager.POSITION_SOUND_EFFECT:
                fragment = new SoundEffectScreen();
                break;
            case DataManager.POSITION_APPLICATION_SETTING:
                fragment = new SettingScreen();
                break;
            case DataManager.POSITION_SYSTEM_INFO:
                fragment = new SystemInformationScreen();
                break;
            case DataManager.POSITION_MUSIC_STORE:
            default:
                // An unknown position shows the music store and is stored as such, so the
                // highlighted row matches the screen.
                position = DataManager.POSITION_MUSIC_STORE;
                fragment = new MusicStoreScreen();
                break;
        }
        // commit() is asynchronous. Until the transaction runs, the new screen is not added,
        // isShowing returns false and refresh messages for it are ignored.
        getFragmentManager().beginTransaction().replace(R.id.contentFrame, fragment).commit();
        currentFragment = fragment;
        currentPosition = position;
        // menuItemViews is null until updateLanguageUI has run once.
        for (int i = 0; i < menuItemViews.size(); i++) {
            menuItemViews.get(i).setIsSelected(i == position);
        }
        menuItemAdapter.notifyDataSetChanged();
        closeMenu();
    }

    private void closeMenu() {
        menuPanel.setVisibility(View.GONE);
    }

    /**
     * True while the given screen is the one shown and its views exist, so a refresh is safe.
     */
    private boolean isShowing(Class<? extends Fragment> screen) {
        // isInstance is false for null, so no screen yet means false.
        return screen.isInstance(currentFragment) && currentFragment.isAdded()
                && currentFragment.getView() != null;
    }

    private void showSearchScreen() {
        // SearchScreen reads the keyword from a Bundle under KEY_SEND.
        Bundle content = new Bundle();
        // Trimmed. An empty keyword still opens the search screen.
        content.putString(DataManager.KEY_VALUE, searchEditText.getText().toString().trim());
        Intent intent = new Intent(this, SearchScreen.class);
        intent.putExtra(DataManager.KEY_SEND, content);
        startActivity(intent);
    }

    /**
     * Posts to the notification service only when it has a handler and the player has a current
     * song, which the service reads without checking.
     */
    private void sendMessageMusicService(int what) {
        int index = NowPlayingInfoScreen.NOW_PLAYING_SYNC.getCurrentIndex();
        // Both bounds are checked, so an empty queue or an index of -1 sends nothing.
        if (MusicControllerService.handler != null && index >= 0
                && index < NowPlayingInfoScreen.NOW_PLAYING_SYNC.getNameSongs().size()) {
            MusicControllerService.handler.sendEmptyMessage(what);
        }
    }

    /**
     * Handler of the main screen. Messages for a screen that is not showing are ignored.
     */
    private class MainMessageHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            switch (msg.what) {
                // Doi ngon ngu: the key is already set by SettingScreen
                case MessageManager.UPDATE_LANGUAGE_ENGLISH:
                case MessageManager.UPDATE_LANGUAGE_VIETNAMESE:
                    updateLanguageUI();
                    // The controller bar has its own texts and is refreshed separately from the
                    // screen.
                    InitActivity.VIEW_MANAGER.getControllerMusic().updateUI();
                    if (isShowing(SettingScreen.class)) {
                        ((SettingScreen) currentFragment).updateUI();
                    }
                    break;
                case MessageManager.SHOW_NOW_PLAYING_INFO:
                    startActivity(new Intent(MainActivity.this, NowPlayingInfoScreen.class));
                    break;
                case MessageManager.UPDATE_MUSIC_STORE:
                    if (isShowing(MusicStoreScreen.class)) {
                        ((MusicStoreScreen) currentFragment).updateUI();
                    }
                    // The "uploaded" marks are read from the same song list.
                    if (isShowing(UploadFileScreen.class)) {
                        ((UploadFileScreen) currentFragment).updateUI();
                    }
                    break;
                case MessageManager.UPDATE_USER_PLAYLIST:
                    if (isShowing(MusicStoreScreen.class)) {
                        ((MusicStoreScreen) currentFragment).getUserPlaylistView().updateUI();
                    }
                    break;
                // The saved room is followed when the server reports it with a new address.
                case MessageManager.UPDATE_ZONE: {
                    DeviceItem deviceItem = InitActivity.DEVICE_MANAGER.getDeviceItemHashMap()
                            .get(InitActivity.CLIENT_SETTING.getZoneID());
                    // An empty address, or the one already in use, changes nothing. This avoids
                    // restarting the remote session for no reason.
                    if (deviceItem != null && deviceItem.getZoneIP().length() > 0
                            && !deviceItem.getZoneIP().equals(InitActivity.CLIENT_SETTING.getIpRemote())) {
                        InitActivity.CLIENT_SETTING.setIpRemote(deviceItem.getZoneIP());
                        InitActivity.CLIENT_SETTING.setZoneName(deviceItem.getZoneName());
                        // Started after the new address is saved, so the session connects to it.
                        InitActivity.SYSTEM_MANAGER.getSystemService().startSyncRemote();
                        // Row 0 shows the room name, so the menu is rebuilt.
                        updateLanguageUI();
                    }
                    break;
                }
                // Phong moi da duoc chon trong SettingRoomScreen
                case MessageManager.RELOAD_SOURCE_NEW_ROOM:
                    // The rebuilt menu shows the new room's name in row 0.
                    updateLanguageUI();
                    InitActivity.VIEW_MANAGER.getControllerMusic().reloadSongImage();
                    break;
                case MessageManager.GET_SOUND_EFFECT_INFO:
                    if (isShowing(SoundEffectScreen.class)) {
                        ((SoundEffectScreen) currentFragment).updateUI();
                    }
                    break;
                // The microphone would record the room's music, so it is paused first.
                case MessageManager.START_RECORD:
                    if (DataManager.isPlayingMusic) {
                        // Sent only while music plays, so a paused room gets no extra command.
                        InitActivity.REMOTE_MANAGER.remotePauseMusic();
                    }
                    break;
                case MessageManager.UPLOAD_MUSIC_COMPLETE:
                    if (isShowing(UploadFileScreen.class)) {
                        // updateUI builds the adapter that resetUI needs.
                        ((UploadFileScreen) currentFragment).updateUI();
                        ((UploadFileScreen) currentFragment).resetUI();
                    }
                    break;
                case MessageManager.UPDATE_LIST_UPLOAD:
                    if (isShowing(UploadFileScreen.class)) {
                        ((UploadFileScreen) currentFragment).updateUI();
                    }
                    break;
                // CLIENT_SCHEDULE_OBJECT was filled by the sender
                case MessageManager.SHOW_SCHEDULE_SCREEN:
                case MessageManager.SHOW_EDIT_SCHEDULE_SCREEN:
                    startActivity(new Intent(MainActivity.this, ScheduleScreen.class));
                    break;
                case MessageManager.UPDATE_CONTROL_MUSIC:
                    InitActivity.VIEW_MANAGER.getControllerMusic().updateUI();
                    sendMessageMusicService(MusicControllerService.UPDATE_MUSIC_SERVICE);
                    break;
                case MessageManager.UPDATE_SCHEDULE_LIST:
                    if (isShowing(SchedulerListScreen.class)) {
                        ((SchedulerListScreen) currentFragment).updateListScheduleUI();
                    }
                    break;
                case MessageManager.UPDATE_RECORDFILE:
                    if (isShowing(RecordFileScreen.class)) {
                        ((RecordFileScreen) currentFragment).updateUI();
                    }
                    break;
                case MessageManager.SHOW_MENU_MUSICSTORE:
                    if (isShowing(MusicStoreScreen.class)) {
                        ((MusicStoreScreen) currentFragment).showMenuAllSong();
                    }
                    break;
                case MessageManager.HIDE_MENU_MUSICSTORE:
                    if (isShowing(MusicStoreScreen.class)) {
                        ((MusicStoreScreen) currentFragment).hideMenuAllSong();
                    }
                    break;
                // DataManager.positionAlbum / positionPlaylist were set by the sender
                case MessageManager.SHOW_SONG_OF_ALBUM:
                    startActivity(new Intent(MainActivity.this, AllSongOfAlbum.class));
                    break;
                case MessageManager.SHOW_SONG_OF_PLAYLIST:
                    startActivity(new Intent(MainActivity.this, AllSongOfUserPlaylist.class));
                    break;
                case MessageManager.SHOW_SAVE_RECORD_DIALOG:
                    startActivity(new Intent(MainActivity.this, SaveRecordDialog.class));
                    break;
                case MessageManager.CLOSE_DRAW_LAYOUT:
                    closeMenu();
                    break;
                // Sent on every (re)connect; the lists are downloaded again only after a loss.
                case MessageManager.STATUS_CONNECTED_SERVER:
                    // The reset happens once per loss: on the first connect after start, and after
                    // a disconnect.
                    if (!DataManager.isConnectToServer) {
                        InitActivity.SYSTEM_MANAGER.getFolderMessage().resetMessage();
                    }
                    DataManager.isConnectToServer = true;
                    break;
                // Sent about twice a second while the server is down
                case MessageManager.STATUS_DISCONNECTED_SERVER:
                    DataManager.isConnectToServer = false;
                    break;
                case MessageManager.STATUS_CONNECTED_MZA:
                    DataManager.stateConnectToMZARemote = true;
                    // On each connection to the room, ask for the now-playing state at once.
                    InitActivity.REMOTE_MANAGER.remoteGetNowPlayingInfo();
                    break;
                case MessageManager.STATUS_DISCONNECTED_MZA:
                    DataManager.stateConnectToMZARemote = false;
                    break;
                // The accept button of an empty room list: ask the server again and show the list,
                // which refreshes itself when the rooms arrive.
                case MessageManager.RELOAD_ROOM_LIST:
                    InitActivity.REMOTE_MANAGER.remoteGetListZone();
                    startActivity(new Intent(MainActivity.this, SettingRoomScreen.class));
                    break;
                // The timer is not cancelled on connect, so the real state decides.
                case MessageManager.TIME_OUT_CONNECT:
                    // The toast shows only if no connection has been made by the time the timer
                    // fires.
                    if (!DataManager.isConnectToServer) {
                        Toast.makeText(MainActivity.this, languageManager.getValueKey(R.string.disconnect_server),
                                Toast.LENGTH_LONG).show();
                    }
                    break;
                // Start-up state is ready: refresh the player state when the room is connected.
                case MessageManager.UPDATE_STATE_MZA_REMOTE:
                    if (DataManager.stateConnectToMZARemote) {
                        InitActivity.REMOTE_MANAGER.remoteGetNowPlayingInfo();
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
