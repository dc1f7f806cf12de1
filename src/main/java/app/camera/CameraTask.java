/*
 * A timer tick becomes one pass of a capture or recording loop for one of five owners: a photo
 * activity, a photo service, a preview activity, a preview service or a video service. run casts
 * target by kind and reads and writes the owner's fields directly, so the owner's counters, flags
 * and camera are shared with the owner's own callbacks. While the owner's running flag is set, a
 * pass checks the deadline and polls free storage. In the photo branches it also requests at most
 * one capture, and in every branch it reports to AdCounter; any of these checks can clear the
 * flag. Once the flag is clear, passes release the camera, drain pending frame loads and finally
 * shut the owner down.
 */
package app.camera;

import android.hardware.Camera;
import android.os.Environment;
import android.view.View;
import android.widget.ProgressBar;

import com.selsalia.web.simpleintervalcamerafree.PhotoCameraActivity;
import com.selsalia.web.simpleintervalcamerafree.PhotoCameraService;
import com.selsalia.web.simpleintervalcamerafree.PhotoPreviewActivity;
import com.selsalia.web.simpleintervalcamerafree.PhotoPreviewService;
import com.selsalia.web.simpleintervalcamerafree.R;
import com.selsalia.web.simpleintervalcamerafree.VideoService;

import java.io.File;

/**
 * Runs one tick of a capture loop. The constructor used sets kind, which picks the target type and
 * the branch that runs. hasDeadline and deadline form an optional stop time.
 */
public final class CameraTask implements Runnable {
    /**
     * Fixed by the constructor that was called, always together with target, so the cast in the
     * matching case of run always succeeds.
     */
    public final int kind;
    /**
     * The timer task whose activity or service field holds the owner. It is typed as Object so one
     * class can serve all five kinds.
     */
    public final Object target;
    public final boolean hasDeadline;
    public final long deadline;

