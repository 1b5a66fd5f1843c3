/*
 * Lets the user pick one drawer layout style from a list and save it. onCreate reads parallel
 * label and value string arrays, pairs each with a fixed icon, and sets selectedIndex to the entry
 * whose value matches the stored style, ignoring case. The adapter draws each entry as an icon
 * plus a checkbox and checks only the row at selectedIndex; checking another row moves
 * selectedIndex and redraws the list. Save stores values[selectedIndex] through AppUtils only when
 * a row is selected, and both buttons finish the activity.
 */
package com.ixsavan.android.kitkat.launcher3.custom;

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

import com.ixsavan.android.kitkat.launcher3.R;
import com.ixsavan.android.kitkat.launcher3.AppUtils;

import java.util.ArrayList;

public class DrawerLayoutStyleActivity extends Activity implements View.OnClickListener {

    Button saveButton;
    Button cancelButton;
    ListView listView;
    ArrayList styles;
    LayoutStyleAdapter adapter;

    String[] values;

    /**
     * Stays -1 when no stored value matches any entry, and onClick then skips saving.
     */
    int selectedIndex = -1;

    Context context;

    private final class LayoutStyleAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        final class LayoutStyleHolder {
            ImageView icon;
            CheckBox checkBox;
        }
        
        public LayoutStyleAdapter(Context context) {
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
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            LayoutStyleHolder holder = null;
            // Entries are pulled by position from styles, so rows follow the order of the resource
            // arrays.
            final LayoutStyleEntry entry = (LayoutStyleEntry) styles.get(position);
            
            if (view == null) {
                view = inflater.inflate(R.layout.drawer_style_list_item, null);
                holder = new LayoutStyleHolder();
                holder.icon = (ImageView) view.findViewById(R.id.styleIcon);
                holder.checkBox = (CheckBox) view.findViewById(R.id.styleChecked);
                view.setTag(holder);
            } else {
                holder = (LayoutStyleHolder) view.getTag();
            }
            
            holder.icon.setImageResource(entry.getIconRes());
            holder.checkBox.setText(entry.getLabel());
            // Recycled views still hold the previous row's listener, so it is cleared before
            // setChecked; otherwise the call below would fire it and move selectedIndex to that
            // old row's position.
            holder.checkBox.setOnCheckedChangeListener(null);
            
            // click to check box listener
            if (selectedIndex == position) {
                holder.checkBox.setChecked(true);
                // The selected row cannot be clicked, so it cannot be unchecked; once a style is
                // chosen, exactly one row stays checked.
                holder.checkBox.setClickable(false);
            } else {
                holder.checkBox.setChecked(false);
                holder.checkBox.setClickable(true);
                holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // For example, with row 0 selected, tapping row 1 sets selectedIndex to 1,
                        // and the redraw unchecks row 0 and makes row 1 checked and unclickable.
                        selectedIndex = position;
                        LayoutStyleAdapter.this.notifyDataSetChanged();
                    }
                    
                });
            } 

            return view;
        }
    }
    
    /**
     * Holds the label, value and icon resource for one style row, fixed at construction.
     */
    final class LayoutStyleEntry {
        
        private String label;
        private String value;
        
        private int iconRes;
        
        public LayoutStyleEntry(String label, String value,int iconRes) {
            this.label = label;
            this.value = value;
            this.iconRes=iconRes;
        }
        
        public final String getLabel() {
            return this.label;
        }

        public final int getIconRes() {
            return this.iconRes;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drawer_style);
        
        context = this;

        // get view instances
        saveButton = (Button) findViewById(R.id.btn_save);
        cancelButton = (Button) findViewById(R.id.btn_cancel);
        
        // click listener for buttons
        saveButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        
        listView=(ListView) findViewById(R.id.listView_drawer_styles);
        String[] labels = getResources().getStringArray(R.array.pref_drawer_layout_style_entries);
        values = getResources().getStringArray(R.array.pref_drawer_layout_style_values);

        // Icons are matched to entries by index, so this array and values must each have at least
        // labels.length elements; otherwise indexing in the loop throws
        // ArrayIndexOutOfBoundsException.
        int[] styleIcons = new int[] { R.drawable.drawer_layout_style_kitkat_horizontal, R.drawable.drawer_layout_style_vertical_scrolling };

        String drawerLayoutStyle = AppUtils.getDrawerLayoutStyle(this);
        styles = new ArrayList();
        for (int i = 0; i < labels.length; i++) {
            // If several values match, the last match wins, because later iterations overwrite
            // selectedIndex.
            if (drawerLayoutStyle.compareToIgnoreCase(values[i]) == 0) {
                selectedIndex = i; 
            }
            LayoutStyleEntry entry= new LayoutStyleEntry(labels[i], values[i], styleIcons[i]);
            styles.add(entry);
        }
        
        adapter = new LayoutStyleAdapter(this);
        listView.setAdapter(adapter);
        
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public void onResume() {

        super.onResume();

    } 
    
    @Override
    public void onClick(View v) {
        if (v.equals(cancelButton)) {
            finish();
        } else if (v.equals(saveButton)) {  
            // With nothing selected, save closes without changing the stored style.
            if (selectedIndex >=0 ) {
                AppUtils.setDrawerLayoutStyle(this, values[selectedIndex]);
            }
            finish();
        }        
    }
}
