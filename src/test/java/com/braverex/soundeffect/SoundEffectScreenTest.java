/*
 * Tests the sound effect screen, opened from menu entry 5, and its balance dialog. marked finds
 * the current effect by comparing each row's background resource with the theme's hover resource.
 * forgetEffect replaces the app's static SoundEffectSync with one holding -1, so a reopened screen
 * can show only what the zone reports; a match proves the change reached the zone. drag fires the
 * same listener calls as a finished drag, so the slider's stop handler sends the value.
 */
package com.braverex.soundeffect;

import static com.braverex.StandInApp.idle;
import static com.braverex.StandInApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.braverex.StandInApp;
import com.braverex.manager.DataManager;
import com.braverex.mzaremote.main.InitActivity;
import com.braverex.mzaremote.main.MainActivity;
import com.braverex.mzaremote.main.R;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Sound effect screen (menu entry 5) and the balance dialog it opens. */
@RunWith(RobolectricTestRunner.class)
public class SoundEffectScreenTest {

    /**
     * A row index other than the initially marked row 0.
     */
    private static final int FLAT = 3;
    private static final int[] BANDS = {R.id.band1SeekBar, R.id.band2SeekBar, R.id.band3SeekBar,
            R.id.band4SeekBar, R.id.band5SeekBar};

    @After
    public void tearDown() {
        StandInApp.stop();
    }

    /** Opens the sound effect screen from the menu; the zone's sound-effect-info has marked a row. */
    private static View openScreen(MainActivity main) {
        ListView menu = (ListView) main.findViewById(R.id.menuListView);
        int position = DataManager.POSITION_SOUND_EFFECT;
        menu.performItemClick(menu.getAdapter().getView(position, null, menu), position, position);
        idle();
        // The screen is the fragment in the content frame; its view holds the effect list and the
        // sliders.
        View screen = main.getFragmentManager().findFragmentById(R.id.contentFrame).getView();
        // A marked row appears only after the zone's sound-effect info arrives.
        waitFor(() -> marked((ListView) screen.findViewById(R.id.effectListView)) >= 0, 5000);
        return screen;
    }

    /** The row shown with the "current effect" background, or -1. */
    private static int marked(ListView list) {
        // The theme's resource id for the hover background.
        int hover = InitActivity.THEME_MANAGER.getUI("effect_item_hover_background");
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows come from the adapter, not from laid-out children, so rows off screen are
            // checked too.
            View row = list.getAdapter().getView(i, null, list);
            // Robolectric's drawable shadow records the resource id the background was created
            // from.
            if (shadowOf(row.findViewById(R.id.backgroundEffectItem).getBackground()).getCreatedFromResId() == hover) {
                return i;
            }
        }
        return -1;
    }

    private static void tap(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    /** Moves a slider the way a finished drag does. */
    private static void drag(SeekBar bar, int value) {
        // The listener is taken from Robolectric's shadow. Calling start, setProgress and stop in
        // that order imitates a finished drag.
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        bar.setProgress(value);
        listener.onStopTrackingTouch(bar);
        idle();
    }

    /** Forgets the app's copy, so what shows next can only come from the zone's answer. */
    private static void forgetEffect() {
        // A fresh sync object set to -1 means no effect is known locally.
        SoundEffectScreen.soundEffectSync = new SoundEffectSync();
        SoundEffectScreen.soundEffectSync.setSoundEffectValue(-1);
    }

    private static DialogBalance openBalance(MainActivity main) {
        main.findViewById(R.id.balanceButton).performClick();
        return StandInApp.next(main, DialogBalance.class);
    }

    private static String ratio(DialogBalance dialog) {
        return ((TextView) dialog.findViewById(R.id.progressText)).getText().toString();
    }

    @Test
    public void chooseEffect() throws Exception {
        MainActivity main = StandInApp.start(true);
        ListView list = (ListView) openScreen(main).findViewById(R.id.effectListView);
        assertEquals(11, list.getAdapter().getCount());
        // The zone first reports row 0 as current.
        assertEquals(0, marked(list));
        tap(list, FLAT);
        assertEquals(FLAT, marked(list));

        forgetEffect();
        ListView again = (ListView) openScreen(main).findViewById(R.id.effectListView);
        // With the local copy forgotten, FLAT is marked only from the zone's answer.
        assertEquals(FLAT, marked(again));
    }

    @Test
    public void setCustomBand() throws Exception {
        MainActivity main = StandInApp.start(true);
        View screen = openScreen(main);
        // The band sliders stay hidden until the custom row is tapped.
        assertEquals(View.GONE, screen.findViewById(R.id.customEffectLayout).getVisibility());
        tap((ListView) screen.findViewById(R.id.effectListView), DataManager.POSITION_CUSTOM_EFFECT);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.customEffectLayout).getVisibility());
        for (int id : BANDS) {
            SeekBar bar = (SeekBar) screen.findViewById(id);
            // Each slider starts at the default progress within the shared maximum.
            assertEquals(DataManager.MAX_PROGRESS, bar.getMax());
            assertEquals(DataManager.DEFAULT_PROGRESS, bar.getProgress());
        }
        drag((SeekBar) screen.findViewById(R.id.band2SeekBar), 2400);

        forgetEffect();
        View again = openScreen(main);
        assertEquals(DataManager.POSITION_CUSTOM_EFFECT, marked((ListView) again.findViewById(R.id.effectListView)));
        assertEquals(View.VISIBLE, again.findViewById(R.id.customEffectLayout).getVisibility());
        // The zone's answer brings back 2400 for band 2.
        assertEquals(2400, ((SeekBar) again.findViewById(R.id.band2SeekBar)).getProgress());
    }

    @Test
    public void setBalance() throws Exception {
        MainActivity main = StandInApp.start(true);
        openScreen(main);
        DialogBalance dialog = openBalance(main);
        waitFor(() -> ratio(dialog).equals("50/50"), 5000);
        drag((SeekBar) dialog.findViewById(R.id.volumeSeekBar), 30);
        // The ratio shows 100 minus progress, then the progress: 30 gives "70/30".
        assertEquals("70/30", ratio(dialog));

        // A new dialog starts from the last answer (50) and then shows the zone's.
        DialogBalance again = openBalance(main);
        waitFor(() -> ratio(again).equals("70/30"), 5000);
        // The zone's answer also updates the stored last value to 30.
        assertEquals(30, DataManager.balanceValue);
        // The zone's answer leaves the auto-close timer running.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(DialogBalance.SECOND_DELAY));
        assertTrue(again.isFinishing());
    }

    @Test
    public void balanceDefaultIsTheMiddle() throws Exception {
        MainActivity main = StandInApp.start(true);
        openScreen(main);
        DialogBalance dialog = openBalance(main);
        waitFor(() -> ratio(dialog).equals("50/50"), 5000);
        drag((SeekBar) dialog.findViewById(R.id.volumeSeekBar), 20);
        assertEquals("Reset balance", ((TextView) dialog.findViewById(R.id.resetBalanceTextView)).getText().toString());
        dialog.findViewById(R.id.resetBalanceTextView).performClick();
        idle();
        // Reset sets the slider to 50 and the ratio to "50/50".
        assertEquals("50/50", ratio(dialog));
        assertEquals(50, ((SeekBar) dialog.findViewById(R.id.volumeSeekBar)).getProgress());

        // With the stored value zeroed, the new dialog must still reach "50/50".
        DataManager.balanceValue = 0; // forget the last answer
        DialogBalance again = openBalance(main);
        waitFor(() -> ratio(again).equals("50/50"), 5000);
    }
}
