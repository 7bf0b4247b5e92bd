// Part of a small working replacement for the swipe menu list library, which is not served by any
// registry: one item of a row's swipe menu.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class SwipeMenuItem {
    Drawable mBackground;
    int mWidth;
    String mTitle;
    int mIcon;

    public SwipeMenuItem(Context context) {
    }

    public void setBackground(Drawable background) {
        mBackground = background;
    }

    public void setWidth(int width) {
        mWidth = width;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setIcon(int icon) {
        mIcon = icon;
    }
}
