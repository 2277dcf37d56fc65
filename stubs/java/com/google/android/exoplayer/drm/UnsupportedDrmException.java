// Stand-in for ExoPlayer 1.x: DRM content that cannot be played.
package com.google.android.exoplayer.drm;

public final class UnsupportedDrmException extends Exception {
}
