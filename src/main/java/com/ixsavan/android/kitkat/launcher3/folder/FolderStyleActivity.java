/*
 * Lists the folder styles named in the pref_folder_style_entries and pref_folder_style_values
 * arrays, one row each with an icon, and saves the chosen value through AppUtils. onCreate builds
 * the rows from three arrays that share one index, and sets selectedIndex to the entry matching
 * the stored preference. The adapter reads styles and selectedIndex straight from the activity, so
 * a checkbox click only moves selectedIndex and redraws the list. Nothing is written until onClick
 * sees Save, which stores values[selectedIndex] and finishes.
 */
package com.ixsavan.android.kitkat.launcher3.folder;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;

import com.ixsavan.android.kitkat.launcher3.AppUtils;
import com.ixsavan.android.kitkat.launcher3.R;

import java.util.ArrayList;

/**
 * Lets the user pick one folder style (cross stack, linear stack, clipped circle) from a
 * single-choice list and stores it only when Save is pressed. It reuses the drawer style screen's
 * layouts.
 */
public class FolderStyleActivity extends Activity implements View.OnClickListener {

    Button saveButton;
    Button cancelButton;
    ListView listView;
    /**
     * Raw list of FolderStyleEntry objects, in the same order as labels and values; getView casts
     * each item back to FolderStyleEntry.
     */
    ArrayList styles;
    FolderStyleAdapter adapter;

    /**
     * Stored preference strings; values[i] is what Save writes for the row at position i.
     */
    String[] values;

    /**
     * Stays -1 when the stored style matches no entry in values, and Save then writes nothing.
     */
    int selectedIndex = -1;

    /**
     * Holds no list of its own: getCount and getView read the activity's styles and selectedIndex,
     * so it is created only after onCreate has filled styles.
     */
    private final class FolderStyleAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        /**
         * Cached child views of one row, kept in the row's tag so that a recycled row skips
         * findViewById.
         */
        final class FolderStyleHolder {
            ImageView icon;
            CheckBox checkBox;
        }

        public FolderStyleAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return styles.size();
        }

        @Override
        public Object getItem(int position) {
            return styles.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are just positions, which is enough because the list never changes after
            // onCreate.
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            FolderStyleHolder holder;
            FolderStyleEntry entry = (FolderStyleEntry) styles.get(position);

            if (view == null) {
                view = inflater.inflate(R.layout.drawer_style_list_item, null);
                holder = new FolderStyleHolder();
                holder.icon = (ImageView) view.findViewById(R.id.styleIcon);
                holder.checkBox = (CheckBox) view.findViewById(R.id.styleChecked);
                view.setTag(holder);
            } else {
                holder = (FolderStyleHolder) view.getTag();
            }

            // Every field is rebound on each call, because a recycled row still shows the previous
            // position's icon, text and check state.
            holder.icon.setImageResource(entry.iconRes);
            holder.checkBox.setText(entry.label);
            // Cleared before setChecked so that a recycled row's old listener does not fire.
            holder.checkBox.setOnCheckedChangeListener(null);

            if (selectedIndex == position) {
                holder.checkBox.setChecked(true);
                // The selected row cannot be unchecked, so one choice always remains.
                holder.checkBox.setClickable(false);
            } else {
                holder.checkBox.setChecked(false);
                holder.checkBox.setClickable(true);
                // A new listener is made on every bind so that it captures this row's position and
                // not the position of a row that was recycled.
                holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Checking another row moves the selection; the redraw unchecks the old one.
                        selectedIndex = position;
                        FolderStyleAdapter.this.notifyDataSetChanged();
                    }
                });
            }

            return view;
        }
    }

    static final class FolderStyleEntry {

        final String label;
        final int iconRes;

        FolderStyleEntry(String label, int iconRes) {
            this.label = label;
            this.iconRes = iconRes;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drawer_style);

        saveButton = (Button) findViewById(R.id.btn_save);
        cancelButton = (Button) findViewById(R.id.btn_cancel);
        saveButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        listView = (ListView) findViewById(R.id.listView_drawer_styles);
        String[] labels = getResources().getStringArray(R.array.pref_folder_style_entries);
        values = getResources().getStringArray(R.array.pref_folder_style_values);

        // Indexed in step with labels and values.
        int[] styleIcons = new int[] { R.drawable.folder_style_kitkat, R.drawable.folder_style_material, R.drawable.folder_style_nougat };

        // Matching ignores case, so a stored "Foo" selects the value "foo"; if two values match,
        // the later index wins because the loop does not break.
        String folderStyle = AppUtils.getFolderStylePref(this);
        styles = new ArrayList();
        for (int i = 0; i < labels.length; i++) {
            if (folderStyle.compareToIgnoreCase(values[i]) == 0) {
                selectedIndex = i;
            }
            styles.add(new FolderStyleEntry(labels[i], styleIcons[i]));
        }

        adapter = new FolderStyleAdapter(this);
        listView.setAdapter(adapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding any items, so the options menu stays empty.
        return true;
    }

    @Override
    public void onClick(View v) {
        // View does not override equals, so this is an identity check against the two stored
        // buttons.
        if (v.equals(cancelButton)) {
            finish();
        } else if (v.equals(saveButton)) {
            // Both buttons close the screen; only Save with a selection stores it.
            if (selectedIndex >= 0) {
                AppUtils.setFolderStyle(this, values[selectedIndex]);
            }
            finish();
        }
    }
}
