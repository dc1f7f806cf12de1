/*
 * Follows the wait screen, which starts one PhotoActivity per shot. For each of two shots it polls
 * for the next started activity, checks that it is a PhotoActivity, and pauses the wait screen. It
 * then runs the photo screen until it finishes and has released its camera, tears it down, resumes
 * the wait screen and counts the stored 640x480 photos. It ends with back and yes and checks that
 * exactly two photos exist.
 */
package com.selsalia.web.simpleintervalcamerafree;

import static com.selsalia.web.simpleintervalcamerafree.PhotoCameraServiceTest.until;
import static com.selsalia.web.simpleintervalcamerafree.PhotoPreviewActivityTest.photos;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import devicestubs.Devices;

@RunWith(RobolectricTestRunner.class)
public class PhotoWaitActivityTest {
    @Before
    public void setUp() {
        Devices.install(RuntimeEnvironment.getApplication());
    }

    @Test
    public void everyTwoSecondsOnePhotoActivityStoresOneJpegAndReleasesTheCamera() {
        ActivityController<PhotoWaitActivity> wait = Robolectric.buildActivity(PhotoWaitActivity.class,
                PhotoPreviewActivityTest.start(0, 3, R.id.main_rb_screen_display)).setup();
        for (int shot = 1; shot <= 2; shot++) {
            until(() -> shadowOf(wait.get()).peekNextStartedActivity() != null);
            // getNextStartedActivity consumes the intent, so the next round's poll waits for a
            // fresh one.
            Intent next = shadowOf(wait.get()).getNextStartedActivity();
            assertEquals(PhotoActivity.class.getName(), next.getComponent().getClassName());
            // The wait screen is paused before the photo screen opens and resumed only after that
            // screen is destroyed, matching the order in which one screen covers another.
            wait.pause();
            ActivityController<PhotoActivity> photo = PhotoPreviewActivityTest.open(PhotoActivity.class, next);
            until(photo.get()::isFinishing);
            assertNull(photo.get().camera);
            photo.pause().stop().destroy();
            wait.resume();
            // The count grows by one per round: 1, then 2.
            assertEquals(shot, photos("width = 640 AND height = 480").size());
        }
        PhotoPreviewActivityTest.backAndYes(wait.get());
        assertTrue(wait.get().isFinishing());
        assertEquals(2, photos(null).size());
    }
}
