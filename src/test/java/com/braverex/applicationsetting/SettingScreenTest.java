/*
 * Drives the application settings and system information screens through MainActivity's side menu,
 * with a server running, and checks the texts they show. The open helper taps a menu row by
 * position and returns the view of the fragment then in contentFrame; menuLabel and text read
 * labels back from it. switchLanguage picks Vietnamese, checks that several screens follow, checks
 * through savedSetting that the language and a minimum upload size were stored, then switches back
 * to English. tearDown stops the app and server after each test.
 */
package com.braverex.applicationsetting;

import static com.braverex.StandInApp.idle;
import static com.braverex.StandInApp.texts;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.braverex.StandInApp;
import com.braverex.manager.DataManager;
import com.braverex.mzaremote.main.MainActivity;
import com.braverex.mzaremote.main.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Application settings (menu entry 6): the language; and system information (menu entry 7). */
@RunWith(RobolectricTestRunner.class)
public class SettingScreenTest {

    @After
    public void tearDown() {
        // Runs even when a test fails, so sessions and the server never carry over into the next
        // test.
        StandInApp.stop();
    }

    private static View open(MainActivity main, int position) {
        ListView menu = (ListView) main.findViewById(R.id.menuListView);
        // A fresh row from the adapter is clicked, with the position passed as both position and
        // id.
        menu.performItemClick(menu.getAdapter().getView(position, null, menu), position, position);
        idle();
        // The fragment is looked up only after idle() has run the looper, because that is when the
        // menu's fragment change has been applied.
        return main.getFragmentManager().findFragmentById(R.id.contentFrame).getView();
    }

    private static String menuLabel(MainActivity main, int position) {
        ListView menu = (ListView) main.findViewById(R.id.menuListView);
        // The first visible text of a freshly built row; get(0) fails if the row shows none.
        return texts(menu.getAdapter().getView(position, null, menu)).get(0);
    }

    private static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void switchLanguage() throws Exception {
        MainActivity main = StandInApp.start(true);
        View settings = open(main, DataManager.POSITION_APPLICATION_SETTING);
        assertEquals("Language", text(settings, R.id.languageSettingText));

        settings.findViewById(R.id.vietnameseLayout).performClick();
        idle();
        assertEquals("Ngôn ngữ", text(settings, R.id.languageSettingText));
        assertEquals("Tải lên", menuLabel(main, DataManager.POSITION_UPLOAD_FILE));
        assertEquals("Tìm kiếm", ((EditText) main.findViewById(R.id.searchEditText)).getHint().toString());
        // open returns the new fragment's view, here the system information screen.
        assertEquals("Phiên bản 1.0", text(open(main, DataManager.POSITION_SYSTEM_INFO), R.id.mzaVersion));
        // The language and the minimum upload size are kept for the next start.
        open(main, DataManager.POSITION_APPLICATION_SETTING).findViewById(R.id.minSize1).performClick();
        // savedSetting reads the shared preferences again, so it shows what the next start would
        // load.
        assertEquals("vi", StandInApp.savedSetting().getLanguageKey());
        assertEquals("0.5", StandInApp.savedSetting().getMinSizeUpload());

        open(main, DataManager.POSITION_APPLICATION_SETTING).findViewById(R.id.englishLayout).performClick();
        idle();
        assertEquals("Upload", menuLabel(main, DataManager.POSITION_UPLOAD_FILE));
        // This searches the whole content view, so it finds the label in whichever settings view
        // is showing after the switch.
        assertEquals("Language", text(main.findViewById(android.R.id.content), R.id.languageSettingText));
    }

    @Test
    public void systemInformationShowsVersion() throws Exception {
        MainActivity main = StandInApp.start(true);
        View info = open(main, DataManager.POSITION_SYSTEM_INFO);
        // texts keeps only visible, non-empty texts in tree order, so this pins both which texts
        // are shown and their order.
        assertEquals("[Music Remote, Version 1.0]", texts(info).toString());
    }
}
