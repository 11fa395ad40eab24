/*
 * Checks that a start with no server still hands over from the splash to MainActivity, with the
 * side menu built and the controller bar attached to MainActivity.controlMusic.
 */
package com.braverex.mzaremote.main;

import static org.junit.Assert.assertNotNull;

import com.braverex.StandInApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InitActivityTest {

    @After
    public void tearDown() {
        StandInApp.stop();
    }

    @Test
    public void splashHandsOverToMainActivity() throws Exception {
        MainActivity main = StandInApp.start(false);
        assertNotNull(main.findViewById(R.id.menuListView));
        assertNotNull(MainActivity.controlMusic.getChildAt(0));
    }
}
