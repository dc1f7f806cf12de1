package app.camera;

import android.os.Handler;

import com.selsalia.web.simpleintervalcamerafree.ListActivity;

/**
 * Polls the idle flag of a {@link ListActivity} and posts an
 * {@link ActivityRunnable} once it is set.
 *
 * @see ListActivity
 */
public final class ListWaitRunnable implements Runnable {

    public final ListActivity listActivity;
    public final Handler handler;

    /**
     * @param listActivity the activity whose idle flag is polled
     * @param handler      the handler to post the result to
     */
    public ListWaitRunnable(ListActivity listActivity, Handler handler) {
        this.listActivity = listActivity;
        this.handler = handler;
    }

    @Override
    public final void run() {
        // run blocks its thread, polling every 100 ms, so it must not run on the thread that sets
        // idle.
        ListActivity listActivity = this.listActivity;
        Handler handler = this.handler;

        /*
         * Sleep until listActivity.idle goes true.
         */
        while (true) {
            try {
                // An interrupt is swallowed, so the loop ends only once idle is true.
                Thread.sleep(100L);
            } catch (InterruptedException e) {
            }
            if (listActivity.idle) {
                break;
            }
        }

        /*
         * Post an ActivityRunnable for the activity to the handler.
         */
        handler.post(new ActivityRunnable(listActivity));
    }
}
