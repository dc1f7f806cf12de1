/*
 * Loops test-video playback: when the MediaPlayer reports completion, the activity's video view
 * rewinds to 0 and starts again, so the clip repeats until VideoTestClickListener stops it.
 */
package app.camera;

import android.media.MediaPlayer;

import com.selsalia.web.simpleintervalcamerafree.VideoTestActivity;

public final class VideoLoopListener implements MediaPlayer.OnCompletionListener {
    public final VideoTestActivity activity;

    public VideoLoopListener(VideoTestActivity videoTestActivity) {
        this.activity = videoTestActivity;
    }

    @Override // android.media.MediaPlayer.OnCompletionListener
    public final void onCompletion(MediaPlayer mediaPlayer) {
        VideoTestActivity videoTestActivity = this.activity;
        videoTestActivity.videoView.seekTo(0);
        videoTestActivity.videoView.start();
    }
}
