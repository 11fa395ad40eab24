/*
 * Holds the app-wide constants and static flags, and builds shared UI helpers from the client
 * settings and language manager. The static context must be set before any call that builds views,
 * converts dp or loads images, because dpToPixel, the swipe items and Glide all read it. init must
 * run before getMenuItemViews, getEffectItems, the creator getters and getCoverImage, since it
 * sets languageManager, the three swipe menu creators and basicAuth. Background events reach the
 * screens through the send*Handler methods, which post a bare message code to whichever handler is
 * registered in HandlerManager, and through two CountDownTimers that post to the main handler when
 * they finish.
 */
package com.braverex.manager;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.CountDownTimer;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.ListView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.braverex.data.DeviceItem;
import com.braverex.data.MusicItem;
import com.braverex.language.LanguageManager;
import com.braverex.menu.MenuItemView;
import com.braverex.mzaremote.main.InitActivity;
import com.braverex.mzaremote.main.R;
import com.braverex.soundeffect.EffectItem;
import com.braverex.util.CircleTransform;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;

import java.util.ArrayList;

public class DataManager {
    /**
     * Equals 524288 bytes (512 KiB).
     */
    public static final int BUFFER_SIZE = 0x80000;
    public static final String RECORDS_KEY = "Record";
    public static final String RECORDS = "Records/";
    public static final String SONGS = "Songs/";
    public static final String USER_PLAYLIST = "UserPlaylist/";
    public static final String SHOW_POPUP = "SHOW_POPUP";
    public static final String MESSAGE_POPUP = "MESSAGE_POPUP";
    public static final String NAME_PLAYLIST = "name-playlist";
    public static final String SONG_ARTIST = "song-artist";
    public static final String SERVER_IP = "server_ip";
    public static final String SERVER_USERNAME = "server_name";
    public static final String SERVER_PASSWORD = "server_pass";
    public static final String SERVER_PORT = "server_port";
    public static final String IP_REMOTE = "ip_remote";
    public static final String PORT_REMOTE = "port_remote";
    public static final String ZONE_NAME = "zone_name";
    public static final String ZONE_ID = "zoned_id";
    public static final String KEY_SEND = "key send";
    public static final String KEY_VALUE = "key value";
    public static final String CURRENT_INDEX = "current-index";
    public static final String CURRENT_TIME = "current-time";
    public static final String TOTAL_TIME = "total-time";

    public static final String SHUFFLE = "shuffle";
    public static final String REPEAT = "repeat";
    public static final String PLAY = "play";
    public static final String VOLUME_NOWPLAYING = "volume";
    public static final int ENABLE_ALPHA_COLOR = 250;
    public static final int DISABLE_ALPHA_COLOR = 64;
    public static final int EXIT_APP_PROCESS = 200;
    public static final int GET_MESSAGE_EXIT_REQUEST = 201;

    /**
     * Indexes 0 to 7 match the order in which getMenuItemViews adds its eight entries.
     * POSITION_DLNA_SERVER and POSITION_CUSTOM_EFFECT have no entry in that list, and 9 is unused.
     */
    public static final int POSITION_SETTING_ROOM = 0;
    public static final int POSITION_MUSIC_STORE = 1;
    public static final int POSITION_RECORD_FILE = 2;
    public static final int POSITION_SCHEDULER_LIST = 3;
    public static final int POSITION_UPLOAD_FILE = 4;
    public static final int POSITION_SOUND_EFFECT = 5;
    public static final int POSITION_APPLICATION_SETTING = 6;
    public static final int POSITION_SYSTEM_INFO = 7;
    public static final int POSITION_DLNA_SERVER = 8;
    public static final int POSITION_CUSTOM_EFFECT = 10;

    public static final int REPEAT_0 = 0;
    public static final int REPEAT_1 = 1;
    public static final int REPEAT_A = 2;

    public static final String ENGLISH = "en";
    public static final String VIETNAMESE = "vi";
    public static final String IP_SERVER = "10.2.75.186";

    public static final String BLUE = "blue.xml";

    public static final int PORT = 8989;

    /**
     * Static and shared by every instance. It is null until assigned, and dpToPixel then fails
     * with a NullPointerException on getResources().
     */
    public static Context context;
    public static String NAME_LANGUAGE = "English";
    public static String LANGUAGE_KEY = ENGLISH;
    public static String THEME_NAME = "black";
    public static String MIN_SIZE_UPLOAD = "2";

