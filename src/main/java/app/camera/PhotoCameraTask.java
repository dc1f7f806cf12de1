package app.camera;

import com.selsalia.web.simpleintervalcamerafree.PhotoCameraService;

import java.util.TimerTask;

/**
 * Capture ticker for the background takePicture service (PhotoCameraService): each tick posts a
 * {@link CameraTask} for itself to the service's handler.
 */
public class PhotoCameraTask extends TimerTask {

    @Override
    public void run() {
        service.handler.post(new CameraTask(this, hasDeadline, deadline));
    }

    public PhotoCameraTask(PhotoCameraService service, boolean hasDeadline, long deadline) {
        this.service = service;
        this.hasDeadline = hasDeadline;
        this.deadline = deadline;
    }

    public final PhotoCameraService service;
    public final boolean hasDeadline;
    public final long deadline;
}
