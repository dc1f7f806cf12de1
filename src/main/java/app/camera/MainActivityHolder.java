package app.camera;

import com.selsalia.web.simpleintervalcamerafree.MainActivity;

/**
 * Only holds a MainActivity reference.
 */
public final class MainActivityHolder {
    public final MainActivity activity;

    public MainActivityHolder(MainActivity mainActivity) {
        this.activity = mainActivity;
    }
}
