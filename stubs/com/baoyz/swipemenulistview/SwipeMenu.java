// Stand-in for com.baoyz.swipemenulistview.SwipeMenu (SwipeMenuListView library), written for this
// project: the list of buttons a SwipeMenuCreator puts behind one row.
package com.baoyz.swipemenulistview;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class SwipeMenu {

    private final List<SwipeMenuItem> items = new ArrayList<>();

    /**
     * The context is ignored, unlike the library's SwipeMenu, which keeps it.
     */
    public SwipeMenu(Context context) {
    }

    public void addMenuItem(SwipeMenuItem item) {
        items.add(item);
    }

    public List<SwipeMenuItem> getMenuItems() {
        return items;
    }
}
