/*
 * A class whose sole member is a private Context field.
 */
package com.jaldezo.wohai.utils;

import android.content.Context;

/**
 * 礼物工具
 */

public class PresentUtil {
    private Context mContext;
}
