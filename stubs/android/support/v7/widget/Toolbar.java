// Stand-in for the support library's android.support.v7.widget.Toolbar, written for this project.
// It is the framework android.widget.Toolbar under the support name, so layouts can inflate it.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;

public class Toolbar extends android.widget.Toolbar {

    /**
     * Only the inflation constructor; unlike the library, there is no Toolbar(Context).
     */
    public Toolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
