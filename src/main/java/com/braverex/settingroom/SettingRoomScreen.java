/*
 * Lets the user pick the room (zone) to control from the list of discovered zones. On create it
 * registers a handler so UPDATE_ZONE_LIST messages rebuild the list. It marks the zone whose id
 * matches the saved zone id and shows a notice when no zone is known. Picking a different room
 * saves its IP, name and id, restarts remote sync, requests now-playing info and tells the main
 * screen to reload sources. Any pick then closes this screen and the drawer, while the accept
 * button asks the main screen to reload the room list and both buttons close the screen.
 */
package com.braverex.settingroom;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.braverex.language.LanguageManager;
import com.braverex.manager.DataManager;
import com.braverex.manager.MessageManager;
import com.braverex.mzaremote.main.InitActivity;
import com.braverex.mzaremote.main.R;
import com.braverex.zonesetting.ZoneItem;
import com.braverex.zonesetting.ZoneItemAdapter;

import java.util.ArrayList;

public class SettingRoomScreen extends FragmentActivity {
    private ZoneItemAdapter zoneItemAdapter;
    private ListView zoneListSetting;
    private ArrayList<ZoneItem> zoneItems;
    private TextView notifyTextView;
    private TextView notifyRoomText;
    private TextView titleSettingRoom;
    private Button acceptButton;
    private Button cancelButton;
    private LanguageManager languageManager;
    /**
     * Index of the marked row, set by checkRoomSelected to -1 when the saved zone id matches no
     * listed zone.
     */
    private int currentPosition;
    private Handler messageHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_room_screen);
        // Anh xa
        zoneListSetting = (ListView) findViewById(R.id.zoneListSetting);
        titleSettingRoom = (TextView) findViewById(R.id.titleSettingRoom);
        notifyTextView = (TextView) findViewById(R.id.notifyTextView);
        acceptButton = (Button) findViewById(R.id.acceptButton);
        cancelButton = (Button) findViewById(R.id.cancelButton);
        notifyRoomText = (TextView) findViewById(R.id.notifyRoomText);
        // gan Handler cap nhat danh sach phong
        messageHandler = getMessageHandler();
        // Routes zone-list updates to this screen; onDestroy removes the registration only if it
        // is still this handler.
        InitActivity.SYSTEM_MANAGER.getHandlerManager().setZoneListHandler(messageHandler);
        // Load ngon ngu
        languageManager = InitActivity.SYSTEM_MANAGER.getLanguageManager();
        titleSettingRoom.setText(languageManager.getValueKey(R.string.setting_room));
        // Load danh sách phòng
        updateUI();
        notifyRoomText.setText(languageManager.getValueKey(R.string.notify_find_room));
        // Set giao diện danh sách phòng
        InitActivity.DATA_MANAGER.setDividerListView(zoneListSetting);
        // Bắt sự kiện trên từng item trong listview
        zoneListSetting.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // -1 means no row was preselected, so only the tapped row is marked. For example,
                // if the saved id matched nothing and the user taps row 2, row 2 is selected and
                // currentPosition becomes 2.
                if (currentPosition == -1) {
                    // Xét sự kiện nếu vị trí đã chọn là ban đầu
                    zoneItems.get(position).setIsSelected(true);
                    DataManager.deviceItemSelected = zoneItems.get(position).getDeviceItem();
                    zoneItemAdapter.notifyDataSetChanged();
                    // Save thông tin phòng đã chọn
                    InitActivity.CLIENT_SETTING.setIpRemote(DataManager.deviceItemSelected.getZoneIP());
                    InitActivity.CLIENT_SETTING.setZoneName(DataManager.deviceItemSelected.getZoneName());
                    InitActivity.CLIENT_SETTING.setZoneID(DataManager.deviceItemSelected.getZoneID());
                    InitActivity.SYSTEM_MANAGER.getSystemService().startSyncRemote();
                    // Lay thong tin bai hat dang play
                    InitActivity.REMOTE_MANAGER.remoteGetNowPlayingInfo();
                    InitActivity.DATA_MANAGER
                            .sendMessageMainHandler(MessageManager.RELOAD_SOURCE_NEW_ROOM);
                    currentPosition = position;
                } else if (currentPosition != position) {
                    // Xét sự kiện nếu vị trí đã chọn không phải vị trí phòng ban đầu
                    zoneItems.get(position).setIsSelected(true);
                    // Unmarks the previous row so at most one row shows as selected.
                    zoneItems.get(currentPosition).setIsSelected(false);
                    DataManager.deviceItemSelected = zoneItems.get(position).getDeviceItem();
                    zoneItemAdapter.notifyDataSetChanged();
                    // Save thông tin phòng đã chọn
                    InitActivity.CLIENT_SETTING.setIpRemote(DataManager.deviceItemSelected.getZoneIP());
                    InitActivity.CLIENT_SETTING.setZoneName(DataManager.deviceItemSelected.getZoneName());
                    InitActivity.CLIENT_SETTING.setZoneID(DataManager.deviceItemSelected.getZoneID());
                    InitActivity.SYSTEM_MANAGER.getSystemService().startSyncRemote();
                    // Lay thong tin bai hat dang play
                    InitActivity.REMOTE_MANAGER.remoteGetNowPlayingInfo();
                    InitActivity.DATA_MANAGER
                            .sendMessageMainHandler(MessageManager.RELOAD_SOURCE_NEW_ROOM);
                    currentPosition = position;
                }
                // Finishing and closing the drawer run on every tap, including a tap on the
                // already selected row, which otherwise changes nothing.
                finish();
                InitActivity.DATA_MANAGER.sendMessageMainHandler(MessageManager.CLOSE_DRAW_LAYOUT);
            }
        });
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Asks the main screen to rescan rooms; this screen does not wait for the result.
                InitActivity.DATA_MANAGER.sendMessageMainHandler(MessageManager.RELOAD_ROOM_LIST);
                finish();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // A newer room screen may already have registered its own handler.
        if (InitActivity.SYSTEM_MANAGER.getHandlerManager().getZoneListHandler() == messageHandler) {
            InitActivity.SYSTEM_MANAGER.getHandlerManager().setZoneListHandler(null);
        }
        super.onDestroy();
    }

    /**
     * Kiem tra xem phong duoc chon chua
     */
    private void checkRoomSelected() {
        zoneItems = InitActivity.DEVICE_MANAGER.getZoneItems();
        // With no zones the visibilities are left as the layout set them, and updateUI shows the
        // no-room notice.
        if (zoneItems.size() > 0) {
            zoneListSetting.setVisibility(View.VISIBLE);
            acceptButton.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
            notifyTextView.setVisibility(View.GONE);
            // Stops at the first zone whose id equals the saved one. Each earlier mismatch sets -1
            // and blocks closing by an outside touch. For ids [A, B, C] with saved B, i=0 sets -1,
            // and i=1 sets 1 and allows closing by an outside touch. If nothing matches, the
            // screen stays at -1 and cannot be dismissed that way.
            for (int i = 0; i < zoneItems.size(); i++) {
                if (zoneItems.get(i).getDeviceItem().getZoneID().equals(InitActivity.CLIENT_SETTING.getZoneID())) {
                    // Lay thong tin vi tri item danh sach ban dau
                    zoneItems.get(i).setIsSelected(true);
                    currentPosition = i;
                    setFinishOnTouchOutside(true);
                    break;
                } else {
                    currentPosition = -1;
                    setFinishOnTouchOutside(false);
                }
            }
        }
    }

    private void updateUI() {
        checkRoomSelected();
        // The adapter is rebuilt on each update so it wraps the list that checkRoomSelected has
        // just fetched.
        zoneItemAdapter = new ZoneItemAdapter(SettingRoomScreen.this,
                R.layout.zone_setting_item, zoneItems);
        zoneListSetting.setAdapter(zoneItemAdapter);
        if (zoneItems.size() == 0) {
            notifyRoomText.setVisibility(View.VISIBLE);
        } else {
            notifyRoomText.setVisibility(View.GONE);
        }
    }

    private Handler getMessageHandler() {
        Handler.Callback callback = new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case MessageManager.UPDATE_ZONE_LIST:
                        updateUI();
                        break;
                    default:
                        break;
                }
                // Returning false lets Handler.handleMessage run after the callback as well.
                return false;
            }
        };
        // Created in onCreate, so the handler runs its messages on the UI thread and updateUI may
        // touch views.
        return new Handler(callback);
    }
}
