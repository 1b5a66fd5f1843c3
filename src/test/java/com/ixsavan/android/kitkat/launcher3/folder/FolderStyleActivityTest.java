/*
 * Opens FolderStyleActivity and checks that its list shows three styles with the first already
 * checked. It then checks the third, saves, and verifies the stored preference value and the
 * summary that a freshly built SettingsActivity shows for it. The main looper is idled after setup
 * and after the click so that queued list work runs before rows are read.
 */
package com.ixsavan.android.kitkat.launcher3.folder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ListView;

import com.ixsavan.android.kitkat.launcher3.AppUtils;
import com.ixsavan.android.kitkat.launcher3.R;
import com.ixsavan.android.kitkat.launcher3.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FolderStyleActivityTest {

    @Test
    public void pickedStyleIsStoredAndShownBySettings() {
        FolderStyleActivity picker = Robolectric.setupActivity(FolderStyleActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = picker.findViewById(R.id.listView_drawer_styles);
        // getChildCount counts only rows that exist as laid-out views, so this also requires all
        // three rows to be on screen.
        assertEquals(3, list.getChildCount());
        CheckBox crossStack = list.getChildAt(0).findViewById(R.id.styleChecked);
        CheckBox clippedCircle = list.getChildAt(2).findViewById(R.id.styleChecked);
        assertTrue(crossStack.isChecked());

        clippedCircle.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Checking the third style must clear the first, so only one box stays checked.
        assertFalse(((CheckBox) list.getChildAt(0).findViewById(R.id.styleChecked)).isChecked());
        picker.findViewById(R.id.btn_save).performClick();

        assertTrue(picker.isFinishing());
        // The stored value is the key "clipped_circle", while settings shows the label "Clipped
        // circle" for the same choice.
        assertEquals("clipped_circle", AppUtils.getFolderStylePref(picker));
        SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
        assertEquals("Clipped circle", settings.findPreference(settings.getString(R.string.pref_folder_style_title_key)).getSummary());
    }
}
