/*
 * Clears the public running flag of the background service that matches the current
 * CameraSettings, shows whether it was running or had already ended, and finishes at once. Photo
 * format chooses PhotoPreviewService or PhotoCameraService by preview type; any other format uses
 * VideoService.
 */
package com.selsalia.web.simpleintervalcamerafree;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import app.camera.CameraSettings;

/**
 * グランドサービスを終了する画面
 * サービスを終了後に自身を破棄する。
 */
public class ServiceFinishActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int messageId;
        // Only the matching service's flag is checked; a flag already false gives the finish
        // message instead of the stop message.
        if (CameraSettings.isPhotoFormat()) {
            if (CameraSettings.isPreviewType()) {
                if (PhotoPreviewService.serviceRunning) {
                    PhotoPreviewService.serviceRunning = false;
                    messageId = R.string.background_stop_message;
                } else {
                    messageId = R.string.background_finish_message;
                }
            } else {
                if (PhotoCameraService.serviceRunning) {
                    PhotoCameraService.serviceRunning = false;
                    messageId = R.string.background_stop_message;
                } else {
                    messageId = R.string.background_finish_message;
                }
            }
        } else {
            if (VideoService.isRunning) {
                VideoService.isRunning = false;
                messageId = R.string.background_stop_message;
            } else {
                messageId = R.string.background_finish_message;
            }
        }
        showToast(messageId);
        finish();
    }

    public final void showToast(int messageId) {
        Toast.makeText(this, messageId, Toast.LENGTH_SHORT).show();
    }

}
