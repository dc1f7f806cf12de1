// Stands in for the media player inside android.widget.VideoView: a recording set as the video is
// prepared, and the prepared listener gets a MediaPlayer with the recording's real length.
package devicestubs;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.VideoView;
import java.io.IOException;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

/** Prepares once per video set, whichever of video and prepared listener comes first. */
@Implements(VideoView.class)
public class FakeVideoView extends ShadowVideoView {
    private String source;
    private boolean preparePending;

    @Implementation
    @Override
    protected void setVideoPath(String path) {
        super.setVideoPath(path);
        open(path);
    }

    @Implementation
    @Override
    protected void setVideoURI(Uri uri) {
        super.setVideoURI(uri);
        open(uri.getPath());
    }

    @Implementation
    @Override
    protected void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        super.setOnPreparedListener(listener);
        prepare();
    }

    private void open(String path) {
        int length = FakeMediaRecorder.recordedLength(path);
        // a file that is no recording never prepares
        source = length < 0 ? null : path;
        preparePending = length >= 0;
        if (preparePending) {
            setDuration(length);
            prepare();
        }
    }

    private void prepare() {
        if (!preparePending || getOnPreparedListener() == null) {
            return;
        }
        preparePending = false;
        String path = source;
        new Handler(Looper.getMainLooper()).post(() -> {
            // a newer video set meanwhile prepares on its own
            if (path.equals(source)) {
                getOnPreparedListener().onPrepared(player(path));
            }
        });
    }

    private MediaPlayer player(String path) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path),
                new ShadowMediaPlayer.MediaInfo(getDuration(), 0));
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(path);
            player.prepare();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return player;
    }
}
