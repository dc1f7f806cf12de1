/*
 * Queries the media store for the images of the selected folder, sorted by display name, and keeps
 * their ids and names in parallel arrays indexed by frame. A custom view redraws the frame at
 * index by decoding it from the media store each time. The seek bar, the buttons, the speed
 * spinner and a PlayerTimerTask scheduled every 20 ms all share this activity's public fields
 * (index, count, menuHidden, frameDelayMs and the rest). Tapping the picture toggles the menu, and
 * seek bar drags set index directly.
 */
package com.selsalia.web.simpleintervalcamerafree;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentUris;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import app.camera.FolderListStore;
import app.camera.PhotoItemSelectedListener;
import app.camera.PlayerControlListener;
import app.camera.PlayerSeekListener;

import java.io.InputStream;
import java.util.Timer;

/**
 * Plays the images of the folder selected in the list (FolderListStore.selected) in name order.
 * Frames advance while the menu is hidden; a tap on the picture shows or hides the menu.
 */
public class PhotoPlayerActivity extends Activity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    public int index;
    public int count;
    public long[] frameIds;
    public String[] frameNames;
    public View photoView;
    public TextView dateView;
    public TextView indexText;
    public View menuView;
    public SeekBar seekBar;
    public boolean menuHidden;
    public boolean hasFrames;
    public boolean initialized;
    public boolean loopPlay;
    public boolean showDate;
    public boolean skipNextSpeedSelection;
    public long nextFrameTime;
    public int frameDelayMs;
    public int speedChoice;
    public int[] speeds;
    public Dialog dialog;
    public Handler handler;
    public Timer timer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_player_main);

        // Before Q the folder is matched as a _data prefix, from Q by its relative_path.
        boolean q = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
        // Sorting by DISPLAY_NAME makes the array position the playback order, and the projection
        // order fixes column 0 as the id and column 1 as the name read below.
        Cursor cursor = getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME},
                q ? "(relative_path = ?)" : "(_data LIKE ?)",
                new String[]{FolderListStore.currentLabel() + (q ? "" : "%")},
                MediaStore.Images.Media.DISPLAY_NAME);
        // The arrays are sized from the row count, and the loop fills one slot per row, so an
        // empty folder leaves both arrays empty and count at 0.
        count = cursor.getCount();
        frameIds = new long[count];
        frameNames = new String[count];
        for (int i = 0; cursor.moveToNext(); i++) {
            frameIds[i] = cursor.getLong(0);
            frameNames[i] = cursor.getString(1);
        }
        cursor.close();

        // The view is inserted at child position 0 so it is drawn beneath the other children of
        // the frame layout, such as the menu and the text views.
        photoView = new View(this) {
            @Override
            protected void onDraw(Canvas canvas) {
                drawFrame(canvas);
            }
        };
        photoView.setOnClickListener(this);
        ((ViewGroup) findViewById(R.id.photo_player_fl)).addView(photoView, 0);
        dateView = findViewById(R.id.photo_player_tv_date);
        indexText = findViewById(R.id.photo_player_tv_index);
        menuView = findViewById(R.id.photo_player_ll_menu);
        seekBar = findViewById(R.id.photo_player_sb);
        // Progress runs from 0 to count - 1, so it maps one to one onto index; with 12 frames the
        // range is 0 to 11.
        seekBar.setMax(count - 1);
        seekBar.setOnSeekBarChangeListener(this);
        findViewById(R.id.photo_player_bt_back10).setOnClickListener(new PlayerSeekListener(this, 0));
        findViewById(R.id.photo_player_bt_back1).setOnClickListener(new PlayerControlListener(this, 0));
        findViewById(R.id.photo_player_bt_forward1).setOnClickListener(new PlayerSeekListener(this, 1));
        findViewById(R.id.photo_player_bt_forward10).setOnClickListener(new PlayerControlListener(this, 1));
        findViewById(R.id.photo_player_cb_loop).setOnClickListener(new PlayerControlListener(this, 2));
        findViewById(R.id.photo_player_cb_date).setOnClickListener(new PlayerSeekListener(this, 2));

        speeds = getResources().getIntArray(R.array.player_speed_int);
        // speedChoice is still 0 here, so the first delay and the spinner's preselected label come
        // from the same position of the two arrays.
        frameDelayMs = speeds[speedChoice];
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.spinner_textview,
                getResources().getStringArray(R.array.player_speed_string));
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        Spinner speedSpinner = findViewById(R.id.photo_player_spinner_speed);
        speedSpinner.setAdapter(adapter);
        speedSpinner.setSelection(speedChoice);
        // The spinner's first selection callback is swallowed by PhotoItemSelectedListener.
        skipNextSpeedSelection = true;
        speedSpinner.setOnItemSelectedListener(new PhotoItemSelectedListener(this));

        // The menu starts hidden, so playback starts at once. Without frames nothing advances.
        showDate = true;
        menuHidden = true;
        hasFrames = count > 0;
        initialized = true;
        updateIndexText();
        handler = new Handler();
        // The timer is a daemon, and its first run has delay 0, so every field the task can reach
        // through this activity is set beforehand.
        timer = new Timer(true);
        timer.schedule(new PlayerTimerTask(this), 0, 20);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops further timer runs once the activity is gone.
        timer.cancel();
    }

    public final void updateIndexText() {
        // index is zero-based but shown one-based, so index 0 of 12 frames reads "1 / 12".
        indexText.setText((index + 1) + " / " + count);
    }

    /**
     * Draws frame index fitted into the view and shows its capture date, read from the file name.
     */
    public final void drawFrame(Canvas canvas) {
        // This guards an empty folder, where count and index are both 0, and any index past the
        // last frame.
        if (index >= count) {
            return;
        }
        // Each draw reopens the image by its content URI. Any exception is swallowed, including
        // the one from a null bitmap, so the date below is still updated.
        try (InputStream in = getContentResolver().openInputStream(
                ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, frameIds[index]))) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            // The smaller ratio fits the whole image inside the view. For example, a 1080x1920
            // view with a 4000x3000 image gives min(0.27, 0.64) = 0.27, so w = 1080, h = 810, left
            // = 0 and top = 555, which centres it vertically.
            float scale = Math.min((float) photoView.getWidth() / bitmap.getWidth(),
                    (float) photoView.getHeight() / bitmap.getHeight());
            int w = (int) (bitmap.getWidth() * scale);
            int h = (int) (bitmap.getHeight() * scale);
            int left = (photoView.getWidth() - w) / 2;
            int top = (photoView.getHeight() - h) / 2;
            canvas.drawBitmap(bitmap, null, new Rect(left, top, left + w, top + h), null);
            // The bitmap is decoded again on every draw, so its pixels are freed right after use.
            bitmap.recycle();
        } catch (Exception e) {
        }
        // Set only on change, so the text does not ask for another draw on every frame.
        String date = FolderListStore.formatTimestamp(frameNames[index]);
        if (!date.contentEquals(dateView.getText())) {
            dateView.setText(date);
        }
    }

    /**
     * A tap on the picture shows the menu (pausing playback) or hides it (resuming).
     */
    @Override
    public void onClick(View v) {
        if (menuHidden) {
            // Setting progress from code calls onProgressChanged with fromUser false, which is
            // ignored, so this only aligns the bar with the shown frame.
            seekBar.setProgress(index);
            updateIndexText();
            menuView.setVisibility(View.VISIBLE);
        } else {
            menuView.setVisibility(View.GONE);
        }
        // The flag is read back from the menu's actual visibility rather than toggled, so it
        // always matches what is on screen.
        menuHidden = View.GONE == menuView.getVisibility();
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        // Only user drags move the frame. The new index stays within 0 to count - 1 because of
        // setMax, and invalidate makes the view redraw it.
        if (fromUser) {
            index = progress;
            updateIndexText();
            photoView.invalidate();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
    }
}
