/*
 * Shows saved capture folders as a list under a photo tab and a video tab, and deletes one entry
 * or all of them. The list data lives in static FolderListStore fields. selectTab and refreshList
 * reload or trim that data and rebind an ArrayAdapter over FolderListStore.dateLabels, and
 * onDestroy nulls the fields. A delete starts in showDeleteDialog, which records deleteMode for
 * the dialog listeners. The inner AsyncTasks then remove files or MediaStore rows in the
 * background, report progress to deleteProgress and set idle back to true when done, and
 * refreshList updates the list by trimming one entry when deleteMode is 0 or reloading everything
 * otherwise.
 */
package com.selsalia.web.simpleintervalcamerafree;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.camera.DialogActionListener;
import app.camera.DialogCancelListener;
import app.camera.DialogDismissListener;
import app.camera.FolderListStore;
import app.camera.ListClickListener;
import app.camera.ListItemClickListener;
import app.camera.ListItemLongClickListener;
import app.camera.ServiceClickListener;

import java.io.File;

public class ListActivity extends Activity {
    public static final int defaultTab = 0;
    public ListView listView;
    /**
     * Row position used by refreshList to scroll back near the removed entry.
     */
    public int selectedIndex;
    public TextView photoTab;
    public TextView videoTab;
    public View emptyView;
    public View deleteLayout;
    public ProgressBar deleteProgress;
    public ImageButton deleteButton;
    /**
     * 0 means the photo tab and any other value the video tab, matching the text colors set in
     * onCreate and selectTab; it mirrors FolderListStore.prefIndex.
     */
    public int currentTab;
    /**
     * 0 means a single entry, the one at FolderListStore.selected; any other value means all
     * entries. showDeleteDialog sets it and refreshList reads it.
     */
    public int deleteMode;
    /**
     * Set by DeleteMediaTask for each label it handles, and read but never assigned by
     * DeleteAllMediaTask.onPostExecute.
     */
    public File currentFile;
    /**
     * When false, onKeyDown swallows the back key; each delete task's onPostExecute and onResume
     * set it back to true.
     */
    public boolean idle;
    /**
     * While false, onStop finishes the activity, so leaving the screen closes it; onResume resets
     * it to false.
     */
    public boolean keepOpen;

    public final void selectTab(int tab) {
        // Picking the tab already shown does nothing, so the list is not reloaded.
        if (tab != currentTab) {
            currentTab = tab;
            // The store gets the new tab before loadList runs; refreshList also reads prefIndex to
            // decide whether counts exist.
            FolderListStore.prefIndex = currentTab;

            int white = getResources().getColor(R.color.white);
            int gray = getResources().getColor(R.color.gray);
            photoTab.setTextColor(currentTab == 0 ? white : gray);
            videoTab.setTextColor(currentTab == 0 ? gray : white);

            // loadList reports whether any folders were found. On false the old adapter stays
            // bound, and only the empty view and the disabled delete button show the change.
            boolean found = FolderListStore.loadList();

            if (found) {
                listView.setAdapter(new ArrayAdapter<>(this, R.layout.list_textview, FolderListStore.dateLabels));
                emptyView.setVisibility(View.GONE);
                deleteButton.setEnabled(true);
            } else {
                emptyView.setVisibility(View.VISIBLE);
                deleteButton.setEnabled(false);
            }
        }
    }

