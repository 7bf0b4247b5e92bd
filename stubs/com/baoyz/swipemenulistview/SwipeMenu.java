// Part of a small working replacement for the swipe menu list library, which is not served by any
// registry: the items a row shows, left to right, when it slides left.
package com.baoyz.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

public class SwipeMenu {
    final List<SwipeMenuItem> mItems = new ArrayList<>();

    public void addMenuItem(SwipeMenuItem item) {
        mItems.add(item);
    }
}
