package app.camera;

import android.view.MotionEvent;
import android.view.View;

import com.selsalia.web.simpleintervalcamerafree.BurstActivity;

/**
 * Touch listener for the capture button in burst mode.
 *
 * <p>Press-down triggers autofocus (if enabled) or sets the preview
 * callback directly; press-up clears the preview callback to stop burst
 * shooting.</p>
 *
 * @see BurstActivity
 */
public final class BurstTouchListener implements View.OnTouchListener {

    public final BurstActivity burstActivity;

    public BurstTouchListener(BurstActivity burstActivity) {
        this.burstActivity = burstActivity;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        BurstActivity burstActivity = this.burstActivity;
        int action = event.getAction();
        // Only down and up are handled. Any other action, including cancel, leaves the state
        // unchanged.
        if (action != MotionEvent.ACTION_DOWN) {
            if (action == MotionEvent.ACTION_UP) {
                // Release clears the preview callback of an open camera, and burstState 2 marks the
                // burst as ended.
                if (burstActivity.camera != null) {
                    burstActivity.camera.setPreviewCallback(null);
                }
                burstActivity.burstState = 2;
            }
        } else {
            // The spinner is disabled on every press, even when the camera is null.
            burstActivity.resolutionSpinner.setEnabled(false);
            if (burstActivity.camera != null) {
                burstActivity.burstState = 1;
                burstActivity.keepFiles = true;
                if (burstActivity.autoFocusActive) {
                    burstActivity.camera.autoFocus(new CameraFocusCallback(burstActivity));
                } else {
                    burstActivity.camera.setPreviewCallback(burstActivity.previewCallback);
                }
            }
        }
        // Returning true keeps the up event coming to this listener.
        return true;
    }
}
