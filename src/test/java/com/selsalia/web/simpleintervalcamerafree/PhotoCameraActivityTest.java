/*
 * Runs the photo camera screen from a display-mode start until two photos exist, then backs out
 * with yes. It checks that every stored photo is 1280 x 960 and that the camera was released.
 */
package com.selsalia.web.simpleintervalcamerafree;

import static com.selsalia.web.simpleintervalcamerafree.PhotoCameraServiceTest.until;
import static com.selsalia.web.simpleintervalcamerafree.PhotoPreviewActivityTest.photos;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import devicestubs.Devices;

@RunWith(RobolectricTestRunner.class)
public class PhotoCameraActivityTest {
    @Before
    public void setUp() {
        Devices.install(RuntimeEnvironment.getApplication());
    }

    @Test
    public void picturesAreStoredEverySecondUntilBackAndYes() {
        PhotoCameraActivity activity = PhotoPreviewActivityTest.open(PhotoCameraActivity.class,
                PhotoPreviewActivityTest.start(1, 2, R.id.main_rb_screen_display)).get();
        // Polls in real time with the service test's helper, about 15 s at most.
        until(() -> photos(null).size() >= 2);
        PhotoPreviewActivityTest.backAndYes(activity);
        until(activity::isFinishing);
        // Equal unfiltered and filtered lists prove that no photo has another size.
        assertEquals(photos(null), photos("width = 1280 AND height = 960"));
        assertNull(activity.camera);
    }
}