    /**
     * Stays null until init runs. getCoverImage sends it as the Authorization header on every
     * cover request.
     */
    public static String basicAuth = null;

    private SwipeMenuCreator creator;
    private SwipeMenuCreator creatorNowPlaying;
    private SwipeMenuCreator creatorRecordFile;

    private CountDownTimer countDownTimer;
    private CountDownTimer timeLimit;

    /**
     * DEFAULT_PROGRESS is the midpoint of a 0 to MAX_PROGRESS range: 1500 of 3000.
     */
    public static final int DEFAULT_PROGRESS = 1500;
    public static final int MAX_PROGRESS = 3000;
    public static int balanceValue = 50;
    private LanguageManager languageManager;
    public static int backActivity = 0;
    public static boolean iSaveRecord = false;
    public static boolean isBackNowPlaying = false;
    public static boolean isConnectToServer = false;
    /**
     * Only the timer started by init sets this, to true, 3 s after init, whatever the connection
     * state is.
     */
    public static boolean stateConnectToServer = false;
    public static boolean stateConnectToMZARemote = false;

    public static boolean isControllerMusicNowPlaying = true;
    public static boolean isPlayingMusic = false;
    public static boolean isBackAllSong = false;
    public static DeviceItem deviceItemSelected = null;
    public static int positionPlaylist;
    public static int positionAlbum;

