/*
 * Minimal activity that shows the widget_cell layout and fills its options menu from the
 * cab_delete_wallpapers menu resource.
 */
package com.ixsavan.android.kitkat.launcher3.custom;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;

import com.ixsavan.android.kitkat.launcher3.R;

public class FakeHomeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.widget_cell);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        
        getMenuInflater().inflate(R.menu.cab_delete_wallpapers, menu);
        
        return true;
    }
}
