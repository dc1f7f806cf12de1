/*
 * Performs one tick of PhotoWaitActivity's wait loop, driven by the static
 * CameraSettings.captureState. In state 0, while the loop is running, it ends the activity once
 * the optional deadline has passed, launches PhotoActivity each time the interval elapses and
 * storage checks out, and consults AdCounter in 5-second windows. State 7 pauses and asks the
 * user, and state 9 finishes. Any other state finishes after more than 60000 ms since pauseTime.
 */
package app.camera;

import android.content.Intent;

import com.selsalia.web.simpleintervalcamerafree.PhotoActivity;
import com.selsalia.web.simpleintervalcamerafree.R;

/**
 * Runs one wait-loop check for PhotoWaitActivity.
 */
public final class WaitCheckRunnable implements Runnable {
    public final WaitTimerTask owner;
    /**
     * The deadline, interval and hasDeadline values are copied unchanged from the owning
     * WaitTimerTask on each tick.
     */
    public final boolean hasDeadline;
    public final long deadline;
    public final long interval;

    public WaitCheckRunnable(WaitTimerTask owner, boolean hasDeadline, long deadline, long interval) {
        this.owner = owner;
        this.hasDeadline = hasDeadline;
        this.deadline = deadline;
        this.interval = interval;
    }

    @Override
    public final void run() {
        WaitTimerTask task = owner;
        long waitInterval = interval;
        long currentTime = System.currentTimeMillis();
        // captureState is static state shared with PhotoActivity and TimerTaskRunner; this check
        // acts on 0, 7 and 9, and every other value falls through to default.
        int state = CameraSettings.captureState;
        switch (state) {
            case 0:
                if (task.activity.running) {
                    // The result of this first storage check is ignored.
                    task.activity.checkStorage();
                    boolean next = false;
                    // The deadline applies only when hasDeadline is set; once passed, the state becomes 8
                    // and the activity finishes.
                    if (hasDeadline) {
                        if (currentTime > deadline) {
                            CameraSettings.captureState = 8;
                            task.activity.stopTimer();
                            task.activity.finish();
                            // Setting next skips the launch below, but the 5-second window check
                            // still runs in the same tick.
                            next = true;
                        }
                    }
                    if (!next) {
                        // With an interval of 10000, a capture is attempted once more than 10000
                        // ms have passed since baseTime. baseTime is reset even when the storage
                        // check then fails, so the next attempt waits a full interval.
                        if (currentTime - task.activity.baseTime > waitInterval) {
                            task.activity.baseTime = System.currentTimeMillis();
                            if (task.activity.checkStorage()) {
                                // State 1 marks a capture in progress while PhotoActivity runs
                                // with request code 2. Every state other than 0, 7 and 9 falls to
                                // the 60-second check below.
                                CameraSettings.captureState = 1;
                                task.activity.startActivityForResult(new Intent(task.activity.getApplicationContext(), PhotoActivity.class), 2);
                                task.activity.tickCount++;
                            }
                        }
                    }
                    // Once every 5000 ms the counter advances modulo 12; for example, 11 becomes
                    // 0, and AdCounter then receives 1. tickCount is reset after each window.
                    if (5000 < currentTime - task.activity.startTime) {
                        task.activity.startTime = currentTime;
                        task.activity.captureCount = ++task.activity.captureCount % 12;
                        if (AdCounter.consumeAdTake(0 == task.activity.captureCount ? 1 : 0, task.activity.tickCount)) {
                            CameraSettings.captureState = 8;
                            task.activity.stopTimer();
                            task.activity.finish();
                        }
                        task.activity.tickCount = 0;
                    }
                }
                break;
            case 7:
                // The state returns to 0, but with running false the state-0 branch does nothing
                // until the dialog's answer changes it.
                task.activity.running = false;
                CameraSettings.captureState = 0;
                task.activity.showDialog(2, R.string.check, R.string.stop_check_message, R.string.yes, R.string.no);
                break;
            case 9:
                task.activity.stopTimer();
                task.activity.finish();
                break;
            default:
                // This covers states 1 to 6 and 8, along with any other value. The activity
                // finishes once more than 60000 ms have passed since pauseTime.
                if (60000 < currentTime - task.activity.pauseTime) {
                    task.activity.stopTimer();
                    task.activity.finish();
                }
                break;
        }
    }
}