    /**
     * Each branch reads the clock once, so every elapsed-time test in one pass compares against
     * the same instant. Nothing is returned: results are left in the owner's fields and in static
     * flags.
     */
    @Override
    public void run() {
        // The kind values match the constructors: 0 CaptureTimerTask, 1 PhotoCameraTask, 2
        // PhotoPreviewTimerTask, 3 PhotoPreviewServiceTimerTask, 4 VideoServiceTimerTask. Any other value does nothing.
        switch (kind) {
            case 2: {
                PhotoPreviewTimerTask task = (PhotoPreviewTimerTask) target;
                long nowTimeMillis = System.currentTimeMillis();
                // When running is false, the else branch below winds down: camera release,
                // remaining loads, then releaseResources.
                if (task.activity.running) {
                    if (task.activity.captureEnabled) {
                        // The deadline counts only when hasDeadline is true. It is an absolute
                        // currentTimeMillis value and must be strictly in the past.
                        if (hasDeadline && deadline < nowTimeMillis) {
                            // captureState is shared static state. The same value 8 is also
                            // written on the AdCounter stop below.
                            CameraSettings.captureState = 8;
                            task.activity.markStopped();
                        } else {
                            boolean captureDue;
                            // A capture is due only when the time since lastCaptureTime has reached
                            // intervalMs and fewer than 30 saved frames are still waiting to load.
                            // The backlog cap holds capture back until loading catches up.
                            if ((nowTimeMillis - task.activity.lastCaptureTime) < task.activity.intervalMs || task.activity.savedCount - task.activity.loadedCount >= 30) {
                                captureDue = false;
                            } else {
                                captureDue = true;
                            }
                            // Example: intervalMs 5000, lastCaptureTime 10,000. At now 14,999 the
                            // gap is 4,999 and nothing is due. At 15,000 a capture is due if the
                            // backlog is under 30.
                            if (captureDue) {
                                // The time is taken as soon as a capture is due, even when
                                // storage, pendingSaves or frameReady then block the request. A
                                // skipped slot therefore waits a full interval instead of retrying
                                // on the next tick.
                                task.activity.lastCaptureTime = nowTimeMillis;
                                boolean canCapture = true;
                                // The counter advances only on due captures, so the storage check
                                // runs on every tenth due interval, not every tenth timer tick.
                                // Example: 9 becomes (9 + 1) % 10 = 0 and the check runs.
                                task.activity.storageCheckTick = (task.activity.storageCheckTick + 1) % 10;
                                // Free storage in MB is checked every tenth tick
                                if (task.activity.storageCheckTick == 0) {
                                    // Resetting it to 0 makes unmounted storage count as no space,
                                    // which leads to the stop below.
                                    task.activity.freeSpaceMb = 0;
                                    if ("mounted".equals(Environment.getExternalStorageState())) {
                                        File sdcardDir;
                                        long availBlocks;
                                        long blockSize;
                                        sdcardDir = Environment.getExternalStorageDirectory();
                                        // getFreeSpace returns bytes, and blockSize is one
                                        // mebibyte, so the division yields whole MB. Example:
                                        // 5,368,709,120 bytes / 1,048,576 = 5120.
                                        availBlocks = sdcardDir.getFreeSpace();
                                        blockSize = 1024 * 1024;
                                        task.activity.freeSpaceMb = (int) (availBlocks / blockSize);
                                    }
                                    boolean cleanupStarted;
                                    // Under 1000 MB, a cleanup task starts when both flags are
                                    // set. oldestFolder is replaced with the first stored folder
                                    // path first.
                                    if (task.activity.hasOldFolders && task.activity.cleanupDone && 1000 > task.activity.freeSpaceMb) {
                                        cleanupStarted = true;
                                        task.activity.oldestFolder = new File(FolderListStore.firstPath());
                                        task.activity.new CleanupTask().execute(new Void[0]);
                                    } else {
                                        cleanupStarted = false;
                                    }
                                    // Below 200 MB, capture stops unless a cleanup was just
                                    // started. Example: at 150 MB with both folder flags set, a
                                    // cleanup starts and capture continues; at 150 MB without
                                    // them, capture stops. Between 200 and 999 MB, capture
                                    // continues either way.
                                    if (!cleanupStarted && 200 > task.activity.freeSpaceMb) {
                                        task.activity.markStopped();
                                        canCapture = false;
                                    }
                                }
                                if (canCapture) {
                                    // At most one save may already be pending, and frameReady must
                                    // be set. Clearing frameReady below blocks further requests
                                    // until something sets it again.
                                    if (2 > task.activity.pendingSaves && task.activity.frameReady) {
                                        Camera camera;
                                        // With a null camera the request is skipped and frameReady
                                        // stays set, so a later pass can try again.
                                        if ((camera = task.activity.camera) != null) {
                                            task.activity.frameReady = false;
                                            // stateFlagB counts capture requests in the current
                                            // one-second window. It is passed to consumeAdTake
                                            // and then zeroed.
                                            task.activity.stateFlagB = task.activity.stateFlagB + 1;
                                            // With autoFocus, capture goes through autofocus.
                                            // Otherwise one preview frame is taken.
                                            if (task.activity.autoFocus) {
                                                camera.autoFocus(new CameraAutoFocusCallback(task.activity));
                                            } else {
                                                camera.setOneShotPreviewCallback(task.activity.previewCallback);
                                            }
                                        }
                                    }
                                }
                            }
                            // Once per second, stateFlagA steps through 0..59. The first argument
                            // to consumeAdTake is 1 only when it wraps to 0, so once every 60
                            // windows.
                            if (1000 < nowTimeMillis - task.activity.startedAt) {
                                task.activity.startedAt = nowTimeMillis;
                                task.activity.stateFlagA = (task.activity.stateFlagA + 1) % 60;
                                // A true result clears running directly, without markStopped,
                                // unlike the deadline and storage stops.
                                if (AdCounter.consumeAdTake(task.activity.stateFlagA != 0 ? 0 : 1, task.activity.stateFlagB)) {
                                    CameraSettings.captureState = 8;
                                    task.activity.running = false;
                                }
                                // Zeroed whether or not the loop stopped, so each window counts
                                // only its own requests.
                                task.activity.stateFlagB = 0;
                            }
                        }
                    }
                    // Loading runs whenever running is set, even without captureEnabled. At most
                    // one FrameTask is queued per tick, and only while fewer than 3 loads are
                    // pending.
                    if (task.activity.loadedCount < task.activity.savedCount && 3 > task.activity.pendingLoads) {
                        int i = task.activity.nextLoadIndex;
                        int j = task.activity.savedCount;
                        // The scan resumes at nextLoadIndex and skips entries that are unflagged or
                        // have an empty name. The queued index is stored back into nextLoadIndex.
                        while (i < j) {
                            // savedFlags and savedNames are indexed in step with savedCount and
                            // must hold at least savedCount entries, or get throws. Example:
                            // nextLoadIndex 4, entry 4 unflagged, entry 5 flagged with a name:
                            // FrameTask(5) is queued and nextLoadIndex becomes 5.
                            boolean isLoadable = task.activity.savedFlags.get(i) && !task.activity.savedNames.get(i).equals("");
                            if (isLoadable) {
                                task.activity.loadExecutor.execute(task.activity.new FrameTask(i));
                                // The stored index is the queued one itself, so the next pass's
                                // scan starts at this same entry.
                                task.activity.nextLoadIndex = i;
                                break;
                            }
                            i = i + 1;
                        }
                    }
                } else {
                    // The camera is released only on a pass where frameReady is set. While a
                    // capture is outstanding, the release is put off to a later pass.
                    if (task.activity.frameReady) {
                        task.activity.frameReady = false;
                        Camera camera;
                        if ((camera = task.activity.camera) != null) {
                            camera.stopPreview();
                            task.activity.camera.release();
                            // Nulling the field makes later null checks skip the released camera.
                            task.activity.camera = null;
                        }
                    }
                    if (task.activity.loadedCount < task.activity.savedCount) {
                        // The progress layout is swapped in once. progressMax keeps the backlog size
                        // at that moment as the maximum. Example: saved 50, loaded 20 gives max
                        // 30; later loaded 35 gives progress 30 - 15 = 15.
                        if (task.activity.progressBar == null) {
                            task.activity.setContentView(R.layout.photo_preview_progressbar);
                            task.activity.progressBar = (ProgressBar) task.activity.findViewById(R.id.photo_preview_progressbar);
                            task.activity.progressMax = task.activity.savedCount - task.activity.loadedCount;
                            task.activity.progressBar.setMax(task.activity.progressMax);
                            task.activity.progressBar.setProgress(0);
                        }
                        task.activity.progressBar.setProgress(task.activity.progressMax - (task.activity.savedCount - task.activity.loadedCount));
                        // Once capture has stopped, up to 5 loads may be pending, against 3 while
                        // running, so the backlog drains faster.
                        if (task.activity.loadedCount < task.activity.savedCount && 5 > task.activity.pendingLoads) {
                            int i = task.activity.nextLoadIndex;
                            int j = task.activity.savedCount;
                            while (i < j) {
                                boolean isLoadable = task.activity.savedFlags.get(i) && !task.activity.savedNames.get(i).equals("");
                                if (isLoadable) {
                                    task.activity.loadExecutor.execute(task.activity.new FrameTask(i));
                                    task.activity.nextLoadIndex = i;
                                    break;
                                }
                                i = i + 1;
                            }
                        }
                    } else if (60000 <= nowTimeMillis - task.activity.lastStopTime || task.activity.pendingSaves == 0) {
                        PhotoPreviewActivity.releaseResources(task.activity);
                    }
                }
                break;
            }
            case 3: {
                PhotoPreviewServiceTimerTask task = (PhotoPreviewServiceTimerTask) target;
                long nowTimeMillis = System.currentTimeMillis();
                // This is the same flow as kind 2 without the captureEnabled gate. Every stop path
                // clears the static serviceRunning. Here storageCheckTick is the ten-tick counter,
                // lastTick the per-second request count, and pendingTick the 60-window counter.
                if (PhotoPreviewService.serviceRunning) {
                    if (hasDeadline && deadline < nowTimeMillis) {
                        // Only the flag is cleared here. Camera release and shutdown happen on
                        // later passes through the else branch below.
                        PhotoPreviewService.serviceRunning = false;
                    } else {
                        boolean captureDue;
                        if ((nowTimeMillis - task.service.lastCaptureTime) < task.service.intervalMs || task.service.savedCount - task.service.loadedCount >= 30) {
                            captureDue = false;
                        } else {
                            captureDue = true;
                        }
                        if (captureDue) {
                            // As in kind 2, the time is taken even when the request below is then
                            // blocked.
                            task.service.lastCaptureTime = nowTimeMillis;
                            boolean canCapture = true;
                            task.service.storageCheckTick = (task.service.storageCheckTick + 1) % 10;
                            // Free storage in MB is checked every tenth tick
                            if (task.service.storageCheckTick == 0) {
                                task.service.freeSpaceMb = 0;
                                if ("mounted".equals(Environment.getExternalStorageState())) {
                                    File sdcardDir;
                                    long availBlocks;
                                    long blockSize;
                                    sdcardDir = Environment.getExternalStorageDirectory();
                                    availBlocks = sdcardDir.getFreeSpace();
                                    blockSize = 1024 * 1024;
                                    task.service.freeSpaceMb = (int) (availBlocks / blockSize);
                                }
                                boolean cleanupStarted;
                                if (task.service.hasOldFolders && task.service.cleanupDone && 1000 > task.service.freeSpaceMb) {
                                    cleanupStarted = true;
                                    task.service.oldestFolder = new File(FolderListStore.firstPath());
                                    task.service.new CleanupTask().execute(new Void[0]);
                                } else {
                                    cleanupStarted = false;
                                }
                                // With serviceRunning cleared here, the next pass takes the stop
                                // branch.
                                if (!cleanupStarted && 200 > task.service.freeSpaceMb) {
                                    PhotoPreviewService.serviceRunning = false;
                                    canCapture = false;
                                }
                            }
                            if (canCapture) {
                                // As in kind 2, fewer than 2 pending saves and a set frameReady
                                // are required.
                                if (2 > task.service.pendingSaves && task.service.frameReady) {
                                    Camera camera;
                                    if ((camera = task.service.camera) != null) {
                                        task.service.frameReady = false;
                                        task.service.lastTick = task.service.lastTick + 1;
                                        if (task.service.autoFocus) {
                                            camera.autoFocus(new CameraAutoFocusCallback(task.service));
                                        } else {
                                            camera.setOneShotPreviewCallback(task.service.previewCallback);
                                        }
                                    }
                                }
                            }
                        }
                        if (1000 < nowTimeMillis - task.service.startedAt) {
                            task.service.startedAt = nowTimeMillis;
                            task.service.pendingTick = (task.service.pendingTick + 1) % 60;
                            // Same 60-window rule as kind 2: the first argument is 1 only when
                            // pendingTick wraps to 0.
                            if (AdCounter.consumeAdTake(task.service.pendingTick != 0 ? 0 : 1, task.service.lastTick)) {
                                PhotoPreviewService.serviceRunning = false;
                            }
                            task.service.lastTick = 0;
                        }
                        // Loading sits inside the non-deadline branch, so the pass that hits the
                        // deadline queues no load.
                        if (task.service.loadedCount < task.service.savedCount && 3 > task.service.pendingLoads) {
                            int i = task.service.nextLoadIndex;
                            int j = task.service.savedCount;
                            while (i < j) {
                                boolean isLoadable = task.service.savedFlags.get(i) && !task.service.savedNames.get(i).equals("");
                                if (isLoadable) {
                                    task.service.loadExecutor.execute(task.service.new FrameTask(i));
                                    task.service.nextLoadIndex = i;
                                    break;
                                }
                                i = i + 1;
                            }
                        }
                    }
                } else {
                    // stopNoticePending makes the close button and processing notification update
                    // happen only once.
                    if (task.service.stopNoticePending) {
                        task.service.stopNoticePending = false;
                        task.service.closeButton.setVisibility(View.GONE);
                        // Posting with id 1 again replaces the text of the service's existing
                        // notification rather than adding a new one.
                        task.service.notificationBuilder.setContentText(task.service.getString(R.string.processing));
                        task.service.notificationManager.notify(1, task.service.notificationBuilder.build());
                    }
                    // As in kind 2, release waits for a pass where frameReady is set.
                    if (task.service.frameReady) {
                        task.service.frameReady = false;
                        Camera camera;
                        if ((camera = task.service.camera) != null) {
                            camera.stopPreview();
                            task.service.camera.release();
                            task.service.camera = null;
                        }
                    }
                    if (task.service.loadedCount < task.service.savedCount) {
                        // Up to 5 pending loads are allowed while winding down, against 3 while
                        // running.
                        if (task.service.loadedCount < task.service.savedCount && 5 > task.service.pendingLoads) {
                            int i = task.service.nextLoadIndex;
                            int j = task.service.savedCount;
                            while (i < j) {
                                boolean isLoadable = task.service.savedFlags.get(i) && !task.service.savedNames.get(i).equals("");
                                if (isLoadable) {
                                    task.service.loadExecutor.execute(task.service.new FrameTask(i));
                                    task.service.nextLoadIndex = i;
                                    break;
                                }
                                i = i + 1;
                            }
                        }
                    } else {
                        // backlogEmptySince holds the time the backlog was first seen empty, and 0 means
                        // not yet recorded. The service stops after 30 s from then, or as soon as
                        // no saves are pending.
                        if (0 == task.service.backlogEmptySince) {
                            task.service.backlogEmptySince = nowTimeMillis;
                        }
                        if (30000 <= nowTimeMillis - task.service.backlogEmptySince || task.service.pendingSaves == 0) {
                            // stopSelf is the Service call that asks the system to stop this
                            // service.
                            task.service.stopSelf();
                        }
                    }
                }
                break;
            }
            case 4: {
                VideoServiceTimerTask task = (VideoServiceTimerTask) target;
                // Here isRunning is the only gate. There is no capture request, only the deadline,
                // storage and AdCounter checks.
                if (VideoService.isRunning) {
                    long nowTimeMillis = System.currentTimeMillis();
                    // Unlike the photo branches, the rest of this pass still runs after the
                    // deadline clears the flag. Shutdown comes on the next pass.
                    if (hasDeadline && deadline < nowTimeMillis) {
                        VideoService.isRunning = false;
                    }
                    // storageCheckTick is a counter that wraps at 10, so free space is checked
                    // every tenth tick.
                    task.service.storageCheckTick = (task.service.storageCheckTick + 1) % 10;
                    if (task.service.storageCheckTick == 0) {
                        // Free space is kept in a local here, not on the service. It starts at 0,
                        // so unmounted storage counts as no space and stops recording.
                        int availableSpaceMb = 0;
                        if ("mounted".equals(Environment.getExternalStorageState())) {
                            File sdcardDir;
                            long availBlocks;
                            long blockSize;
                            sdcardDir = Environment.getExternalStorageDirectory();
                            availBlocks = sdcardDir.getFreeSpace();
                            blockSize = 1024 * 1024;
                            availableSpaceMb = (int) (availBlocks / blockSize);
                        }
                        if (200 > availableSpaceMb) {
                            VideoService.isRunning = false;
                        }
                    }
                    // Once more than 60 s have passed since startTime, the window restarts and
                    // AdCounter is consulted. Example: with startTime 0, now 60,001 consults it
                    // and now 60,000 does not.
                    if (60000 < nowTimeMillis - task.service.startTime) {
                        task.service.startTime = nowTimeMillis;
                        if (AdCounter.consumeAdVideoTime()) {
                            VideoService.isRunning = false;
                        }
                    }
                } else {
                    // Resources are released before stopSelf is called.
                    task.service.releaseResources();
                    task.service.stopSelf();
                }
                break;
            }
            case 0: {
                CaptureTimerTask task = (CaptureTimerTask) target;
                long nowTimeMillis = System.currentTimeMillis();
                if (task.activity.running) {
                    if (task.activity.captureEnabled) {
                        // Stops by clearing running directly, not through markStopped.
                        if (hasDeadline && deadline < nowTimeMillis) {
                            CameraSettings.captureState = 8;
                            task.activity.running = false;
                        } else {
                            // There is no interval test in this branch, so every pass that reaches
                            // here may request a picture. The pace is set by how often run is
                            // called and by the readiness checks.
                            boolean canCapture = true;
                            // The counter advances on every pass, so the storage check runs every
                            // tenth pass.
                            task.activity.storageCheckTick = (task.activity.storageCheckTick + 1) % 10;
                            // Free storage in MB is checked every tenth tick
                            if (task.activity.storageCheckTick == 0) {
                                task.activity.freeSpaceMb = 0;
                                if ("mounted".equals(Environment.getExternalStorageState())) {
                                    File sdcardDir;
                                    long availBlocks;
                                    long blockSize;
                                    sdcardDir = Environment.getExternalStorageDirectory();
                                    availBlocks = sdcardDir.getFreeSpace();
                                    blockSize = 1024 * 1024;
                                    task.activity.freeSpaceMb = (int) (availBlocks / blockSize);
                                }
                                boolean cleanupStarted;
                                if (task.activity.hasOldFolders && task.activity.cleanupDone && 1000 > task.activity.freeSpaceMb) {
                                    cleanupStarted = true;
                                    task.activity.oldestFolder = new File(FolderListStore.firstPath());
                                    // This branch starts ClearPhotosTask where the others start
                                    // CleanupTask.
                                    task.activity.new ClearPhotosTask().execute(new Void[0]);
                                } else {
                                    cleanupStarted = false;
                                }
                                if (!cleanupStarted && 200 > task.activity.freeSpaceMb) {
                                    task.activity.markStopped();
                                    canCapture = false;
                                }
                            }
                            if (canCapture) {
                                // Up to 2 saves may already be pending here, one more than in the
                                // preview branches, and previewReady must be set.
                                if (3 > task.activity.pendingSaves && task.activity.previewReady) {
                                    Camera camera;
                                    if ((camera = task.activity.camera) != null) {
                                        task.activity.previewReady = false;
                                        // maxCaptures is used as the request count for the current
                                        // 3 s window. It is passed to consumeAdTake and zeroed
                                        // below.
                                        task.activity.maxCaptures = task.activity.maxCaptures + 1;
                                        if (task.activity.autoFocus) {
                                            camera.autoFocus(new CameraAutoFocusCallback(task.activity));
                                        } else {
                                            // Without autofocus, a full picture is taken through
                                            // pictureCallback, not a preview frame as in kinds 2
                                            // and 3.
                                            camera.takePicture(null, null, task.activity.pictureCallback);
                                        }
                                    }
                                }
                            }
                            // Windows here are 3 s long and captureCount wraps at 20, so the first
                            // argument to consumeAdTake is 1 on every twentieth window. Example:
                            // captureCount 19 becomes 0 and passes 1.
                            if (3000 < nowTimeMillis - task.activity.lastCaptureTime) {
                                task.activity.lastCaptureTime = nowTimeMillis;
                                task.activity.captureCount = (task.activity.captureCount + 1) % 20;
                                if (AdCounter.consumeAdTake(task.activity.captureCount != 0 ? 0 : 1, task.activity.maxCaptures)) {
                                    CameraSettings.captureState = 8;
                                    task.activity.markStopped();
                                }
                                task.activity.maxCaptures = 0;
                            }
                        }
                    }
                } else if (15000 <= nowTimeMillis - task.activity.stoppedTime || task.activity.pendingSaves == 0) {
                    PhotoCameraActivity.shutdownCapture(task.activity);
                }
                break;
            }
            case 1: {
                PhotoCameraTask task = (PhotoCameraTask) target;
                long nowTimeMillis = System.currentTimeMillis();
                if (PhotoCameraService.serviceRunning) {
                    if (hasDeadline && deadline < nowTimeMillis) {
                        // Only the flag is cleared here. The finish notice, camera release and
                        // stopSelf follow on later passes.
                        PhotoCameraService.serviceRunning = false;
                    } else {
                        // intervalMs is compared with the time elapsed
                        // since lastCaptureTime.
                        if (nowTimeMillis - task.service.lastCaptureTime >= task.service.intervalMs) {
                            task.service.lastCaptureTime = nowTimeMillis;
                            boolean canCapture = true;
                            task.service.storageCheckTick = (task.service.storageCheckTick + 1) % 10;
                            // Free storage in MB is checked every tenth tick
                            if (task.service.storageCheckTick == 0) {
                                task.service.freeSpaceMb = 0;
                                if ("mounted".equals(Environment.getExternalStorageState())) {
                                    File sdcardDir;
                                    long availBlocks;
                                    long blockSize;
                                    sdcardDir = Environment.getExternalStorageDirectory();
                                    availBlocks = sdcardDir.getFreeSpace();
                                    blockSize = 1024 * 1024;
                                    task.service.freeSpaceMb = (int) (availBlocks / blockSize);
                                }
                                boolean cleanupStarted;
                                // This service gates cleanup on its cleaning flag, where the other
                                // branches use cleanupDone.
                                if (task.service.hasOldFolders && task.service.cleaning && 1000 > task.service.freeSpaceMb) {
                                    cleanupStarted = true;
                                    task.service.oldestFolder = new File(FolderListStore.firstPath());
                                    task.service.new CleanupTask().execute(new Void[0]);
                                } else {
                                    cleanupStarted = false;
                                }
                                if (!cleanupStarted && 200 > task.service.freeSpaceMb) {
                                    PhotoCameraService.serviceRunning = false;
                                    canCapture = false;
                                }
                            }
                            if (canCapture) {
                                // As in kind 0, up to 2 saves may be pending, and captureReady
                                // must be set.
                                if (3 > task.service.pendingSaves && task.service.captureReady) {
                                    Camera camera;
                                    if ((camera = task.service.camera) != null) {
                                        task.service.captureReady = false;
                                        // previewHeight is used here as the request count for the
                                        // current window. It is passed to consumeAdTake and zeroed
                                        // below.
                                        task.service.previewHeight = task.service.previewHeight + 1;
                                        if (task.service.autoFocus) {
                                            camera.autoFocus(new CameraAutoFocusCallback(task.service));
                                        } else {
                                            // A RuntimeException from takePicture makes the service
                                            // ready again, so a later tick tries the next shot.
                                            try {
                                                camera.takePicture(null, null, task.service.pictureCallback);
                                            } catch (RuntimeException ignored) {
                                                task.service.captureReady = true;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // intervalMillis holds the start time of the current 3 s window, and
                        // previewWidth is the counter that wraps at 20, following kind 0's rule.
                        if (3000 < nowTimeMillis - task.service.intervalMillis) {
                            task.service.intervalMillis = nowTimeMillis;
                            task.service.previewWidth = (task.service.previewWidth + 1) % 20;
                            if (AdCounter.consumeAdTake(task.service.previewWidth != 0 ? 0 : 1, task.service.previewHeight)) {
                                PhotoCameraService.serviceRunning = false;
                            }
                            task.service.previewHeight = 0;
                        }
                    }
                } else {
                    // finishNoticePending makes the finish notification appear only once. It also
                    // starts the 30 s clock in stopTime that the stop test below uses.
                    if (task.service.finishNoticePending) {
                        task.service.finishNoticePending = false;
                        task.service.closeButton.setVisibility(View.GONE);
                        task.service.stopTime = System.currentTimeMillis();
                        task.service.notificationBuilder.setContentText(task.service.getString(R.string.background_finish_message));
                        task.service.notificationManager.notify(1, task.service.notificationBuilder.build());
                    }
                    // As in the other branches, release waits for a pass where captureReady is
                    // set.
                    if (task.service.captureReady) {
                        task.service.captureReady = false;
                        Camera camera;
                        if ((camera = task.service.camera) != null) {
                            camera.stopPreview();
                            task.service.camera.release();
                            task.service.camera = null;
                        }
                    }
                    // Example: stopTime 100,000 with two pending saves: nothing happens at
                    // 125,000, and stopSelf is called at 130,000. With no pending saves it stops
                    // at once.
                    if (30000 <= nowTimeMillis - task.service.stopTime || task.service.pendingSaves == 0) {
                        task.service.stopSelf();
                    }
                }
                break;
            }
        }
    }

    /**
     * There is one constructor per target type, and each fixes kind. The deadline is absolute
     * currentTimeMillis and counts only when hasDeadline is true.
     */
    public CameraTask(CaptureTimerTask target, boolean hasDeadline, long deadline) {
        kind = 0;
        this.target = target;
        this.hasDeadline = hasDeadline;
        this.deadline = deadline;
    }

    public CameraTask(PhotoCameraTask target, boolean hasDeadline, long deadline) {
        kind = 1;
        this.target = target;
        this.hasDeadline = hasDeadline;
        this.deadline = deadline;
    }

    public CameraTask(PhotoPreviewTimerTask target, boolean hasDeadline, long deadline) {
        kind = 2;
        this.target = target;
        this.hasDeadline = hasDeadline;
        this.deadline = deadline;
    }

    public CameraTask(PhotoPreviewServiceTimerTask target, boolean hasDeadline, long deadline) {
        kind = 3;
        this.target = target;
        this.hasDeadline = hasDeadline;
        this.deadline = deadline;
    }

    public CameraTask(VideoServiceTimerTask target, boolean hasDeadline, long deadline) {
        kind = 4;
        this.target = target;
        this.hasDeadline = hasDeadline;
        this.deadline = deadline;
    }
}
