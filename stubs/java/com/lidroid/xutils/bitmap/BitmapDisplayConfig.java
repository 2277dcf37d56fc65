// Stand-in for xUtils 2: the display options handed to BitmapLoadCallBack (none are configurable here).
package com.lidroid.xutils.bitmap;

/**
 * Empty here; xUtils keeps loading and failure drawables, sizes and animation in it.
 */
public class BitmapDisplayConfig {
}
