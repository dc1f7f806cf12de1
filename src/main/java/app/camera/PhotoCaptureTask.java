package app.camera;

import com.selsalia.web.simpleintervalcamerafree.PhotoActivity;

import java.util.TimerTask;

/**
 * Timer task that posts a capture check to the activity's handler.
 */
public class PhotoCaptureTask extends TimerTask {
    public final PhotoActivity activity;

    /**
     * @param activity the PhotoActivity instance
     */
    public PhotoCaptureTask(PhotoActivity activity) {
        this.activity = activity;
    }

    /**
     * Posts a runnable to the activity's handler.
     */
    @Override
    public void run() {
        // TimerTask runs on the Timer thread; posting moves the camera calls and finish onto the
        // handler's thread.
        activity.handler.post(new TimerTaskRunner(this));
    }
}
