package com.selsalia.web.simpleintervalcamerafree;

import app.camera.TimerTaskRunner;

import java.util.TimerTask;

/**
 * Timer task for the photo player that posts a {@link TimerTaskRunner} for itself to the
 * activity's handler on each tick.
 */
public class PlayerTimerTask extends TimerTask {

    public final PhotoPlayerActivity activity;

    public PlayerTimerTask(PhotoPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.handler.post(new TimerTaskRunner(this));
    }
}
