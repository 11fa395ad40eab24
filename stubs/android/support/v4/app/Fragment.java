// Stand-in for the support library's android.support.v4.app.Fragment, written for this project.
// Nothing in the app uses it; it exists only because Glide 3.7's Glide.with(...) overloads name it,
// so any Glide.with call fails to compile without it.
package android.support.v4.app;

public class Fragment {
}
