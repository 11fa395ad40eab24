// Stand-in for com.baoyz.swipemenulistview.SwipeMenuCreator (SwipeMenuListView library), written
// for this project.
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
