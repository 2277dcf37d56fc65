// Stand-in for the Easemob chat SDK 2.x: video of a call. There is no remote peer, so camera frames
// are taken and dropped and no remote video is drawn.
package com.easemob.chat;

import android.view.SurfaceView;

public class EMVideoCallHelper {
    public enum EMVideoOrientation {
        EMPortrait
    }

    private static final EMVideoCallHelper instance = new EMVideoCallHelper();

    public static EMVideoCallHelper getInstance() {
        return instance;
    }

    public void setSurfaceView(SurfaceView surfaceView) {
    }

    public void setVideoOrientation(EMVideoOrientation orientation) {
    }

    public void setResolution(int width, int height) {
    }

    public void onWindowResize(int width, int height, int format) {
    }

    public void setVideoBitrate(int bitrate) {
    }

    public void processPreviewData(int height, int width, byte[] data) {
    }
}
