// Part of a small working replacement for the swipe menu list library, which is not served by any
// registry: builds the menu that a row shows when it slides left.
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
