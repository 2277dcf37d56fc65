package com.jaldezo.wohai.utils;

// TEMP stub until LevelMatcher (with its level drawables) lands on main.
public class LevelMatcher {
    public static int getAnchorLeaveImageResId(int level) {
        return 0;
    }
}
