/*
 * Lists launchable apps, each with a checkbox, so the user can mark packages as hidden, then saves
 * the set and restarts the launcher. onCreate wires the buttons and an empty adapter. onResume
 * reloads the hidden package list and queries for MAIN/LAUNCHER activities, drops the first entry
 * from the prime package, sorts the rest and refreshes the list. Checkbox listeners edit
 * hiddenPackages directly. Save stores that list, forces the launcher model to reload, and starts
 * Launcher in a cleared new task.
 */
package com.ixsavan.android.kitkat.launcher3.custom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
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
import com.ixsavan.android.kitkat.launcher3.Launcher;
import com.ixsavan.android.kitkat.launcher3.LauncherAppState;
import com.ixsavan.android.kitkat.launcher3.LauncherModel;
import com.ixsavan.android.kitkat.launcher3.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HideAppsActivity extends Activity implements View.OnClickListener {

    Button saveButton;
    Button cancelButton;
    ListView listView;
    /**
     * Package names marked hidden. Checkbox listeners change this list and save writes it;
     * onResume reloads it, so checks made before a pause but not saved are replaced.
     */
    List hiddenPackages;
    List apps;
    AppListAdapter adapter;
    Intent mainIntent;
    PackageManager packageManager;
    Context context;

    private final class AppListAdapter extends BaseAdapter {
        
        private LayoutInflater inflater;

        final class AppViewHolder {
            ImageView icon;
            CheckBox checkBox;
        }
        
        public AppListAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }
        
        @Override
        public int getCount() {
            return apps.size();
        }

        @Override
        public Object getItem(int position) {
            return apps.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            AppViewHolder holder = null;
            ResolveInfo app = (ResolveInfo) apps.get(position);
            
            if (view == null) {
                view = inflater.inflate(R.layout.theme_list_item, null);
                holder = new AppViewHolder();
                holder.icon = (ImageView) view.findViewById(R.id.themeIcon);
                holder.checkBox = (CheckBox) view.findViewById(R.id.themeChecked);
                view.setTag(holder);
            } else {
                holder = (AppViewHolder) view.getTag();
            }
            
            // The package name goes in the checkbox tag so the listener reads the package of the
            // row currently bound, even after the view is recycled.
            holder.checkBox.setTag(app.activityInfo.applicationInfo.packageName);
            holder.icon.setImageDrawable(app.loadIcon(packageManager));
            holder.checkBox.setText(app.loadLabel(packageManager).toString());
            // Detached before setChecked so the previous row's listener does not add or remove
            // packages during rebinding.
            holder.checkBox.setOnCheckedChangeListener(null);
            
            // click to check box listener
            if (!hiddenPackages.contains(app.activityInfo.applicationInfo.packageName)) {
                holder.checkBox.setChecked(false);
            } else {
                holder.checkBox.setChecked(true);
            }
            
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton checkBox, boolean isChecked) {
                    String packageName = (String) checkBox.getTag();
                    if (!isChecked) {
                        // Unchecking removes packageName from the list; the loop ends as soon as
                        // the name is no longer present.
                        for (int i=0; i<hiddenPackages.size(); i++) {
                            if (hiddenPackages.contains(packageName)) {
                                hiddenPackages.remove(packageName);
                            } else
                                break;
                        }
                    } else {
                        // Checking appends the name without checking whether it is already in the
                        // list.
                        hiddenPackages.add(packageName);
                    }
                }
            });

            return view;
        }
    }
  

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hide_apps);
        
        context = this;
        
        // get view instances
        saveButton = (Button) findViewById(R.id.btn_save);
        cancelButton = (Button) findViewById(R.id.btn_cancel);
        
        // click listener for buttons
        saveButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        
        mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        packageManager = getPackageManager();

        listView=(ListView) findViewById(R.id.listView_all_apps);

        adapter = new AppListAdapter(this);
        // Starts empty so getCount returns 0 until onResume fills in the query results.
        apps = new ArrayList();
        listView.setAdapter(adapter);    
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public void onResume() {
        
        super.onResume();

        hiddenPackages = AppUtils.getHiddenApps(this);
        // Replaced on every resume with a fresh query, so apps installed or removed in the
        // meantime appear.
        apps = getPackageManager().queryIntentActivities(mainIntent, 0);
        if (apps != null) {
            for(int i=0; i<apps.size(); i++) {
                ResolveInfo info = (ResolveInfo) apps.get(i);
                try {
                    // Only the first matching entry is removed, and the loop breaks because the
                    // removal shifts later indexes; an exception while reading an entry is ignored
                    // and that entry stays.
                    if (info.activityInfo.packageName.equals("com.ixsavan.android.kitkat.launcher3.prime")) {
                        apps.remove(i);
                        break;
                    }
                } catch (Exception ex) {}
            }
            // Sorted with LauncherModel.ResolveInfoComparator; notifyDataSetChanged then rebinds
            // the rows to the new list.
            Collections.sort(apps, new LauncherModel.ResolveInfoComparator(packageManager));
            
            adapter.notifyDataSetChanged();
        }
    }
    


    @Override
    public void onClick(View v) {
        
        if (v.equals(cancelButton)) {
            finish();
        } else if (v.equals(saveButton)) {        
            
            // Stored first so that the model reload below sees the new hidden set.
            AppUtils.setHiddenApps(this, hiddenPackages);
            
            LauncherAppState.getInstance().getModel().forceReload();
                        
            Intent intent = new Intent(this, Launcher.class);
            intent.setAction(Intent.ACTION_MAIN);
            // FLAG_ACTIVITY_CLEAR_TASK only works together with FLAG_ACTIVITY_NEW_TASK; together
            // they discard the existing task so Launcher starts fresh with the reloaded model.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            
            startActivity(intent);
            
            finish();
        }
    }

}
