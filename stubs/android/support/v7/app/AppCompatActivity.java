// Stand-in for the support library's android.support.v7.app.AppCompatActivity, written for this
// project (the support library is not available here). It is a plain framework Activity: the
// "support" action bar wraps the framework one, so activities need framework themes.
package android.support.v7.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {

    private ActionBar supportActionBar;

    /** The window's action bar (or the Toolbar set as action bar); null when there is none. */
    public ActionBar getSupportActionBar() {
        android.app.ActionBar bar = getActionBar();
        if (bar == null) {
            return null;
        }
        if (supportActionBar == null || supportActionBar.getFrameworkActionBar() != bar) {
            supportActionBar = new ActionBar(bar);
        }
        return supportActionBar;
    }

    /** Needs a theme without a window action bar (a NoActionBar theme). */
    public void setSupportActionBar(android.support.v7.widget.Toolbar toolbar) {
        setActionBar(toolbar);
    }
}
