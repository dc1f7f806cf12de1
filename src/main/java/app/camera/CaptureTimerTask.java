/*
 * A timer callback that hands each tick to the activity's handler as a kind-0 CameraTask, so the
 * pass runs on the handler's thread, with the deadline passed through unchanged.
 */
package app.camera;

import com.selsalia.web.simpleintervalcamerafree.PhotoCameraActivity;

import java.util.TimerTask;

public class CaptureTimerTask extends TimerTask {

    @Override
    public void run() {
        activity.handler.post(new CameraTask(this, hasDeadline, deadline));
    }

    public CaptureTimerTask(PhotoCameraActivity activity, boolean hasDeadline, long deadline) {
        this.activity = activity;
        this.hasDeadline = hasDeadline;
        this.deadline = deadline;
    }

    public final PhotoCameraActivity activity;
    public final boolean hasDeadline;
    public final long deadline;
}
