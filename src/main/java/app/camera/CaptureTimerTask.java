package app.camera;

import com.selsalia.web.simpleintervalcamerafree.PhotoCameraActivity;

import java.util.TimerTask;

public class CaptureTimerTask extends TimerTask {

    @Override
    public void run() {
        activity.handler.post(new CameraTask(this, flag, deadline));
    }

    public CaptureTimerTask(PhotoCameraActivity activity, boolean flag, long deadline) {
        this.activity = activity;
        this.flag = flag;
        this.deadline = deadline;
    }

    public final PhotoCameraActivity activity;
    public final boolean flag;
    public final long deadline;
}
