/*
 * Runs one unit of work on the UI thread, chosen by kind. Kind 0 is one tick of the burst-capture
 * state machine. BurstTimerTask posts such a tick each timer period. The tick reads and writes
 * counters and burstState on the shared BurstActivity: it submits frames for decoding, updates the
 * backlog text and progress bar, checks free space and starts old-folder cleanup. Kind 1 asks a
 * ListActivity to refresh its list. Consecutive ticks keep no state of their own and cooperate
 * only through the activity's fields.
 */
package app.camera;

import android.os.Environment;

import com.selsalia.web.simpleintervalcamerafree.BurstActivity;
import com.selsalia.web.simpleintervalcamerafree.ListActivity;
import com.selsalia.web.simpleintervalcamerafree.R;

import java.io.File;

/**
 * Each constructor overload fixes kind, and run casts target back to the matching type, so kind
 * and target always agree.
 */
public final class ActivityRunnable implements Runnable {
    public final int kind;
    public final Object target;

    /**
     * Kind 0 wraps the timer task rather than the activity, so each tick reaches the activity
     * through burstTimerTask.activity.
     */
    public ActivityRunnable(BurstTimerTask burstTimerTask) {
        this.kind = 0;
        this.target = burstTimerTask;
    }

    @Override // java.lang.Runnable
    public final void run() {
        boolean z;
        switch (this.kind) {
            case 0:
                BurstTimerTask burstTimerTask = (BurstTimerTask) this.target;
                // burstState picks the tick's work: -1 drains saved frames, 0 idles, 1 shows the
                // backlog, 2 decodes after a burst. Any other value does nothing.
                int i = burstTimerTask.activity.burstState;
                if (i != -1) {
                    if (i != 0) {
                        if (i == 1) {
                            BurstActivity burstActivity = burstTimerTask.activity;
                            int i2 = burstActivity.savedFrameCount;
                            int i3 = burstActivity.decodedFrameCount;
                            // State 1 only refreshes the backlog text and leaves it unchanged when
                            // the saved and decoded counts are equal; with 12 saved and 9 decoded
                            // it shows 3.
                            if (i2 - i3 != 0) {
                                burstActivity.decodeCountText.setText(String.valueOf(i2 - i3));
                                return;
                            }
                            return;
                        } else if (i == 2) {
                            BurstActivity burstActivity2 = burstTimerTask.activity;
                            int i4 = burstActivity2.savedFrameCount;
                            // While nothing has been saved, state 2 waits without changing state.
                            if (i4 <= 0) {
                                return;
                            }
                            // When every saved frame is decoded, the session is wrapped up here;
                            // otherwise the path at the bottom of this branch decodes one more
                            // frame.
                            if (burstActivity2.decodedFrameCount == i4) {
                                // When AdCounter.consumeAdTake returns true for this session's
                                // frame count, the tick clears the count and moves to drain state
                                // -1 instead of re-arming for another burst.
                                if (AdCounter.consumeAdTake(0, burstActivity2.sessionFrameCount)) {
                                    burstTimerTask.activity.sessionFrameCount = 0;
                                    burstTimerTask.activity.burstState = -1;
                                    return;
                                }
                                burstTimerTask.activity.sessionFrameCount = 0;
                                BurstActivity burstActivity3 = burstTimerTask.activity;
                                burstActivity3.freeSpaceMb = 0;
                                if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                                    // freeSpaceMb holds free external space in MiB; 3 GiB
                                    // free gives 3072. It stays 0 when storage is not mounted,
                                    // which fails the 200 check below.
                                    burstActivity3.freeSpaceMb = (int) (Environment.getExternalStorageDirectory().getFreeSpace() / 1024L / 1024L);
                                }
                                boolean z2 = true;
                                // Under 200 MiB free, including the unmounted case where
                                // freeSpaceMb stays 0, the tick moves to drain state -1 and shows
                                // an error instead of returning to idle.
                                if (200 > burstTimerTask.activity.freeSpaceMb) {
                                    burstTimerTask.activity.burstState = -1;
                                    burstTimerTask.activity.showToast(R.string.free_space_error_message);
                                    z2 = false;
                                }
                                if (z2) {
                                    BurstActivity burstActivity4 = burstTimerTask.activity;
                                    // Capture state is re-initialised here only when no save is
                                    // still in flight; otherwise the idle branch does it on a
                                    // later tick, once pendingSaveCount reaches 0.
                                    if (burstActivity4.pendingSaveCount == 0) {
                                        burstActivity4.initCaptureState();
                                    }
                                    burstTimerTask.activity.decodeCountText.setText(String.valueOf(0));
                                    burstTimerTask.activity.burstState = 0;
                                    return;
                                }
                                return;
                            }
                            // Each tick in state 2 submits at most one frame and then shows the
                            // remaining backlog.
                            BurstActivity.submitNextFrame(burstActivity2);
                            BurstActivity burstActivity5 = burstTimerTask.activity;
                            burstActivity5.decodeCountText.setText(String.valueOf(burstActivity5.savedFrameCount - burstActivity5.decodedFrameCount));
                            return;
                        } else {
                            return;
                        }
                    } else {
                        // cleanupTick cycles 0..4, so the cleanup check passes on at most
                        // one tick in five. At the 33 ms period that is about every 165 ms.
                        burstTimerTask.activity.cleanupTick = (burstTimerTask.activity.cleanupTick + 1) % 5;
                        BurstActivity burstActivity6 = burstTimerTask.activity;
                        // Cleanup needs the list loaded, the previous OldPhotoCleaner finished and the
                        // value below 1000. The value is 1000 at setup, so cleanup waits until
                        // state 2 stores free space.
                        if (1 == burstActivity6.cleanupTick && burstActivity6.hasOldFolders && burstActivity6.cleanupFinished && 1000 > burstActivity6.freeSpaceMb) {
                            // The cleaner is handed the first stored path, which is the entry
                            // buildLabels lists last.
                            burstActivity6.oldestFolder = new File(FolderListStore.firstPath());
                            burstActivity6.new OldPhotoCleaner().execute(new Void[0]);
                        }
                        BurstActivity burstActivity8 = burstTimerTask.activity;
                        // Saved frames with no pending saves left mark a finished session, so idle
                        // re-initialises capture state for the next one.
                        if (burstActivity8.savedFrameCount > 0 && burstActivity8.pendingSaveCount == 0) {
                            burstActivity8.initCaptureState();
                        }
                        // Idle re-enables the resolution spinner on any tick that finds it
                        // disabled.
                        if (!burstTimerTask.activity.resolutionSpinner.isEnabled()) {
                            burstTimerTask.activity.resolutionSpinner.setEnabled(true);
                            return;
                        }
                        return;
                    }
                } else {
                    // Drain state: keep decoding while frames lag behind, then stop once saves
                    // finish or 60 s have passed since drainStartTime.
                    BurstActivity burstActivity9 = burstTimerTask.activity;
                    if (burstActivity9.decodedFrameCount < burstActivity9.savedFrameCount) {
                        // The first drain pass swaps to the progress layout. progressMax is fixed
                        // at the backlog size, so progress counts up from 0. With 40 saved and 10
                        // decoded the max is 30; after 12 more decodes the progress is 12.
                        if (burstActivity9.progressBar == null) {
                            burstActivity9.setContentView(R.layout.photo_preview_progressbar);
                            BurstActivity burstActivity10 = burstTimerTask.activity;
                            burstActivity10.progressBar = burstActivity10.findViewById(R.id.photo_preview_progressbar);
                            BurstActivity burstActivity11 = burstTimerTask.activity;
                            int i5 = burstActivity11.savedFrameCount;
                            int i6 = burstActivity11.decodedFrameCount;
                            burstActivity11.progressMax = i5 - i6;
                            burstActivity11.progressBar.setMax(burstActivity11.progressMax);
                            burstTimerTask.activity.progressBar.setProgress(0);
                            BurstActivity burstActivity12 = burstTimerTask.activity;
                            // On this first pass the expression is always 0, because progressMax
                            // was just set to the same difference.
                            burstActivity12.progressBar.setProgress(burstActivity12.progressMax - (burstActivity12.savedFrameCount - burstActivity12.decodedFrameCount));
                            // The 60 s timeout counts from the first drain pass. If state -1
                            // starts with no backlog, drainStartTime still holds its earlier
                            // value, which is 0 after setup, so the timeout check passes at once.
                            burstTimerTask.activity.drainStartTime = System.currentTimeMillis();
                        } else {
                            BurstActivity burstActivity13 = burstTimerTask.activity;
                            burstActivity13.progressBar.setProgress(burstActivity13.progressMax - (burstActivity13.savedFrameCount - burstActivity13.decodedFrameCount));
                        }
                        // One frame is submitted per tick, so draining 30 frames takes at least 30
                        // ticks.
                        BurstActivity.submitNextFrame(burstTimerTask.activity);
                        return;
                    }
                    long currentTimeMillis = System.currentTimeMillis();
                    BurstActivity burstActivity14 = burstTimerTask.activity;
                    if (60000 <= currentTimeMillis - burstActivity14.drainStartTime) {
                        z = true;
                    } else {
                        // Before the timeout, drain ends only when no save remains pending.
                        z = 0 == burstActivity14.pendingSaveCount;
                    }
                    if (z) {
                        // stopCapture ends the drain; this branch does not change burstState
                        // itself.
                        BurstActivity.stopCapture(burstActivity14);
                        return;
                    }
                    return;
                }
            // Only kind 1 reaches this case, since every path in case 0 returns.
            default:
                ListActivity listActivity = (ListActivity) this.target;
                listActivity.refreshList();
                return;
        }
    }

    /**
     * Kind 1 carries a ListActivity, and its refreshList call is the whole of run.
     */
    public ActivityRunnable(ListActivity listActivity) {
        this.kind = 1;
        this.target = listActivity;
    }
}
