/*
 * Builds an ArrayAdapter for a PhotoTestActivity, with i as the item layout and i2 as the dropdown
 * layout; the caller adds the items.
 */
package app.camera;

import android.widget.ArrayAdapter;

import com.selsalia.web.simpleintervalcamerafree.PhotoTestActivity;

public final class ArrayAdapterFactory {
    public static ArrayAdapter createAdapter(PhotoTestActivity photoTestActivity, int i, int i2) {
        ArrayAdapter arrayAdapter = new ArrayAdapter(photoTestActivity, i);
        arrayAdapter.setDropDownViewResource(i2);
        return arrayAdapter;
    }
}
