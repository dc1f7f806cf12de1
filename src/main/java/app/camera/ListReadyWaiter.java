package app.camera;

import android.os.Handler;

import com.selsalia.web.simpleintervalcamerafree.ListActivity;

/**
 * Runs off the UI thread. It polls every 100 ms until activity.idle is set, then posts a mode 1
 * ListActionRunnable. An interrupt does not end the wait.
 */
public final class ListReadyWaiter implements Runnable {
    public final ListActivity activity;
    public final Handler handler;

    public ListReadyWaiter(ListActivity listActivity, Handler handler) {
        this.activity = listActivity;
        this.handler = handler;
    }

    @Override // java.lang.Runnable
    public final void run() {
        ListActivity activity = this.activity;
        Handler handler = this.handler;
        do {
            try {
                Thread.sleep(100L);
            } catch (InterruptedException unused) {
            }
        } while (!activity.idle);
        handler.post(new ListActionRunnable(activity, 1));
    }
}
