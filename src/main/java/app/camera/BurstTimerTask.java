/*
 * Hops each timer tick onto the activity's handler, where a kind 0 ActivityRunnable runs the burst
 * state machine.
 */
package app.camera;

import com.selsalia.web.simpleintervalcamerafree.BurstActivity;

import java.util.TimerTask;

public class BurstTimerTask extends TimerTask {
    public final BurstActivity activity;

    public BurstTimerTask(BurstActivity burstActivity) {
        this.activity = burstActivity;
    }

    @Override // java.util.TimerTask, java.lang.Runnable
    public void run() {
        this.activity.handler.post(new ActivityRunnable(this));
    }
}
