// Stand-in for the support library's android.support.v7.app.ActionBar, written for this project.
// It only forwards the calls the app makes to the framework android.app.ActionBar.
package android.support.v7.app;

public class ActionBar {

    private final android.app.ActionBar bar;

    ActionBar(android.app.ActionBar bar) {
        this.bar = bar;
    }

    android.app.ActionBar getFrameworkActionBar() {
        return bar;
    }

    public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {
        bar.setDisplayHomeAsUpEnabled(showHomeAsUp);
    }

    public void setHomeButtonEnabled(boolean enabled) {
        bar.setHomeButtonEnabled(enabled);
    }

    public void setTitle(CharSequence title) {
        bar.setTitle(title);
    }
}
