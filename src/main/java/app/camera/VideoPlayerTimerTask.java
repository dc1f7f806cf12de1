package app.camera;

import com.selsalia.web.simpleintervalcamerafree.VideoPlayerActivity;

import java.util.TimerTask;

/**
 * Timer task for the video player that posts a {@link TimerTaskRunner}
 * for itself to the activity's handler on each tick.
 *
 * @see VideoPlayerActivity
 * @see TimerTaskRunner
 */
public class VideoPlayerTimerTask extends TimerTask {

    public final VideoPlayerActivity activity;

    public VideoPlayerTimerTask(VideoPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // The TimerTaskRunner runs on the handler's thread, not on the Timer thread.
        activity.handler.post(new TimerTaskRunner(this));
    }
}
