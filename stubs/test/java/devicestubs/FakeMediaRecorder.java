// Stands in for the media recorder service behind android.media.MediaRecorder: stop() writes the
// recording to the output file, and the max-duration notice comes when the time is up.
package devicestubs;

import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.util.ReflectionHelpers;

/**
 * A recording file is a header (MAGIC, length in ms, video width and height) and one byte per ms.
 * Time is real time, as the app's own timers run.
 */
@Implements(MediaRecorder.class)
public class FakeMediaRecorder extends ShadowMediaRecorder {
    private static final String MAGIC = "FAKEREC1";
    /** Recorders with a running max-duration timer; Devices.install stops them between tests. */
    private static final List<FakeMediaRecorder> running = new ArrayList<>();

    @RealObject private MediaRecorder realRecorder;
    private long startedAt;
    private Timer limitTimer;

    @Implementation
    @Override
    protected void start() {
        super.start();
        startedAt = System.currentTimeMillis();
        if (getMaxDuration() > 0) {
            limitTimer = new Timer(true);
            limitTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    new Handler(Looper.getMainLooper()).post(FakeMediaRecorder.this::limitReached);
                }
            }, getMaxDuration());
            running.add(this);
        }
    }

    private void limitReached() {
        // limitTimer is null once stopped, also for a notice still queued from an earlier test
        if (limitTimer != null && getState() == STATE_RECORDING && getInfoListener() != null) {
            getInfoListener().onInfo(realRecorder,
                    MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED, 0);
        }
    }

    @Implementation
    @Override
    protected void stop() {
        boolean recording = getState() == STATE_RECORDING;
        super.stop();
        cancelTimer();
        if (recording) {
            long length = System.currentTimeMillis() - startedAt;
            if (getMaxDuration() > 0) {
                // the recorder itself stops at the limit
                length = Math.min(length, getMaxDuration());
            }
            write((int) length);
        }
    }

    private void write(int lengthMs) {
        String path = getOutputPath();
        File file = path != null ? new File(path) : ReflectionHelpers.getField(realRecorder, "mFile");
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            out.writeBytes(MAGIC);
            out.writeInt(lengthMs);
            out.writeInt(getVideoWidth());
            out.writeInt(getVideoHeight());
            for (int i = 0; i < lengthMs; i++) {
                out.write(i);
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** Length in ms of the recording at path, or -1 when it is no recording. */
    public static int recordedLength(String path) {
        try (DataInputStream in = new DataInputStream(new FileInputStream(path))) {
            byte[] magic = new byte[MAGIC.length()];
            in.readFully(magic);
            return MAGIC.equals(new String(magic, "US-ASCII")) ? in.readInt() : -1;
        } catch (IOException e) {
            return -1;
        }
    }

    @Implementation
    @Override
    protected void reset() {
        super.reset();
        cancelTimer();
    }

    @Implementation
    @Override
    protected void release() {
        super.release();
        cancelTimer();
    }

    private void cancelTimer() {
        if (limitTimer != null) {
            limitTimer.cancel();
            limitTimer = null;
            running.remove(this);
        }
    }

    /** Stops the timers of recorders a test left running. */
    static void stopAll() {
        for (FakeMediaRecorder recorder : new ArrayList<>(running)) {
            recorder.cancelTimer();
        }
    }
}
