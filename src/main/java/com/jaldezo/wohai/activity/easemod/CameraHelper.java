package com.jaldezo.wohai.activity.easemod;

import android.hardware.Camera;
import android.view.SurfaceHolder;

import com.easemob.chat.EMVideoCallHelper;

import java.io.IOException;

/**
 * 摄像头采集：预览到本地的 SurfaceHolder，开始标记置上后把每一帧交给视频通话
 */
public class CameraHelper implements Camera.PreviewCallback {
    private EMVideoCallHelper callHelper;
    private SurfaceHolder localSurfaceHolder;
    private Camera mCamera;
    private boolean start_flag;

    public CameraHelper(EMVideoCallHelper callHelper, SurfaceHolder localSurfaceHolder) {
        this.callHelper = callHelper;
        this.localSurfaceHolder = localSurfaceHolder;
    }

    /**
     * 打开指定朝向的摄像头并开始预览
     * @param cameraFacing Camera.CameraInfo.CAMERA_FACING_FRONT / CAMERA_FACING_BACK
     */
    public void startCapture(int cameraFacing) {
        // Any camera already held is stopped and released before another is opened.
        stopCapture();
        release();
        Camera.CameraInfo info = new Camera.CameraInfo();
        // Takes the first camera with the requested facing. If none matches, mCamera stays null
        // and no preview starts.
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == cameraFacing) {
                mCamera = Camera.open(i);
                break;
            }
        }
        if (mCamera == null) {
            return;
        }
        try {
            // A failed preview surface is only printed. The preview is still started.
            mCamera.setPreviewDisplay(localSurfaceHolder);
        } catch (IOException e) {
            e.printStackTrace();
        }
        mCamera.setPreviewCallback(this);
        mCamera.startPreview();
    }

    public void stopCapture() {
        if (mCamera != null) {
            // The callback is cleared before stopping, so no frame reaches onPreviewFrame
            // afterwards.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
        }
    }

    public void release() {
        if (mCamera != null) {
            mCamera.release();
            // Nulled so stopCapture and release can safely run again.
            mCamera = null;
        }
    }

    public boolean isStarted() {
        return start_flag;
    }

    public void setStartFlag(boolean start) {
        start_flag = start;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Frames arrive as soon as the preview runs, but go to the call only after
        // setStartFlag(true).
        if (start_flag) {
            Camera.Size size = camera.getParameters().getPreviewSize();
            callHelper.processPreviewData(size.height, size.width, data);
        }
    }
}
