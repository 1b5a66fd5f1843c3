/*
 * Runs the home screen. On every resume it resets LauncherAppState if a restart was requested,
 * drops the model's cached app list, reloads it and binds it to the grid. Each cell shows the
 * AppItem's label, which ArrayAdapter takes from toString(), with the app's icon drawn above it; a
 * tap launches that app's component in its own task.
 */
package com.ixsavan.android.kitkat.launcher3;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import java.util.List;

/**
 * The home screen: a grid of the apps that the model holds, label and icon each; a tap starts
 * the app. Shows the what's-new dialog until it has been answered.
 */
public class Launcher extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.launcher);

        // The dialog appears on every launch until AppUtils.setWhatsNewShown() records that it was
        // shown.
        if (!AppUtils.isWhatsNewShown(this)) {
            SettingsActivity.createWhatsNewDialog(this, this).show();
        }
    }

    /**
     * Lists the apps installed now; after Restore default or an icon change, a fresh
     * LauncherAppState applies the settings.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before the reset, so a single request leads to one fresh
        // LauncherAppState and not one per resume.
        if (AppUtils.isRestartPending(this)) {
            AppUtils.setRestartPending(this, false);
            LauncherAppState.reset();
        }
        // Forces a fresh query on each resume, so apps installed, removed or hidden in the
        // meantime show up; the next getApps() reloads from the package manager.
        LauncherAppState.getInstance().getModel().forceReload();
        // Final, so the click listener reads the same list the adapter shows and grid positions
        // match list indexes.
        final List<LauncherModel.AppItem> apps = LauncherAppState.getInstance().getModel().getApps();
        GridView grid = (GridView) findViewById(R.id.apps);
        grid.setAdapter(new ArrayAdapter<LauncherModel.AppItem>(this, R.layout.app_item, apps) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The parent sets the label through AppItem.toString(); the cast holds because
                // ArrayAdapter with a resource id works only when that layout is a TextView.
                TextView view = (TextView) super.getView(position, convertView, parent);
                view.setCompoundDrawablesWithIntrinsicBounds(null, getItem(position).icon, null, null);
                return view;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.setComponent(apps.get(position).info.getComponentName());
                // NEW_TASK starts the app in a task of its own rather than in the launcher's task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                startActivity(intent);
            }
        });
    }
}
