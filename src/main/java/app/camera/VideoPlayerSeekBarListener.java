package app.camera;

import android.widget.SeekBar;

import com.selsalia.web.simpleintervalcamerafree.VideoPlayerActivity;

/**
 * {@link android.widget.SeekBar.OnSeekBarChangeListener} for the
 * {@link VideoPlayerActivity} seek bar.
 *
 * <p>Every callback passes the current progress value to
 * {@link VideoPlayerActivity#seekToProgress}.</p>
 *
 * @see VideoPlayerActivity
 */
public class VideoPlayerSeekBarListener implements SeekBar.OnSeekBarChangeListener {

    public final VideoPlayerActivity activity;

    public VideoPlayerSeekBarListener(VideoPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // fromUser is ignored, so progress set from code also triggers a seek.
        VideoPlayerActivity.seekToProgress(activity, progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Touch start and stop seek again to the current progress, so the position matches where
        // the thumb rests.
        VideoPlayerActivity.seekToProgress(activity, seekBar.getProgress());
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        VideoPlayerActivity.seekToProgress(activity, seekBar.getProgress());
    }
}
