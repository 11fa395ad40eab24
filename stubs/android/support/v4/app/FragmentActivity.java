// Stand-in for the support library's android.support.v4.app.FragmentActivity, written for this
// project. The app uses no support fragments, so it is a plain framework Activity.
// Note: Glide 3.7 calls getSupportFragmentManager() on instances of this class, which this stand-in
// does not have, so never hand a FragmentActivity to Glide.with(...).
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
}
