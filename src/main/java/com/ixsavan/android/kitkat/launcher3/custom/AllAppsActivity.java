/*
 * Immediately starts the Launcher activity, flagged so it stays out of the recent-apps list, and
 * then finishes itself so only the launcher remains on screen.
 */
package com.ixsavan.android.kitkat.launcher3.custom;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ixsavan.android.kitkat.launcher3.Launcher;

public class AllAppsActivity extends Activity {
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Intent intent = new Intent(getApplicationContext(),
                Launcher.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        startActivity(intent);
        finish();
    }
}
