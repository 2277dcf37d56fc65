// Stand-in for xUtils 2: where BitmapUtils found a bitmap.
package com.lidroid.xutils.bitmap.callback;

public enum BitmapLoadFrom {
    /**
     * xUtils also has DISK_CACHE, which this stub never reports.
     */
    MEMORY_CACHE, URI
}
