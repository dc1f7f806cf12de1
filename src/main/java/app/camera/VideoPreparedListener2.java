/*
 * Starts the activity's video view as soon as its MediaPlayer finishes preparing, so playback
 * begins with no further action; VideoLoopListener then repeats the clip.
 */
package app.camera;

import android.media.MediaPlayer;

import com.selsalia.web.simpleintervalcamerafree.VideoTestActivity;

public final class VideoPreparedListener2 implements MediaPlayer.OnPreparedListener {
    public final VideoTestActivity activity;

    public VideoPreparedListener2(VideoTestActivity videoTestActivity) {
        this.activity = videoTestActivity;
    }

    @Override // android.media.MediaPlayer.OnPreparedListener
    public final void onPrepared(MediaPlayer mediaPlayer) {
        this.activity.videoView.start();
    }
}