    public final void refreshList() {
        boolean found;
        if (0 == deleteMode) {
            if (null != FolderListStore.paths) {
                // Row positions count from the end of paths, so with 5 paths and selected 1, idx
                // is 5 - 1 - 1 = 3.
                int idx = (FolderListStore.paths.size() - FolderListStore.selected - 1);
                FolderListStore.paths.remove(idx);
                FolderListStore.names.remove(idx);

                // Only the photo tab (prefIndex 0) keeps per-folder counts, so only then is counts
                // trimmed to stay aligned with paths and names.
                if (0 == FolderListStore.prefIndex) {
                    FolderListStore.counts.remove(idx);
                }

                // The trimmed list is saved before the labels are rebuilt, so what is stored
                // matches what is shown.
                FolderListStore.saveList();

                // With no paths left, no labels are built and the empty view shows instead.
                if (FolderListStore.paths.size() > 0) {
                    FolderListStore.buildLabels();
                    found = true;
                } else {
                    found = false;
                }
            } else {
                found = false;
            }
        } else {
            // After deleting all entries, the list is reloaded from storage rather than trimmed.
            found = FolderListStore.loadList();
        }

        if (found) {
            listView.setAdapter(new ArrayAdapter<>(this, R.layout.list_textview, FolderListStore.dateLabels));
            // Scrolls to the row before selectedIndex; for example, selectedIndex 4 selects row 3.
            listView.setSelection(selectedIndex - 1);
            emptyView.setVisibility(View.GONE);
            deleteButton.setEnabled(true);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            deleteButton.setEnabled(false);
        }

        // Whichever branch ran, the delete progress area is hidden and the list is enabled again.
        deleteLayout.setVisibility(View.INVISIBLE);
        listView.setEnabled(true);
    }

    public final void showDeleteDialog(int which) {
        // deleteMode is stored first, so the message below and the later refreshList both see the
        // chosen mode; for mode 0 the message names the label at FolderListStore.selected.
        deleteMode = which;

        new AlertDialog.Builder(this)
                .setCancelable(true)
                .setTitle(R.string.delete_title)
                .setMessage(deleteMode == 0
                        ? getString(R.string.delete_message, FolderListStore.dateLabels[FolderListStore.selected])
                        : getString(R.string.delete_all_message))
                .setPositiveButton(R.string.yes, new DialogActionListener(ListActivity.this))
                .setNegativeButton(R.string.no, new DialogDismissListener(this))
                .setOnCancelListener(new DialogCancelListener(this))
                .show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_main);

        // The tab comes from the store, so reopening shows the tab last chosen in selectTab.
        currentTab = FolderListStore.prefIndex;

        listView = findViewById(R.id.list_lv_data);
        // This binding does not call loadList, so dateLabels must already be filled when the
        // activity starts.
        listView.setAdapter(new ArrayAdapter<>(this, R.layout.list_textview, FolderListStore.dateLabels));
        listView.setOnItemClickListener(new ListItemClickListener(this));
        listView.setOnItemLongClickListener(new ListItemLongClickListener(this));
        emptyView = findViewById(R.id.list_lv_empty);
        emptyView.setVisibility(View.GONE);

        photoTab = findViewById(R.id.list_tv_photo);
        // The photo tab and the delete button share ListClickListener, told apart by 0 and 1; the
        // video tab uses ServiceClickListener instead.
        photoTab.setOnClickListener(new ListClickListener(this, 0));
        videoTab = findViewById(R.id.list_tv_video);
        videoTab.setOnClickListener(new ServiceClickListener(this));

        int white = getResources().getColor(R.color.white);
        int gray = getResources().getColor(R.color.gray);
        photoTab.setTextColor(currentTab == 0 ? white : gray);
        videoTab.setTextColor(currentTab != 0 ? white : gray);

        deleteLayout = findViewById(R.id.list_ll_delete);
        deleteProgress = findViewById(R.id.list_pb_delete);
        deleteButton = findViewById(R.id.list_ib_delete);
        deleteButton.setOnClickListener(new ListClickListener(this, 1));

