/*
 * Runs, on the handler's thread, the work of one of three timer tasks, chosen by which constructor
 * built it. Kind 0 moves a PhotoActivity capture forward according to the static
 * CameraSettings.captureState, kind 1 advances the photo player by one frame, and kind 2 shows the
 * date and time of the current video position. PhotoCaptureTask posts a new runner to its
 * activity's handler on each timer tick. The fields are final, so a runner always runs the same
 * branch.
 */
package app.camera;

import android.app.AlertDialog;
import android.text.format.DateFormat;

import com.selsalia.web.simpleintervalcamerafree.PlayerTimerTask;
import com.selsalia.web.simpleintervalcamerafree.R;

import java.util.GregorianCalendar;

/**
 * Runnable posted to the UI handler by PhotoCaptureTask, PlayerTimerTask and VideoPlayerTimerTask.
 */
public final class TimerTaskRunner implements Runnable {
    // Dispatches: 0=PhotoCaptureTask, 1=PlayerTimerTask, 2=VideoPlayerTimerTask
    public final int kind;
    /**
     * Stored as Object and cast back in run according to kind; each constructor sets both fields
     * together.
     */
    public final Object target;

    public TimerTaskRunner(PhotoCaptureTask task) {
        kind = 0;
        target = task;
    }

    public TimerTaskRunner(PlayerTimerTask task) {
        kind = 1;
        target = task;
    }

    public TimerTaskRunner(VideoPlayerTimerTask task) {
        kind = 2;
        target = task;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                PhotoCaptureTask task = (PhotoCaptureTask) target;
                // State 2 takes a picture; states 4, 5 and 9 stop and close the activity
                switch (CameraSettings.captureState) {
                    case 2:
                        // The state moves to 3 before the camera null check, so later ticks do not
                        // start a second capture even when the camera is null.
                        CameraSettings.captureState = 3;
                        if (task.activity.camera != null) {
                            task.activity.capturing = true;
                            // With autoFocus, autofocus runs first and the focus callback continues;
                            // otherwise the capture starts directly.
                            if (task.activity.autoFocus) {
                                if (CameraSettings.isPreviewType()) {
                                    // The preview type goes through CameraAutoFocusCallback, and
                                    // every other type goes through CameraFocusCallback.
                                    task.activity.camera.autoFocus(new CameraAutoFocusCallback(task.activity));
                                } else {
                                    task.activity.camera.autoFocus(new CameraFocusCallback(task.activity));
                                }
                            } else {
                                if (CameraSettings.isPreviewType()) {
                                    // The preview type takes one preview frame through
                                    // previewCallback instead of calling takePicture.
                                    task.activity.camera.setOneShotPreviewCallback(task.activity.previewCallback);
                                } else {
                                    task.activity.camera.takePicture(null, null, task.activity.pictureCallback);
                                }
                            }
                        }
                        break;
                    case 4:
                        // Moving to 5 makes any tick that still runs go to the finish branch
                        // below.
                        CameraSettings.captureState = 5;
                        task.activity.cancelTimer();
                        task.activity.finish();
                        break;
                    case 5:
                    case 9:
                        task.activity.cancelTimer();
                        task.activity.finish();
                        break;
                }
                // This runs after the switch for every state. More than 30000 ms (30 s) since
                // startTime closes the activity regardless of state.
                if (System.currentTimeMillis() - task.activity.startTime > 30000) {
                    task.activity.cancelTimer();
                    task.activity.finish();
                }
                return;
            }
            case 1: {
                PlayerTimerTask task = (PlayerTimerTask) target;
                // A frame advances only when the menu is hidden, frames exist and the player is
                // initialized.
                if (task.activity.menuHidden && task.activity.hasFrames && task.activity.initialized) {
                    long t = System.currentTimeMillis();
                    // Frames advance only after nextFrameTime has passed, so the 1-per-tick rate
                    // is capped by frameDelayMs.
                    if (t > task.activity.nextFrameTime) {
                        // The next advance is scheduled frameDelayMs ms from now.
                        task.activity.nextFrameTime = System.currentTimeMillis() + task.activity.frameDelayMs;
                        // The index wraps around; with a count of 5, index 4 becomes 0.
                        task.activity.index = (task.activity.index + 1) % task.activity.count;
                        // When loopPlay is off and the index wraps to 0, clearing initialized
                        // stops further advances, because of the check above, until the dialog's
                        // listeners act.
                        if (task.activity.loopPlay || task.activity.index != 0) {
                            task.activity.photoView.invalidate();
                        } else {
                            task.activity.initialized = false;
                            task.activity.dialog = new AlertDialog.Builder(task.activity)
                                    .setCancelable(false)
                                    .setTitle(R.string.check)
                                    .setMessage(R.string.play_finish_message)
                                    .setPositiveButton(R.string.replay, new DialogDismissListener(task.activity))
                                    .setNegativeButton(R.string.back_to_list, new DialogActionListener(task.activity))
                                    .create();
                            task.activity.dialog.show();
                        }
                    }
                }
                return;
            }
            default: {
                VideoPlayerTimerTask task = (VideoPlayerTimerTask) target;
                // The video position is added to the recording start, giving the wall-clock time
                // of the frame being shown.
                long time = task.activity.recordingStartMs;
                // A recordingStartMs of zero or less leaves the date text unchanged.
                if (0 < time) {
                    time += task.activity.videoView.getCurrentPosition();
                    String dateString = task.activity.dateFormat.format(time);
                    // The substring offsets need dateFormat to give a yyyyMMddHHmmss layout, with
                    // year, month, day, hour, minute and second in fixed-width digits.
                    int year = Integer.parseInt(dateString.substring(0, 4));
                    // GregorianCalendar months start at zero, so the digits "03" become 2.
                    int month = Integer.parseInt(dateString.substring(4, 6)) - 1;
                    int day = Integer.parseInt(dateString.substring(6, 8));
                    String timeString = dateString.substring(8, 10) + ":"
                            + dateString.substring(10, 12) + ":" + dateString.substring(12, 14);
                    // The date part follows the locale's medium date format, and the HH:mm:ss time
                    // is appended after a space.
                    task.activity.dateText.setText(
                            DateFormat.getMediumDateFormat(task.activity)
                                    .format(new GregorianCalendar(year, month, day).getTime())
                                    + " " + timeString);
                }
                return;
            }
        }
    }
}
