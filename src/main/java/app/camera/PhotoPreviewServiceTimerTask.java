package app.camera;

import com.selsalia.web.simpleintervalcamerafree.PhotoPreviewService;

import java.util.TimerTask;

/**
 * Capture ticker for the background photo service
 * (PhotoPreviewService).
 *
 * <p>On each tick the task posts a {@link CameraTask} for itself to the
 * service's handler.</p>
 *
 * @see PhotoPreviewService
 * @see CameraTask
 */
public class PhotoPreviewServiceTimerTask extends TimerTask {

    public final PhotoPreviewService service;
    public final boolean hasDeadline;
    public final long deadline;

    public PhotoPreviewServiceTimerTask(PhotoPreviewService service, boolean hasDeadline, long deadline) {
        this.service = service;
        this.hasDeadline = hasDeadline;
        this.deadline = deadline;
    }

    @Override
    public void run() {
        // The CameraTask runs on the service handler's thread, not on the Timer thread.
        service.handler.post(new CameraTask(this, hasDeadline, deadline));
    }
}
