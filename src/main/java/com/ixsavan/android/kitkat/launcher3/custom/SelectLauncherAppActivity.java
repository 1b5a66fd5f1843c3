/*
 * Lets the user pick one launchable app from a single-choice list. onResume queries
 * launcher-category activities, removes the first entry from one specific package, sorts the rest
 * and refreshes AppListAdapter. Checking a row records the chosen ResolveInfo, package and
 * position, and the list is redrawn so only that row shows as checked. Save resolves the chosen
 * package's launch intent and stores the label and component through AppUtils under keys taken
 * from the intent extras.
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
import android.widget.Toast;

import com.ixsavan.android.kitkat.launcher3.AppUtils;
import com.ixsavan.android.kitkat.launcher3.LauncherModel;
import com.ixsavan.android.kitkat.launcher3.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lists launchable apps. Save stores the chosen app's label under appNameKey and its
 * "package/activity" component under componentKey.
 */
public class SelectLauncherAppActivity extends Activity implements android.view.View.OnClickListener{

	/**
	 * These defaults are saved when no row has been checked. storePackage is replaced by a row
	 * selection and storeActivity by the launch intent's class name at save time.
	 */
	String storeLabel  = "Google Play Store";
	String storePackage  = "com.android.vending";
	String storeActivity  = "com.android.vending/com.google.android.finsky.activities.MainActivity";

	Intent mainIntent;
	PackageManager packageManager;
	AppListAdapter appAdapter;
	ListView appList;
	/**
	 * onResume replaces this with a new list. The adapter reads the field on every call, so the
	 * new list shows after notifyDataSetChanged.
	 */
	List resolvedApps;

	Context context;
	Button saveButton;
	Button cancelButton;

    String appNameKey, componentKey;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hide_apps);
		context = this;

		saveButton = (Button)findViewById(R.id.btn_save);
		cancelButton = (Button)findViewById(R.id.btn_cancel);
		saveButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		
		try {
	      Bundle extras = getIntent().getExtras();
	      // Without extras, getExtras gives null and the resulting exception triggers finish.
	      // Setup below still runs because finish does not return from onCreate.
	      componentKey = extras.getString("key");
	      appNameKey = extras.getString("appNameKey");
	 	} catch (Exception e) { finish(); } 
		
		mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		packageManager = getPackageManager();

		appList = (ListView)findViewById(R.id.listView_all_apps);
		appAdapter = new AppListAdapter(this);
		// The list starts empty, so getCount is 0 until onResume fills it.
		resolvedApps = new ArrayList();
		appList.setAdapter(appAdapter);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public void onClick(android.view.View v) {
		if (v != null) {
		    if (v.equals(cancelButton)) {
	        finish();
		    } else if (v.equals(saveButton)) {

	            // A null result means the package has no launchable activity. In that case a toast
	            // asks for another app and the screen stays open.
	            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(storePackage);
	            if (launchIntent != null) {
	               try {
	      	        // The saved component is "package/class". For example, package "a.b" with
	      	        // class "a.b.Main" is stored as "a.b/a.b.Main".
	      	        storeActivity = launchIntent.getComponent().getClassName();
	      	        // With nothing picked, the default label stays.
	      	        if (selectedInfo != null) storeLabel = selectedInfo.loadLabel(packageManager).toString();

			         AppUtils.saveAppName(context, appNameKey, storeLabel);

			         AppUtils.saveAppComponent(context, componentKey, storePackage + "/" + storeActivity);
			         finish();

	               } catch (Exception e) {
	            	   Toast.makeText(context, "Something goes wrong! Operation is CANCELED!", Toast.LENGTH_SHORT).show();
	            	   finish(); } 

	            } else { Toast.makeText(context, "Something goes wrong! Please, select another app...", Toast.LENGTH_SHORT).show();}
		    }
		}
	}

	/**
	 * -1 means no row is checked. getView compares it with each row's position to decide that
	 * row's checked state.
	 */
	int selectedPosition = -1;
	ResolveInfo selectedInfo;
    private final class AppListAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public AppListAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return resolvedApps.size();
		}

		@Override
		public Object getItem(int position) {
			return resolvedApps.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public android.view.View getView(final int position, android.view.View convertView, ViewGroup parent) {
			final ResolveInfo info = (ResolveInfo)resolvedApps.get(position);

			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.theme_list_item, null);
				holder = new ViewHolder();

				holder.icon = (ImageView)convertView.findViewById(R.id.themeIcon);
				holder.checkBox = (CheckBox)convertView.findViewById(R.id.themeChecked);
								
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}

			// The package name is tagged on the checkbox so the listener can read it back from the
			// view it receives.
			holder.checkBox.setTag(info.activityInfo.applicationInfo.packageName);
			holder.icon.setImageDrawable(info.loadIcon(packageManager));
			holder.checkBox.setText(info.loadLabel(packageManager).toString());
			// The old listener is removed before setChecked so that a recycled view does not fire
			// the previous row's listener and change the selection while being rebound.
			holder.checkBox.setOnCheckedChangeListener(null);
			holder.checkBox.setChecked(selectedPosition == position);
			holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    final String packageName = (String)buttonView.getTag();

                    // Unchecking does not clear the selection. The redraw re-checks the row at
                    // selectedPosition, so one row stays selected once any has been picked.
                    if (isChecked) {
                    	selectedInfo = info;
                    	storePackage = packageName;
                    	selectedPosition = position;
                    }
					notifyDataSetChanged();
				}
			});
			return convertView;
		}

        final class ViewHolder {
			ImageView icon;
			CheckBox checkBox;
		}
	}

	@Override
	public void onResume() {
		super.onResume();	
		// The query runs on every resume, so apps installed while away appear. A null result
		// leaves the previous list in place.
		resolvedApps = getPackageManager().queryIntentActivities(mainIntent, 0);
		if (resolvedApps == null)
			return;
		
		  for (int i = 0; i < resolvedApps.size(); i++)
			 { ResolveInfo info0 = (ResolveInfo)resolvedApps.get(i);
			             // Only the first matching entry is removed, after which the loop stops.
			             // An exception from a malformed entry is ignored and the scan continues.
			             try { if(info0.activityInfo.packageName.equals("com.ixsavan.android.kitkat.launcher3.prime"))
				{ int start1 = (i);
				  resolvedApps.remove(start1); break;
				} } catch (Exception e) {} }
		
		// The list is sorted with LauncherModel's ResolveInfo comparator before the adapter is
		// told to redraw.
		Collections.sort(resolvedApps, new LauncherModel.ResolveInfoComparator(packageManager));
		appAdapter.notifyDataSetChanged();
}
}