        idle = true;
        keepOpen = false;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The loaded folder data sits in static fields, so it is dropped here and does not outlive
        // the activity.
        FolderListStore.paths = null;
        FolderListStore.names = null;
        FolderListStore.counts = null;
        FolderListStore.labels = null;
        FolderListStore.dateLabels = null;
        FolderListStore.orderedNames = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is ignored while a deletion is running.
        if (KeyEvent.KEYCODE_BACK == keyCode && !idle) {
            // Returning false without calling super skips the default back handling, so the
            // activity stays open during the delete.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (null != listView) {
            listView.setEnabled(true);
        }
        idle = true;
        keepOpen = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unless keepOpen is set, leaving the screen ends the activity, and onDestroy then clears
        // the store.
        if (!keepOpen) {
            finish();
        }
    }

    @SuppressLint("StaticFieldLeak")
    public class DeleteFilesTask extends AsyncTask<Void, Integer, Void> {
        @Override
        public Void doInBackground(Void... unused) {
            int count = FolderListStore.listSize;
            for (int i = 0, j = 0; count > i; i++, j++) {
                // The result of delete is ignored, so a file that could not be removed still
                // counts toward progress.
                new File(FolderListStore.labels[i]).delete();
                publishProgress(j);
            }
            return null;
        }

        @Override
        public void onProgressUpdate(Integer... progress) {
            deleteProgress.setProgress(progress[0]);
        }

        @Override
        public void onPostExecute(Void unused) {
            idle = true;
        }
    }

    @SuppressLint("StaticFieldLeak")
    public class DeleteMediaTask extends AsyncTask<Void, Integer, Void> {
        @Override
        public Void doInBackground(Void... unused) {
            ContentResolver resolver = getContentResolver();

            String condition;
            // From Q the label is matched exactly against relative_path. Before Q it is a prefix
            // of the _data path, which is why % is appended to the argument below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                condition = "(relative_path = ?)";
            } else {
                condition = "(_data LIKE ?)";
            }

            final String projection[] = {MediaStore.Images.Media._ID};

            int count = FolderListStore.listSize;
            for (int i = 0, j = 0; count > i; i++, j++) {
                // Left pointing at the last label handled when the loop ends.
                currentFile = new File(FolderListStore.labels[i]);
                Cursor cursor = resolver.query(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        projection,
                        condition,
                        new String[]{FolderListStore.labels[i] + ((Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) ? "%" : "")},
                        null
                );

                int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
                while (cursor.moveToNext()) {
                    long id = cursor.getLong(columnIndex);
                    // Each row is deleted through its own content URI, built from its _ID.
                    resolver.delete(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id), null, null);
                }
                cursor.close();
                publishProgress(j);

                // Before Q the path itself is deleted after its rows are gone; from Q only the
                // MediaStore rows are removed.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    currentFile.delete();
                }
            }

            return null;
        }

        @Override
        public void onProgressUpdate(Integer... progress) {
            deleteProgress.setProgress(progress[0]);
        }

        @Override
        public void onPostExecute(Void unused) {
            idle = true;
        }
    }

    @SuppressLint("StaticFieldLeak")
    public class DeleteAllMediaTask extends AsyncTask<Void, Integer, Void> {
        @Override
        public Void doInBackground(Void... unused) {
            ContentResolver resolver = getContentResolver();

            String condition;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                condition = "(relative_path = ?)";
            } else {
                condition = "(_data LIKE ?)";
            }

            final String projection[] = {MediaStore.Images.Media._ID};

            Cursor cursor = resolver.query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    projection,
                    condition,
                    new String[]{FolderListStore.currentLabel() + ((Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) ? "%" : "")},
                    null
            );

            int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
            int j = 0;
            while (cursor.moveToNext()) {
                long id = cursor.getLong(columnIndex);
                resolver.delete(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id), null, null);
                publishProgress(j++);
            }
            cursor.close();

            return null;
        }

        @Override
        public void onProgressUpdate(Integer... progress) {
            deleteProgress.setProgress(progress[0]);
        }

        @Override
        public void onPostExecute(Void unused) {
            // This task never assigns currentFile, so before Q it deletes whatever path was stored
            // last in that field.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                currentFile.delete();
            }

            idle = true;
        }
    }
}
