package app.camera;

import com.selsalia.web.simpleintervalcamerafree.PhotoWaitActivity;

import java.util.TimerTask;

/**
 * Timer task that posts a wait-loop check to the activity's UI handler.
 */
public class WaitTimerTask extends TimerTask {
    public final PhotoWaitActivity activity;
    /**
     * These values are passed unchanged to every WaitCheckRunnable.
     */
    public final boolean hasDeadline;
    public final long deadline;
    public final long interval;

    /**
     * @param activity the PhotoWaitActivity instance
     */
    public WaitTimerTask(PhotoWaitActivity activity, boolean hasDeadline, long deadline, long interval) {
        this.activity = activity;
        this.hasDeadline = hasDeadline;
        this.deadline = deadline;
        this.interval = interval;
    }

    /**
     * Posts a runnable to the UI handler for each timer tick.
     */
    @Override
    public void run() {
        // Runs on the Timer thread, so each tick is posted to uiHandler and the check runs on the
        // UI thread.
        activity.uiHandler.post(new WaitCheckRunnable(this, hasDeadline, deadline, interval));
    }
}
