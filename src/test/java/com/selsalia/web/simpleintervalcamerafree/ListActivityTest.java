/*
 * Tests the list screen and FolderListStore. The helpers create real photo sessions through
 * StorageHelper and ImageSaver and a short recording through VideoService, then open the list from
 * the start screen. The tests check that photo and video tabs list their entries newest first,
 * that a rotation keeps the activity, and that single and full deletes remove both rows and
 * media-store photos. They also check that loading the stored list drops folders whose photos are
 * gone. Waits idle the main looper in real time, because deletion finishes through posted work.
 */
package com.selsalia.web.simpleintervalcamerafree;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.function.BooleanSupplier;

import app.camera.FolderListStore;
import app.camera.ImageSaver;
import app.camera.StorageHelper;
import devicestubs.Devices;

@RunWith(RobolectricTestRunner.class)
public class ListActivityTest {
    @Before
    public void setUp() {
        Devices.install(RuntimeEnvironment.getApplication());
    }

    /** Idles the main looper (timers and tasks run in real time) until cond holds, at most 10 s. */
    static void runUntil(BooleanSupplier cond) throws InterruptedException {
        // The loop checks cond before each round, so a condition that already holds returns at
        // once.
        for (int i = 0; i < 500 && !cond.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A timeout becomes a test failure here rather than a silent return.
        assertTrue(cond.getAsBoolean());
    }

    /** Name of the n-th frame of a session started at stamp: one frame a second, as yyyyMMddHHmmssSSS. */
    static String frameName(String stamp, int n) throws Exception {
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss");
        // The stamp is parsed to the second and n seconds are added. Stamp 20240501100000 with n =
        // 2 gives 20240501100002000; the milliseconds are always 000.
        return new SimpleDateFormat("yyyyMMddHHmmssSSS").format(f.parse(stamp).getTime() + n * 1000L);
    }

    /** A photo session as StorageHelper.createSaveFolder starts it at stamp; frame n is red n * 20. */
    static String photoSession(String stamp, int frames) throws Exception {
        // The path and name set here are what this session's saves use. The lastSavedPath returned
        // below is what photosIn later matches against relative_path.
        StorageHelper.relativePath = "/interval_camera/" + stamp;
        StorageHelper.sessionName = stamp;
        ImageSaver.recordNextFolder = true;
        for (int n = 0; n < frames; n++) {
            Bitmap frame = Bitmap.createBitmap(16, 12, Bitmap.Config.ARGB_8888);
            // Red is shifted into bits 16 to 23 at full alpha, so frame 2 is 0xFF280000.
            frame.eraseColor(0xFF000000 | (n * 20) << 16);
            ImageSaver.saveImage(frame, frameName(stamp, n) + ".jpg");
        }
        return ImageSaver.lastSavedPath;
    }

    /** A 0.2 s recording through VideoService; returns its timestamp name. */
    static String recordVideo() throws Exception {
        // names are to the second: a new second gives a new file
        Thread.sleep(1000 - System.currentTimeMillis() % 1000);
        Camera camera = Camera.open(0);
        MediaRecorder recorder = VideoService.record(RuntimeEnvironment.getApplication(), camera, null);
        Thread.sleep(200);
        VideoService.release(recorder, camera);
        // The newest video is the last entry of the second preference list: with KEY_LIST_SIZE 3
        // it reads KEY_LIST_NAME2.
        int last = FolderListStore.prefs[1].getInt("KEY_LIST_SIZE", 0) - 1;
        return FolderListStore.prefs[1].getString("KEY_LIST_NAME" + last, null);
    }

    static int photosIn(String relativePath) {
        // Try-with-resources closes the cursor once the matching rows are counted.
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{"_id"},
                "relative_path = ?", new String[]{relativePath}, null)) {
            return c.getCount();
        }
    }

    /** The list button of the start screen. */
    static ActivityController<ListActivity> openList(MainActivity main) {
        MainActivityTest.tap(main, R.id.main_bt_list);
        // The tap only records the intent; building ListActivity from that intent runs the screen
        // with the same extras.
        Intent started = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(ListActivity.class, started).setup();
    }

    static String[] rows(ListActivity list) {
        // Rows are the adapter items as strings in adapter order, e.g. a formatted timestamp
        // followed by the photo count in parentheses.
        String[] rows = new String[list.listView.getAdapter().getCount()];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = String.valueOf(list.listView.getAdapter().getItem(i));
        }
        return rows;
    }

    static void tapRow(ListActivity list, int row) {
        list.listView.performItemClick(null, row, row);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listShowsFoldersAndVideoThenDeletes() throws Exception {
        MainActivity main = MainActivityTest.launch();
        // Two photo folders a day apart and one video, so both tabs have rows.
        String older = photoSession("20240501100000", 3);
        String newer = photoSession("20240502110000", 2);
        String video = recordVideo();

        ActivityController<ListActivity> screen = openList(main);
        ListActivity list = screen.get();
        // turning the device keeps the screen and its rows
        Configuration land = new Configuration(list.getResources().getConfiguration());
        land.orientation = Configuration.ORIENTATION_LANDSCAPE;
        screen.configurationChange(land);
        // assertSame proves that the configuration change did not recreate the activity.
        assertSame(list, screen.get());
        // Photo rows run newest first, each label followed by its frame count.
        assertArrayEquals(new String[]{FolderListStore.formatTimestamp("20240502110000") + " (2)",
                FolderListStore.formatTimestamp("20240501100000") + " (3)"}, rows(list));
        list.videoTab.performClick();
        // The video tab lists the single recording by its timestamp name.
        assertArrayEquals(new String[]{FolderListStore.formatTimestamp(video)}, rows(list));
        list.photoTab.performClick();

        // cancel leaves everything and gives the delete button back
        list.deleteButton.performClick();
        // The delete button stays off while its confirmation dialog is open.
        assertFalse(list.deleteButton.isEnabled());
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(list.deleteButton.isEnabled());

        // long press on the newest folder deletes its photos and its row
        list.listView.getOnItemLongClickListener().onItemLongClick(list.listView, null, 0, 0);
        MainActivityTest.answer(DialogInterface.BUTTON_POSITIVE);
        // The deletion completes through posted work, so the looper is idled until one row is
        // left.
        runUntil(() -> rows(list).length == 1);
        assertEquals(FolderListStore.formatTimestamp("20240501100000") + " (3)", rows(list)[0]);
        assertEquals(0, photosIn(newer));
        // Only the chosen folder loses its photos; the older session keeps all 3.
        assertEquals(3, photosIn(older));

        // delete all empties the tab
        list.deleteButton.performClick();
        MainActivityTest.answer(DialogInterface.BUTTON_POSITIVE);
        // After delete-all the empty view shows, the delete button stays off and the list view
        // itself stays enabled.
        runUntil(() -> list.emptyView.getVisibility() == View.VISIBLE);
        assertEquals(0, photosIn(older));
        assertFalse(list.deleteButton.isEnabled());
        assertTrue(list.listView.isEnabled());
    }

    @Test
    public void folderListLoadDropsEmptyFoldersAndListsNewestFirst() throws Exception {
        MainActivityTest.launch();
        // Three sessions of 1, 2 and 1 frames on consecutive days.
        String a = photoSession("20240101000000", 1);
        String b = photoSession("20240102000000", 2);
        String c = photoSession("20240103000000", 1);
        // a folder whose photos are gone elsewhere
        RuntimeEnvironment.getApplication().getContentResolver().delete(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "relative_path = ?", new String[]{b});
        // prefIndex 0 points loadList at prefs[0], the list that holds these photo sessions.
        FolderListStore.prefIndex = 0;
        // loadList drops b, whose images were deleted through the resolver. It stores the
        // shortened size of 2 and orders the rest newest first.
        assertTrue(FolderListStore.loadList());
        assertArrayEquals(new String[]{c, a}, FolderListStore.labels);
        assertEquals(2, FolderListStore.prefs[0].getInt("KEY_LIST_SIZE", 0));
        // firstPath is the oldest remaining folder, a.
        assertEquals(a, FolderListStore.firstPath());

        // remove-first drops the oldest; the last one resets the list to the last saved folder
        assertTrue(FolderListStore.removeFirstEntry());
        // Removing the first entry drops a, so c becomes first.
        assertEquals(c, FolderListStore.firstPath());
        // With only one entry left, removeFirstEntry returns false and the list stays at size 1
        // holding c, the last folder saved.
        assertFalse(FolderListStore.removeFirstEntry());
        assertEquals(1, FolderListStore.prefs[0].getInt("KEY_LIST_SIZE", 0));
        assertEquals(c, FolderListStore.prefs[0].getString("KEY_LIST_PATH0", null));
    }
}

