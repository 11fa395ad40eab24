package com.braverex;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import com.braverex.mzaremote.main.MainActivity;
import com.braverex.mzaremote.main.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command of the README (not one of the tests: its name keeps it out of a plain
 * {@code mvn test}). It starts the stand-in server with stubs/standin/data on 127.0.0.1, points
 * the app's settings at it and runs the app in Robolectric from InitActivity until MainActivity
 * shows the server's songs, then prints the screen's texts, writes target/start-app.png and
 * stops both.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @After
    public void stop() {
        StandInApp.stop();
    }

    @Test
    public void run() throws Exception {
        MainActivity main = StandInApp.start(true);
        ListView songs = main.findViewById(R.id.allSongListView);
        // List rows exist only after layout, so this waits until the list has drawn at least one
        // song.
        StandInApp.waitFor(() -> songs.getChildCount() > 0, 15000);
        View screen = main.getWindow().getDecorView();
        System.out.println("[StartApp] MainActivity shows: " + StandInApp.texts(screen));

        // The decor view's size comes from the layout done when the activity was shown. The native
        // graphics mode on the class is what draws real pixels into the bitmap.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/start-app.png");
        png.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[StartApp] screenshot " + png.getAbsolutePath());
    }
}
