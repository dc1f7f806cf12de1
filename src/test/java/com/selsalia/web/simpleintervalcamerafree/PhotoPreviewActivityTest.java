/*
 * Drives the preview-type photo capture screen from launch to exit. start builds the launch intent
 * on the start screen with a chosen duration; open sets the activity up and creates the surface
 * its root content child holds; photos reads the relative_path of each stored image from
 * MediaStore. The first test lets frames accumulate, leaves with back and yes, and checks that
 * every photo is 640x480 and sits in one folder that the folder list counts. The second seeds
 * earlier session folders through ImageSaver, then checks old-folder cleanup under low storage,
 * the total-time stop and the remaining-shot stop in turn, setting the static settings fields each
 * step needs.
 */
package com.selsalia.web.simpleintervalcamerafree;

import static com.selsalia.web.simpleintervalcamerafree.PhotoCameraServiceTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import app.camera.AdCounter;
import app.camera.CameraSettings;
import app.camera.FolderListStore;
import app.camera.ImageSaver;
import app.camera.SettingsStore;
import app.camera.StorageHelper;
import devicestubs.Devices;

@RunWith(RobolectricTestRunner.class)
public class PhotoPreviewActivityTest {
    @Before
    public void setUp() {
        Devices.install(RuntimeEnvironment.getApplication());
    }

    /** Start screen: photo of type (0 preview, 1 camera) at a duration position (0..2: 0.1/0.5/1 s). */
    static Intent start(int type, int duration, int screenRadio) {
        // The duration is selected before the intent is built so that the intent carries it.
        MainActivityTest.select(MainActivityTest.launch(), R.id.main_spinner_duration, duration);
        return PhotoCameraServiceTest.startFromMain(0, type, screenRadio);
    }

    /** Sets the screen up and creates the surface its content view holds. */
    static <T extends Activity> ActivityController<T> open(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        ViewGroup content = controller.get().findViewById(android.R.id.content);
        // The first child of the content view is cast to SurfaceView, so open fits only screens
        // whose root view is one.
        PhotoCameraServiceTest.createSurface((SurfaceView) content.getChildAt(0));
        return controller;
    }

    static void backAndYes(Activity activity) {
        // A back key press raises a dialog, and the positive answer confirms leaving.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        MainActivityTest.answer(DialogInterface.BUTTON_POSITIVE);
    }

    /** Folder (relative_path) of each stored photo matching the selection (null: all). */
    static List<String> photos(String selection) {
        List<String> folders = new ArrayList<>();
        // Only relative_path is projected; a null selection returns every row, and the cursor is
        // closed by try-with-resources.
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{"relative_path"}, selection, null, null)) {
            while (cursor.moveToNext()) {
                folders.add(cursor.getString(0));
            }
        }
        return folders;
    }

    /** An earlier session's folder with one photo, listed as ImageSaver lists it. */
    static String earlierFolder(String session) {
        // These static fields are set before saveImage so the 8x8 bitmap is stored under this
        // session's folder; the returned lastSavedPath is the value the test later looks for among
        // the photos' folders.
        StorageHelper.relativePath = "/interval_camera/" + session;
        StorageHelper.sessionName = session;
        ImageSaver.recordNextFolder = true;
        ImageSaver.saveImage(Bitmap.createBitmap(8, 8, Bitmap.Config.RGB_565), session + ".jpg");
        return ImageSaver.lastSavedPath;
    }

    @Test
    public void previewFramesAreStoredInOneFolderUntilBackAndYes() {
        PhotoPreviewActivity activity = open(PhotoPreviewActivity.class, start(0, 0, R.id.main_rb_screen_display)).get();
        // Polls until at least ten frames are stored before leaving.
        until(() -> photos(null).size() >= 10);
        backAndYes(activity);
        until(activity::isFinishing);
        List<String> all = photos(null);
        // The full list must equal the list filtered by size, so no stored photo has any other
        // size.
        assertEquals(all, photos("width = 640 AND height = 480"));
        // Collapsing the folders into a set leaves one entry: every frame went into the same
        // folder.
        assertEquals(1, new HashSet<>(all).size());
        assertNull(activity.camera);
        // The start screen's list shows the folder with its count.
        assertTrue(FolderListStore.loadList());
        assertEquals(Collections.singletonList(all.size()), FolderListStore.counts);
    }

    @Test
    public void oldestFolderIsCleanedFirstThenDeadlineAndUsageLimitStop() throws Exception {
        Intent intent = start(0, 0, R.id.main_rb_screen_display);
        // The session names order the two folders by age, the first being the oldest.
        String oldest = earlierFolder("20200101000000");
        String newer = earlierFolder("20210101000000");
        // Old-file deletion on, under 1000 MB free: the oldest listed folder goes first; with
        // nothing left to delete, under 200 MB stops the capture.
        SettingsStore.deleteOldFiles = true;
        Devices.setStorageFull(true);
        PhotoPreviewActivity activity = open(PhotoPreviewActivity.class, intent).get();
        until(() -> !photos(null).contains(oldest));
        assertTrue(photos(null).contains(newer));
        until(activity::isFinishing);
        // Once the screen finishes, no photo is left at all, so the newer earlier folder was also
        // deleted before the capture stopped.
        assertTrue(photos(null).isEmpty());
        // Both statics are reset here because later steps in the same test open the screen again.
        Devices.setStorageFull(false);
        SettingsStore.deleteOldFiles = false;

        // The shortest total time (1 s here, plus the 5 s margin) ends it by itself.
        CameraSettings.intervals = new int[]{1};
        CameraSettings.intervalIndex = 0;
        activity = open(PhotoPreviewActivity.class, intent).get();
        until(activity::isFinishing);
        // The same capture state value, 8, is expected after this deadline stop and after the
        // shot-limit stop below.
        assertEquals(8, CameraSettings.captureState);
        assertFalse(photos(null).isEmpty());

        // Two shots left at 1 s: it stops after two.
        CameraSettings.intervals = new int[]{0};
        CameraSettings.durationIndex = 2;
        CameraSettings.captureState = 0;
        AdCounter.adTakeNumber = 2;
        int before = photos(null).size();
        activity = open(PhotoPreviewActivity.class, intent).get();
        until(activity::isFinishing);
        assertEquals(8, CameraSettings.captureState);
        // The counter is used up and exactly two new photos were stored.
        assertEquals(0, AdCounter.adTakeNumber);
        assertEquals(before + 2, photos(null).size());
        // Back on the start screen, the result says why.
        MainActivity main = MainActivityTest.launch();
        // A cancelled result delivered to the start screen shows the ad_error toast.
        main.onActivityResult(1, Activity.RESULT_CANCELED, null);
        assertEquals(main.getString(R.string.ad_error), ShadowToast.getTextOfLatestToast());
    }
}
