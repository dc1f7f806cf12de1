package com.selsalia.web.simpleintervalcamerafree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;

import devicestubs.Devices;

/** The start screen opens each test screen; helpers for what a user does there. */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTesting {
    static ActivityController<?> screen;

    @Before
    public void setUp() {
        Devices.install(RuntimeEnvironment.getApplication());
    }

    /** The screen goes away, so its timers stop ticking into later tests. */
    @After
    public void closeScreen() {
        if (screen != null) {
            screen.pause().stop().destroy();
            screen = null;
        }
    }

    /** Start screen (reward earned, format chosen), its button, then the started screen's surface appears. */
    static <T extends Activity> T open(Class<T> screen, int format, int button, int surfaceId) {
        MainActivity main = MainActivityTest.launch();
        MainActivityTest.earnReward(main);
        MainActivityTest.select(main, R.id.main_spinner_format, format);
        MainActivityTest.tap(main, button);
        ActivityController<T> controller = Robolectric.buildActivity(screen, shadowOf(main).getNextStartedActivity()).setup();
        ScreenTesting.screen = controller;
        T activity = controller.get();
        PhotoCameraServiceTest.createSurface(activity.findViewById(surfaceId));
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Real time passes (timers, frames, threads) while the main looper runs. */
    static void waitUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    static void touch(View view, int action, float x) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Each spinner is touched, then an entry picked; each seek bar tapped at a progress. */
    static void choose(Activity activity, int[] spinnerIds, int[] positions, int[] barIds, int[] progress) {
        for (int i = 0; i < spinnerIds.length; i++) {
            Spinner spinner = activity.findViewById(spinnerIds[i]);
            touch(spinner, MotionEvent.ACTION_DOWN, 1);
            spinner.setSelection(positions[i]);
            shadowOf(Looper.getMainLooper()).idle();
        }
        for (int i = 0; i < barIds.length; i++) {
            SeekBar bar = activity.findViewById(barIds[i]);
            float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * progress[i] / (float) bar.getMax();
            touch(bar, MotionEvent.ACTION_DOWN, x);
            touch(bar, MotionEvent.ACTION_UP, x);
        }
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** No camera can be opened any more: the button's reopen closes the screen and holds no camera. */
    static void assertBusyCameraCloses(Activity activity, int buttonId, Supplier<Object> camera) {
        ShadowCamera.clearCameraInfo();
        activity.findViewById(buttonId).performClick();
        assertEquals(list(null, true), list(camera.get(), activity.isFinishing()));
    }

    static List<Object> list(Object... values) {
        return Arrays.asList(values);
    }
}