    /**
     * The order matters: basicAuth and languageManager are set first because the creators and
     * later getters depend on them. With user "user" and password "pw", "user:pw" encodes to
     * "dXNlcjpwdw==", so basicAuth becomes "Basic dXNlcjpwdw==".
     */
    public void init() {
        String auth = InitActivity.CLIENT_SETTING.getServerUserName() + ":"
                + InitActivity.CLIENT_SETTING.getServerPassword();
        byte[] data = null;
        // String.getBytes() without an argument uses the platform default charset, which is UTF-8
        // on Android.
        data = auth.getBytes();
        // NO_WRAP keeps the encoded text on one line. The DEFAULT flag would append a line feed,
        // and that would end up inside the header value.
        basicAuth = "Basic " + new String(Base64.encode(data, Base64.NO_WRAP));
        // Captured once here. The creators, getMenuItemViews and getEffectItems all read this
        // field, so calling any of them before init throws a NullPointerException.
        languageManager = InitActivity.SYSTEM_MANAGER.getLanguageManager();
        // step 1. create a MenuCreator
        creator = new SwipeMenuCreator() {
            // The swipe list calls create for each menu it builds. The title is therefore looked
            // up on every call, not once when init runs.
            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        DataManager.this.context);
                // set item width
                deleteItem.setWidth(InitActivity.DATA_MANAGER.dpToPixel(90));
                // set item title
                deleteItem.setTitle(languageManager.getValueKey(R.string.delete_text));

                deleteItem.setTitleSize(12);
                deleteItem.setTitleColor(Color.parseColor("#ffffff"));

                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.parseColor("#e31c46")));
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };

        // Builds the same single red delete item as creator, but as a separate instance for the
        // now-playing list.
        creatorNowPlaying = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        DataManager.this.context);
                // set item width
                deleteItem.setWidth(InitActivity.DATA_MANAGER.dpToPixel(90));
                // set item title
                deleteItem.setTitle(languageManager.getValueKey(R.string.delete_text));
                deleteItem.setTitleSize(12);
                deleteItem.setTitleColor(Color.parseColor("#ffffff"));

                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.parseColor("#e31c46")));
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };

        // Adds two items in order, edit and then delete, so edit sits at index 0 and delete at
        // index 1 of the menu.
        creatorRecordFile = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create "edit" item
                SwipeMenuItem editItem = new SwipeMenuItem(
                        DataManager.this.context);
                // set item width
                editItem.setWidth(InitActivity.DATA_MANAGER.dpToPixel(90));
                // set item title
                editItem.setTitle(languageManager.getValueKey(R.string.edit_text));
                editItem.setTitleSize(12);
                editItem.setTitleColor(Color.parseColor("#ffffff"));

                // set item background
                editItem.setBackground(new ColorDrawable(Color.parseColor("#5bb3e3")));
                // add to menu
                menu.addMenuItem(editItem);

                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        DataManager.this.context);
                // set item width
                deleteItem.setWidth(InitActivity.DATA_MANAGER.dpToPixel(90));
                // set item title
                deleteItem.setTitle(languageManager.getValueKey(R.string.delete_text));
                deleteItem.setTitleSize(12);
                deleteItem.setTitleColor(Color.parseColor("#ffffff"));

                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.parseColor("#e31c46")));
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };

        // Starts the 3 s timer that sets stateConnectToServer and posts UPDATE_STATE_MZA_REMOTE.
        // Each call of init starts another such timer.
        stateConnectToServer();
    }

    /**
     * Builds a new list on every call. The first title is the zone name taken from the client
     * settings, and the other seven are localized strings. Changing the order here changes what
     * each POSITION_* constant points at.
     */
    public ArrayList<MenuItemView> getMenuItemViews() {
        ArrayList<MenuItemView> menuItemViews = new ArrayList<>();
        menuItemViews
                .add(new MenuItemView(InitActivity.THEME_MANAGER.getUI("select_room_icon_menu_blue"),
                        InitActivity.CLIENT_SETTING.getZoneName(), false));
        menuItemViews.add(new MenuItemView(InitActivity.THEME_MANAGER.getUI("music_store_icon_menu_blue"),
                languageManager.getValueKey(R.string.music_store),
                false));
        menuItemViews
                .add(new MenuItemView(InitActivity.THEME_MANAGER.getUI("record_file_icon_menu_blue"),
                        languageManager.getValueKey(R.string.record_file), false));
        menuItemViews.add(new MenuItemView(InitActivity.THEME_MANAGER.getUI("schedule_list_icon_menu_blue"), languageManager.getValueKey(R.string.schedule_list),
                false));
        menuItemViews
                .add(new MenuItemView(InitActivity.THEME_MANAGER.getUI("upload_icon_menu_blue"),
                        languageManager.getValueKey(R.string.upload), false));
        menuItemViews.add(new MenuItemView(InitActivity.THEME_MANAGER.getUI("sound_effect_icon_menu_blue"), languageManager.getValueKey(R.string.sound_effect),
                false));
        menuItemViews
                .add(new MenuItemView(InitActivity.THEME_MANAGER.getUI("setting_icon_menu_blue"), languageManager.getValueKey(R.string.application_setting),
                        false));
        menuItemViews
                .add(new MenuItemView(InitActivity.THEME_MANAGER.getUI("setting_icon_system_info_blue"),
                        languageManager.getValueKey(R.string.system_information),
                        false));
        return menuItemViews;
    }

    /**
     * Returns eleven localized effect names in fixed order, with default at index 0 and custom at
     * index 10. Callers that use the index depend on this order.
     */
    public ArrayList<EffectItem> getEffectItems() {
        ArrayList<EffectItem> effectItems = new ArrayList<>();
        effectItems.add(new EffectItem(languageManager.getValueKey(R.string.effect_default)));
        effectItems.add(new EffectItem(languageManager.getValueKey(R.string.effect_classical)));
        effectItems.add(new EffectItem(languageManager.getValueKey(R.string.effect_dance)));
        effectItems.add(new EffectItem(languageManager.getValueKey(R.string.effect_flat)));
        effectItems.add(new EffectItem(languageManager.getValueKey(R.string.effect_folk)));
        effectItems.add(new EffectItem(languageManager.getValueKey(R.string.effect_heavymetal)));
        effectItems.add(new EffectItem(languageManager.getValueKey(R.string.effect_hiphop)));
        effectItems.add(new EffectItem(languageManager.getValueKey(R.string.effect_jazz)));
        effectItems.add(new EffectItem(languageManager.getValueKey(R.string.effect_pop)));
        effectItems.add(new EffectItem(languageManager.getValueKey(R.string.effect_rock)));
        effectItems.add(new EffectItem(languageManager.getValueKey(R.string.effect_custom)));
        return effectItems;
    }

    /**
     * applyDimension multiplies dp by the display density, and the int cast truncates: 90 dp at
     * density 2.625 gives 236.25, which becomes 236 px.
     */
    public int dpToPixel(int dp) {
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dp,
                this.context.getResources().getDisplayMetrics());
    }

    /**
     * The divider colour comes from the current theme, and the height is fixed at 1 px whatever
     * the density.
     */
    public void setDividerListView(ListView listView) {
        listView.setDivider(new ColorDrawable(InitActivity.THEME_MANAGER.getTextColor("divider_listView")));
        listView.setDividerHeight(1);
    }

    /**
     * Does nothing when no main handler is registered. The message carries only its what code,
     * with no arguments or object.
     */
    public void sendMessageMainHandler(int msg) {
        if (InitActivity.SYSTEM_MANAGER.getHandlerManager().getMainHandler() != null) {
            InitActivity.SYSTEM_MANAGER.getHandlerManager()
                    .sendMessage(InitActivity.SYSTEM_MANAGER.getHandlerManager()
                            .getMainHandler(), msg);
        }
    }

    /**
     * Same pattern as sendMessageMainHandler, aimed at the schedule handler.
     */
    public void sendMessageScheduleHandler(int msg) {
        if (InitActivity.SYSTEM_MANAGER.getHandlerManager().getScheduleHandler() != null) {
            InitActivity.SYSTEM_MANAGER.getHandlerManager()
                    .sendMessage(InitActivity.SYSTEM_MANAGER.getHandlerManager()
                            .getScheduleHandler(), msg);
        }
    }

    /**
     * Same pattern as sendMessageMainHandler, aimed at the now-playing handler.
     */
    public void sendMessageNowPlayingHandler(int msg) {
        if (InitActivity.SYSTEM_MANAGER.getHandlerManager().getNowPlayingHandler() != null) {
            InitActivity.SYSTEM_MANAGER.getHandlerManager()
                    .sendMessage(InitActivity.SYSTEM_MANAGER.getHandlerManager()
                            .getNowPlayingHandler(), msg);
        }
    }

    /**
     * Loads the cover for the item from the server, sends the Basic auth header and crops the
     * image to a circle before it is shown. For example, an item named "My Song" is requested as
     * "<cover url>My%20Song.jpg".
     */
    public void getCoverImage(MusicItem item, ImageView imageView) {
        // Builds the URL from the item name, percent-encoded as one path segment, plus ".jpg".
        String coverUrl = InitActivity.PATH_MANAGER.getCoverUrl() + Uri.encode(item.getName()) + ".jpg";
        // The header value is basicAuth, so init must have run first.
        GlideUrl glideUrl = new GlideUrl(coverUrl, new LazyHeaders.Builder()
                .addHeader("Authorization", basicAuth)
                .build());
        // Glide is bound to the static context, not to an Activity or Fragment.
        Glide.with(context)
                .load(glideUrl)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .transform(new CircleTransform(context))
                .into(imageView);
    }

    public SwipeMenuCreator getCreator() {
        return creator;
    }

    public SwipeMenuCreator getCreatorNowPlaying() {
        return creatorNowPlaying;
    }

    public SwipeMenuCreator getCreatorRecordFile() {
        return creatorRecordFile;
    }

    /**
     * Each call cancels the previous timer and starts a new one. After 20 s it posts
     * TIME_OUT_CONNECT; the main handler checks whether the server is connected by then.
     */
    public void startTimeOutConnectToServer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Runs 20000 ms in total. The 1000 ms tick interval has no effect because onTick is empty.
        countDownTimer = new CountDownTimer(20000, 1000) {
            @Override
            public void onTick(long millis) {
            }

            @Override
            public void onFinish() {
                sendMessageMainHandler(MessageManager.TIME_OUT_CONNECT);
            }
        };
        countDownTimer.start();
    }


    /**
     * Runs a single 3 s timer with no cancel path. When it finishes it sets the flag and posts
     * UPDATE_STATE_MZA_REMOTE to the main handler, if one is registered.
     */
    private void stateConnectToServer() {
        timeLimit = new CountDownTimer(3000, 1000) {

            @Override
            public void onTick(long millis) {
            }

            @Override
            public void onFinish() {
                stateConnectToServer = true;
                Log.e("stateConnectToServer", "TRUE");
                InitActivity.DATA_MANAGER.sendMessageMainHandler(MessageManager.UPDATE_STATE_MZA_REMOTE);
            }
        };
        timeLimit.start();
    }
}
