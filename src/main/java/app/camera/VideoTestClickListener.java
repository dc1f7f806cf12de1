/*
 * Handles two buttons of the video test screen, chosen by mode. Mode 0 flips the stored
 * orientation and sets the button icon to the new one. Any other mode ends playback of the
 * recorded clip and returns to the live camera preview.
 */
package app.camera;

import android.view.View;
import android.widget.ImageButton;

import com.selsalia.web.simpleintervalcamerafree.R;
import com.selsalia.web.simpleintervalcamerafree.VideoTestActivity;

public final class VideoTestClickListener implements View.OnClickListener {
    public final VideoTestActivity activity;
    public final int mode;

    public VideoTestClickListener(VideoTestActivity videoTestActivity, int i) {
        this.mode = i;
        this.activity = videoTestActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i = this.mode;
        // i2 defaults to 1 for portrait, and mode 0 lowers it to 0 when the current setting is
        // portrait, so each press alternates between the two.
        int i2 = 1;
        switch (i) {
            case 0:
                VideoTestActivity videoTestActivity = this.activity;
                boolean isOrientationOne = CameraSettings.isPortrait();
                if (isOrientationOne) {
                    videoTestActivity.orientationButton.setImageResource(R.drawable.ic_baseline_stay_current_landscape_24);
                    i2 = 0;
                } else {
                    videoTestActivity.orientationButton.setImageResource(R.drawable.ic_baseline_stay_current_portrait_24);
                }
                CameraSettings.setOrientation(i2);
                return;
            default:
                VideoTestActivity videoTestActivity2 = this.activity;
                // Playback stops before the view is removed (8 is GONE, 4 INVISIBLE). takeButton
                // may be null, and the preview restarts last.
                videoTestActivity2.videoView.stopPlayback();
                videoTestActivity2.videoView.setVisibility(View.GONE);
                videoTestActivity2.previewFrame.setVisibility(View.INVISIBLE);
                videoTestActivity2.setControlsVisibility(View.VISIBLE);
                ImageButton imageButton = videoTestActivity2.takeButton;
                if (imageButton != null) {
                    imageButton.setVisibility(View.VISIBLE);
                    videoTestActivity2.takeButton.setEnabled(true);
                }
                // camera must be non-null here, unlike takeButton, which is checked above.
                videoTestActivity2.camera.startPreview();
                return;
        }
    }
}
