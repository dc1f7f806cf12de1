/*
 * Plays recorded videos in the player screen. The test records two videos, opens the list's first
 * row and builds the player from the intent the list fired. It then checks next and previous, seek
 * bar scaling and looping. play() is the shared path from the start screen to a running player,
 * and runUntil from ListActivityTest waits for work that completes later, such as the date text.
 */
package com.selsalia.web.simpleintervalcamerafree;

import static com.selsalia.web.simpleintervalcamerafree.ListActivityTest.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVideoView;

import app.camera.FolderListStore;
import devicestubs.Devices;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivityTest {
    @Before
    public void setUp() {
        Devices.install(RuntimeEnvironment.getApplication());
    }

    /** The newest video, tapped in the list's video tab. */
    static VideoPlayerActivity play(MainActivity main) {
        // Row 0 holds the newest video, so play() always opens the one recorded last.
        ListActivity list = ListActivityTest.openList(main).get();
        ListActivityTest.tapRow(list, 0);
        // The list only records the intent it started; building the player from
        // getNextStartedActivity runs that same intent.
        return Robolectric.buildActivity(VideoPlayerActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
    }

    @Test
    public void playsWithDateSwitchesVideosSeeksAndLoops() throws Exception {
        MainActivity main = MainActivityTest.launch();
        String older = ListActivityTest.recordVideo();
        String newer = ListActivityTest.recordVideo();
        VideoPlayerActivity player = play(main);
        ShadowVideoView video = shadowOf(player.videoView);

        // Playback and the date label both start asynchronously, so they are awaited rather than
        // asserted at once.
        runUntil(() -> player.videoView.isPlaying());
        assertTrue(video.getVideoPath().endsWith(newer + ".mp4"));
        runUntil(() -> player.dateText.getText().length() > 0);
        // The date label is the file's timestamp name, formatted the same way the list formats it.
        assertEquals(FolderListStore.formatTimestamp(newer), player.dateText.getText().toString());
        assertEquals(View.VISIBLE, player.dateText.getVisibility());

        // a tap shows the menu and pauses; next opens the older video, previous the newer again
        player.videoView.performClick();
        assertFalse(player.videoView.isPlaying());
        // Next moves to the older video because the list runs from newest to oldest.
        player.findViewById(R.id.video_player_bt_next).performClick();
        assertTrue(video.getVideoPath().endsWith(older + ".mp4"));
        runUntil(() -> FolderListStore.formatTimestamp(older).equals(player.dateText.getText().toString()));
        // At the oldest video next keeps the same path and does not wrap around; the same holds
        // for previous at the newest.
        player.findViewById(R.id.video_player_bt_next).performClick();
        assertTrue(video.getVideoPath().endsWith(older + ".mp4"));
        player.findViewById(R.id.video_player_bt_previous).performClick();
        assertTrue(video.getVideoPath().endsWith(newer + ".mp4"));
        player.findViewById(R.id.video_player_bt_previous).performClick();
        assertTrue(video.getVideoPath().endsWith(newer + ".mp4"));

        // seek-bar steps: 1 ms for the 0.2 s video, 1 s for an 83 s one
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The clip is short, so the step is 1 ms and the bar's maximum equals the duration in
        // milliseconds.
        assertEquals(1, player.seekStep);
        assertEquals(player.durationMs, player.seekBar.getMax());
        // Re-preparing at 83000 ms switches to 1000 ms steps, so the maximum becomes 83000 / 1000
        // = 83 and progress 50 seeks to 50 × 1000 = 50000 ms.
        video.setDuration(83000);
        video.getOnPreparedListener().onPrepared(null);
        assertEquals(1000, player.seekStep);
        assertEquals(83, player.seekBar.getMax());
        player.seekBar.setProgress(50);
        assertEquals(50000, player.videoView.getCurrentPosition());

        // With loop on, completion rewinds to 0 and plays again instead of stopping.
        player.findViewById(R.id.video_player_cb_loop).performClick();
        video.getOnCompletionListener().onCompletion(null);
        assertEquals(0, player.videoView.getCurrentPosition());
        assertTrue(player.videoView.isPlaying());
    }
}
