/*
 * Plays the entries of FolderListStore's list in a VideoView. onCreate wires each control to a
 * listener object that is given this activity, loads the selected entry's path, and runs a
 * VideoPlayerTimerTask every 200 ms on a daemon timer until onDestroy cancels it. switchVideo
 * moves FolderListStore.selected one step and reloads, and onClick flips between playing with the
 * menu hidden and paused with it shown.
 */
package com.selsalia.web.simpleintervalcamerafree;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import app.camera.FolderListStore;
import app.camera.VideoCompletionListener;
import app.camera.VideoOptionClickListener;
import app.camera.VideoOptionToggleListener;
import app.camera.VideoPlayerSeekBarListener;
import app.camera.VideoPlayerTimerTask;
import app.camera.VideoPreparedListener;

import java.text.SimpleDateFormat;
import java.util.Timer;

/**
 * Plays the video selected in the list (FolderListStore.selected) with its recording date and time.
 * A tap on the video shows the menu (pausing) or hides it (playing).
 */
public class VideoPlayerActivity extends Activity implements View.OnClickListener {
    public VideoView videoView;
    public SeekBar seekBar;
    public TextView dateText;
    public View controlMenu;
    // Duration in ms
    public int durationMs;
    /**
     * Milliseconds per seek-bar unit, used by seekToProgress.
     */
    public int seekStep;
    // Recording start (ms), parsed from the file's timestamp name
    public long recordingStartMs;
    public SimpleDateFormat dateFormat;
    public boolean dateShown;
    public boolean loopPlay;
    public Handler handler;
    public Timer timer;

    /**
     * Seeks to progress seek-bar units of seekStep ms each.
     */
    public static void seekToProgress(VideoPlayerActivity activity, int progress) {
        // Example: seekStep 100 and progress 25 seek to 2500 ms.
        activity.videoView.seekTo(progress * activity.seekStep);
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_player_main);
        // The pattern matches the fourteen-digit yyyyMMddHHmmss names that VideoService.record
        // gives its files.
        dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        dateShown = true;
        dateText = findViewById(R.id.video_player_tv_date);
        controlMenu = findViewById(R.id.video_player_ll_menu);
        seekBar = findViewById(R.id.video_player_sb);
        seekBar.setOnSeekBarChangeListener(new VideoPlayerSeekBarListener(this));
        // The second argument selects which option each shared listener class handles, so one
        // class serves two controls.
        findViewById(R.id.video_player_cb_date).setOnClickListener(new VideoOptionToggleListener(this, 0));
        findViewById(R.id.video_player_bt_previous).setOnClickListener(new VideoOptionToggleListener(this, 1));
        findViewById(R.id.video_player_cb_loop).setOnClickListener(new VideoOptionClickListener(this, 0));
        findViewById(R.id.video_player_bt_next).setOnClickListener(new VideoOptionClickListener(this, 1));
        videoView = findViewById(R.id.video_player_vv);
        videoView.setOnClickListener(this);
        videoView.setOnPreparedListener(new VideoPreparedListener(this));
        videoView.setOnCompletionListener(new VideoCompletionListener(this));
        videoView.setVideoPath(FolderListStore.currentLabel());
        // The handler exists before the timer starts, because the first run has delay 0.
        handler = new Handler();
        timer = new Timer(true);
        timer.schedule(new VideoPlayerTimerTask(this), 0, 200);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // cancel stops further runs of the task; nothing is scheduled after the screen is gone.
        timer.cancel();
    }

    /**
     * Opens the previous (0) or next (1) video of the list; nothing happens past either end.
     */
    public final void switchVideo(int direction) {
        // Direction 0 steps back and any other value steps forward; for example selected 0 with
        // direction 0 gives -1, which the bounds check rejects.
        int next = FolderListStore.selected + (0 == direction ? -1 : 1);
        if (0 <= next && next < FolderListStore.listSize) {
            // The selection is stored first because currentLabel reads the new entry from it.
            FolderListStore.selected = next;
            videoView.setVideoPath(FolderListStore.currentLabel());
        }
    }

    @Override
    public void onClick(View v) {
        // Any state other than VISIBLE, such as INVISIBLE, counts as hidden, so the tap shows the
        // menu and pauses.
        if (View.VISIBLE == controlMenu.getVisibility()) {
            controlMenu.setVisibility(View.INVISIBLE);
            videoView.start();
        } else {
            controlMenu.setVisibility(View.VISIBLE);
            videoView.pause();
        }
    }
}
