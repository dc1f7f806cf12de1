package app.camera;

import com.selsalia.web.simpleintervalcamerafree.PhotoPreviewActivity;

import java.util.TimerTask;

/**
 * Capture ticker for {@link PhotoPreviewActivity}.
 *
 * <p>On each tick the task posts a {@link CameraTask} for itself to the
 * activity's handler.</p>
 *
 * <p>The {@code hasDeadline} flag and {@code deadline} are fixed when the
 * task is created.</p>
 *
 * @see PhotoPreviewActivity
 * @see CameraTask
 */
public class PhotoPreviewTimerTask extends TimerTask {

    public final PhotoPreviewActivity activity;
    public final boolean hasDeadline;
    public final long deadline;

    public PhotoPreviewTimerTask(PhotoPreviewActivity activity, boolean hasDeadline, long deadline) {
        this.activity = activity;
        this.hasDeadline = hasDeadline;
        this.deadline = deadline;
    }

    @Override
    public void run() {
        // run executes on the Timer thread. Posting moves the CameraTask onto the handler's
        // thread.
        activity.handler.post(new CameraTask(this, hasDeadline, deadline));
    }
}
