package com.jaldezo.wohai.utils;

import android.widget.ImageView;

// TEMP stub until LevelMatcher (with its level drawables) lands on main.
public class LevelMatcher {
    public static void getUserLevelView(int level, ImageView imageView) {
    }

    public static int getAnchorLeaveImageResId(int level) {
        return 0;
    }
}
