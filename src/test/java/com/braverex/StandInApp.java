package com.braverex;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braverex.manager.DataManager;
import com.braverex.manager.SystemService;
import com.braverex.mzaremote.main.InitActivity;
import com.braverex.mzaremote.main.MainActivity;
import com.braverex.setting.ClientSetting;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.MusicServerStandIn;

/**
 * Test helper: starts the stand-in server on 127.0.0.1, points the app's settings at it and runs the app
 * from InitActivity to MainActivity, the way the launcher does.
 */
public final class StandInApp {

    /**
     * This is set only by start(true). stop() sets it back to null, so a following start(false)
     * test does not see the previous test's server.
     */
    public static MusicServerStandIn server;

    private StandInApp() {
    }

    /** Starts the stand-in (when asked), then the app; returns the MainActivity the splash opened. */
    public static MainActivity start(boolean withServer) throws Exception {
        if (withServer) {
            MusicServerStandIn.setVerbose(false);
            MusicServerStandIn.setPaceMillis(50);
            server = MusicServerStandIn.start(Paths.get("stubs/standin/data"));
        }
        RuntimeEnvironment.getApplication().getSharedPreferences("MZARemoteControl", Context.MODE_PRIVATE).edit()
                .putString("server_ip", "127.0.0.1").putString("ip_remote", "127.0.0.1").commit();
        ActivityController<InitActivity> splash = Robolectric.buildActivity(InitActivity.class).setup();
        // This fails the test if the splash started an activity other than MainActivity.
        MainActivity main = next(splash.get(), MainActivity.class);
        // The splash finished itself; it is destroyed, as Android does.
        splash.pause().stop().destroy();
        idle();
        // Without the server nothing connects, so only the hand-over to MainActivity is checked
        // and nothing is awaited.
        if (withServer) {
            // Both sessions connected and the songs, playlists and records loaded, as a person sees it.
            waitFor(() -> DataManager.isConnectToServer && DataManager.stateConnectToMZARemote
                    && !InitActivity.SYSTEM_MANAGER.getMusicManager().getMusicItemHashMapLocal().isEmpty()
                    && !InitActivity.SYSTEM_MANAGER.getUserPlaylistManager().getUserPlaylistItems().isEmpty()
                    && !InitActivity.SYSTEM_MANAGER.getRecordFileManager().getRecordFileItems().isEmpty(), 20000);
        }
        return main;
    }

    /** The settings that the next start of the app loads (InitActivity reads them from this file). */
    public static ClientSetting savedSetting() {
        ClientSetting setting = new ClientSetting();
        setting.loadSetting(RuntimeEnvironment.getApplication().getSharedPreferences("MZARemoteControl", Context.MODE_PRIVATE));
        return setting;
    }

    /** Builds and shows the activity that {@code from} started last, checking its class. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        // The start can be posted from the app's threads, so the intent is polled for up to 5 s
        // before it is taken.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null, 5000);
        // getNextStartedActivity consumes the intent, so a second next() from the same activity
        // gets the activity started after this one.
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (!type.getName().equals(intent.getComponent().getClassName())) {
            fail("started " + intent.getComponent().getClassName() + ", expected " + type.getName());
        }
        T activity = Robolectric.buildActivity(type, intent).setup().visible().get();
        idle();
        return activity;
    }

    /** Runs the main looper (messages from the app's threads) until the condition holds. */
    public static void waitFor(BooleanSupplier condition, long millis) {
        // The condition is tested before the deadline, so a condition met on the last pass still
        // succeeds. A failure can come up to one idle and one 50 ms sleep late.
        long end = System.currentTimeMillis() + millis;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("condition not met in " + millis + " ms");
            }
            try {
                // A real sleep gives the app's background threads time to run between passes of
                // the looper.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static void idle() {
        // Advances the main looper's clock by 300 ms and runs what falls due, so posts delayed by
        // up to that much fire on each call.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
    }

    /** Every text shown under the view, in order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // INVISIBLE and GONE views are skipped together with all their children, and empty texts
        // are never added.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Stops the app's sessions and threads, then the stand-in. */
    public static void stop() {
        SystemService service = InitActivity.SYSTEM_MANAGER.getSystemService();
        // The service is read before destroyApplication, so its sessions can still be stopped and
        // joined afterwards.
        InitActivity.SYSTEM_MANAGER.destroyApplication();
        if (service != null) {
            service.stopSyncRemote();
            service.stopSyncServer();
            service.stopSyncFile();
        }
        // As MainActivity's exit: the next start's first 36 loads the lists again.
        DataManager.isConnectToServer = false;
        DataManager.stateConnectToMZARemote = false;
        if (server != null) {
            server.stop();
            server = null;
        }
        // The sessions end inside this test: a message one of them posts later would wait in the
        // main looper and reach the next test's screens, after its InitActivity replaced the sessions.
        if (service != null) {
            for (Thread session : new Thread[] {service.getSyncSessionRemote(), service.getSyncSessionServer(),
                    service.getSyncSessionFile()}) {
                try {
                    if (session != null) {
                        // Each join waits at most 10 s, so three stuck sessions delay teardown by
                        // up to 30 s. A timed-out join is not reported.
                        session.join(10000);
                    }
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        }
    }
}
