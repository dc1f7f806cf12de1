/*
 * Exercises the photo player screen against a 12-frame session built with the list screen's
 * helpers. play() launches the start screen, creates the session, taps the first list row and
 * builds the player from the intent that tap started. assertShows draws the photo view into a
 * bitmap and checks the centre pixel's red channel and the date text against the expected frame.
 * tap clicks a control by id, then drains the main looper so the click's posted work has run
 * before the next assertion.
 */
package com.selsalia.web.simpleintervalcamerafree;

import static com.selsalia.web.simpleintervalcamerafree.ListActivityTest.frameName;
import static com.selsalia.web.simpleintervalcamerafree.ListActivityTest.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.camera.FolderListStore;
import devicestubs.Devices;

@RunWith(RobolectricTestRunner.class)
public class PhotoPlayerActivityTest {
    /**
     * Used both to create the session's frames and to derive each frame's expected date, so
     * changing it keeps both sides in step.
     */
    static final String STAMP = "20240601080000";

    @Before
    public void setUp() {
        Devices.install(RuntimeEnvironment.getApplication());
    }

    /** A 12-frame session played from the list. */
    static PhotoPlayerActivity play() throws Exception {
        MainActivity main = MainActivityTest.launch();
        ListActivityTest.photoSession(STAMP, 12);
        ListActivity list = ListActivityTest.openList(main).get();
        ListActivityTest.tapRow(list, 0);
        // The player gets the exact intent the row tap started, with whatever extras the list put
        // into it.
        return Robolectric.buildActivity(PhotoPlayerActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
    }

    /** Draws the picture as the screen does: the frame's colour and its date must be index's. */
    static void assertShows(PhotoPlayerActivity player, int index) throws Exception {
        assertEquals(index, player.index);
        Bitmap screen = Bitmap.createBitmap(player.photoView.getWidth(), player.photoView.getHeight(), Bitmap.Config.ARGB_8888);
        player.photoView.draw(new Canvas(screen));
        // The expected red value is index * 20 with a tolerance of 8, so frame 3 must read between
        // 52 and 68; frame 11 expects 220, still inside the 0..255 channel range.
        assertEquals(index * 20, Color.red(screen.getPixel(screen.getWidth() / 2, screen.getHeight() / 2)), 8);
        // The expected text comes from the same formatting function applied to the frame's file
        // name, not from a literal date.
        assertEquals(FolderListStore.formatTimestamp(frameName(STAMP, index)), player.dateView.getText().toString());
    }

    static void tap(PhotoPlayerActivity player, int id) {
        player.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void playsFramesWithDatesControlsAndEndDialog() throws Exception {
        PhotoPlayerActivity player = play();
        assertEquals(12, player.count);
        // Playback runs in real time, so the test waits until at least three frames have passed
        // and then fixes that index as the frame to hold.
        runUntil(() -> player.index >= 3);
        int at = player.index;
        assertShows(player, at);

        // a tap on the picture shows the menu and holds the frame; the controls move it
        player.photoView.performClick();
        assertEquals(View.VISIBLE, player.menuView.getVisibility());
        // After 300 ms of real time plus a looper drain, the index must still be the held one,
        // which shows that the open menu stops playback.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(at, player.index);
        // Ten forward from any held index of 3 or more clamps at the last frame, e.g. 3 + 10 = 13
        // becomes 11.
        tap(player, R.id.photo_player_bt_forward10);
        assertShows(player, 11);
        tap(player, R.id.photo_player_bt_back1);
        assertShows(player, 10);
        assertEquals(player.index, player.seekBar.getProgress());

        // the end: replay starts over with the menu shown, back returns to the list
        player.photoView.performClick();
        runUntil(() -> player.dialog != null);
        assertFalse(player.initialized);
        MainActivityTest.answer(DialogInterface.BUTTON_POSITIVE);
        assertShows(player, 0);
        assertEquals(View.VISIBLE, player.menuView.getVisibility());
        // A second play after the replay reaches the end again, and the negative answer finishes
        // the player.
        player.photoView.performClick();
        runUntil(() -> player.index > 0);
        runUntil(() -> player.dialog != null);
        MainActivityTest.answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(player.isFinishing());
    }

    @Test
    public void indexClampsAtBothEndsAndLoopWraps() throws Exception {
        PhotoPlayerActivity player = play();
        player.photoView.performClick();
        // the speed spinner's own first callback keeps the speed, a choice sets it
        ((android.widget.Spinner) player.findViewById(R.id.photo_player_spinner_speed)).setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(500, player.frameDelayMs);
        // The first tap opened the menu and held frame 0, so back 1 and back 10 both clamp there.
        tap(player, R.id.photo_player_bt_back1);
        tap(player, R.id.photo_player_bt_back10);
        assertEquals(0, player.index);
        // 0 + 1 = 1, then 1 + 10 = 11, which is the last frame; a further forward 1 stays at 11.
        tap(player, R.id.photo_player_bt_forward1);
        tap(player, R.id.photo_player_bt_forward10);
        assertEquals(11, player.index);
        tap(player, R.id.photo_player_bt_forward1);
        assertEquals(11, player.index);
        // 11 - 10 = 1, then 1 - 10 = -9 clamps to 0, and the seek bar follows the index down.
        tap(player, R.id.photo_player_bt_back10);
        assertEquals(1, player.index);
        tap(player, R.id.photo_player_bt_back10);
        assertEquals(0, player.index);
        assertEquals(0, player.seekBar.getProgress());

        // loop: the last frame wraps to the first without the end dialog
        tap(player, R.id.photo_player_cb_loop);
        assertTrue(player.loopPlay);
        // Ten forward from 0 reaches 10, so resumed playback passes 11 and must wrap to 0 and then
        // 1.
        tap(player, R.id.photo_player_bt_forward10);
        player.photoView.performClick();
        runUntil(() -> player.index == 0);
        runUntil(() -> player.index == 1);
        // With loop on, reaching the end neither clears initialized nor opens a dialog.
        assertTrue(player.initialized);
        assertEquals(null, player.dialog);
    }
}
