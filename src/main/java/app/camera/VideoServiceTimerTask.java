package app.camera;

import com.selsalia.web.simpleintervalcamerafree.VideoService;

import java.util.TimerTask;

/**
 * Ticker for video recording mode (VideoService).
 *
 * <p>On each tick the task posts a {@link CameraTask} for itself to the
 * service's handler.</p>
 *
 * @see VideoService
 * @see CameraTask
 */
public class VideoServiceTimerTask extends TimerTask {

    public final VideoService service;
    public final boolean hasDeadline;
    public final long deadline;

    public VideoServiceTimerTask(VideoService service, boolean hasDeadline, long deadline) {
        this.service = service;
        this.hasDeadline = hasDeadline;
        this.deadline = deadline;
    }

    @Override
    public void run() {
        // Posting moves the CameraTask from the Timer thread onto the service handler's thread.
        service.handler.post(new CameraTask(this, hasDeadline, deadline));
    }
}
