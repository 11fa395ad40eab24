package com.braverex.mzaremote.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;

import com.braverex.manager.DataManager;
import com.braverex.manager.DeviceManager;
import com.braverex.manager.MessageManager;
import com.braverex.manager.PathManager;
import com.braverex.manager.RemoteManager;
import com.braverex.manager.SystemManager;
import com.braverex.manager.ViewManager;
import com.braverex.setting.ClientSetting;
import com.braverex.theme.ThemeManager;
import com.braverex.util.FileManager;

/**
 * Splash screen. The static managers live for the whole process and are reached by other classes
 * through InitActivity.
 */
public class InitActivity extends AppCompatActivity {

    // Tạo đối tượng quản lý hệ thống và các đối tượng
    public static final SystemManager SYSTEM_MANAGER = new SystemManager();
    public static final PathManager PATH_MANAGER = new PathManager();
    public static final ClientSetting CLIENT_SETTING = new ClientSetting();
    public static final DeviceManager DEVICE_MANAGER = new DeviceManager();
    public static final ThemeManager THEME_MANAGER = new ThemeManager();
    public static final DataManager DATA_MANAGER = new DataManager();
    public static final ViewManager VIEW_MANAGER = new ViewManager();
    public static final RemoteManager REMOTE_MANAGER = new RemoteManager();



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.init_screen);

        // FileManager is set up first, before the managers that may read or write files during
        // their init.
        FileManager.create(getApplicationContext());

        THEME_MANAGER.init(this);
        SYSTEM_MANAGER.init(this);

        // Load cài đặt từ SharedPreferences
        CLIENT_SETTING.loadSetting(getSharedPreferences("MZARemoteControl", MODE_PRIVATE));

        // The static context must be set before DATA_MANAGER.init, which may use it.
        DataManager.context = getApplicationContext();
        DATA_MANAGER.init();

        InitMessageHandler initMessageHandler = new InitMessageHandler();
        // The handler is registered before the timer thread starts, so COMPLATED_INIT_DATA has a
        // target when it is sent.
        SYSTEM_MANAGER.getHandlerManager().setInitHandler(initMessageHandler);

        // Bắt đầu tìm kiếm server
        SYSTEM_MANAGER.getServerFinder().start();

        // Sau 2 giây tự động chuyển vào Main Activity
        Thread timerThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // After 2000 ms the timer posts COMPLATED_INIT_DATA to the init handler, and
                    // the switch to MainActivity happens on the handler's thread. If the thread is
                    // interrupted, nothing is posted and the screen stays.
                    Thread.sleep(2000);
                    SYSTEM_MANAGER.getHandlerManager().sendMessage(SYSTEM_MANAGER.getHandlerManager().getInitHandler(), MessageManager.COMPLATED_INIT_DATA);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });

        timerThread.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
    }

    private class InitMessageHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            switch (msg.what) {
                // Chuyển sang Main Activity
                case MessageManager.COMPLATED_INIT_DATA: {
                    Intent intent = new Intent(InitActivity.this, MainActivity.class);
                    startActivity(intent);
                    // finish() removes the splash from the back stack, so Back from MainActivity
                    // does not return here.
                    finish();
                    break;
                }
                default:
                    break;
            }
        }
    }
}
