/*
 * Acts as a launcher shortcut target. If this app is already the default home, it goes straight to
 * Launcher. Otherwise it shows a DefaultLauncherDialog whose callback either sends the user to the
 * system home settings or chooser, or starts Launcher directly. pendingDefaultCheck links the two
 * paths: onChooseHome sets it before the user leaves, and onResume consumes it once to test
 * default status again. Depending on that result, onResume launches Launcher or shows the dialog
 * again. Every path that reaches Launcher finishes this activity, so it never stays in the back
 * stack.
 */
package com.ixsavan.android.kitkat.launcher3.custom;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import com.ixsavan.android.kitkat.launcher3.Launcher;
import com.ixsavan.android.kitkat.launcher3.R;
import com.ixsavan.android.kitkat.launcher3.SettingsActivity;

public class LauncherActivityShortcut extends Activity {

	/**
	 * Only onChooseHome sets this flag. onResume clears it before acting, so each trip to the
	 * settings screen or chooser gets exactly one re-check on return, not one on every resume.
	 */
	private boolean pendingDefaultCheck = false;   
    /**
     * Both version branches pass the same icon and the same title, negative and neutral texts.
     * Only the message and the positive-button text differ between Marshmallow and later and
     * earlier releases. If building or showing the dialog throws, the catch block shows the
     * matching message as a toast and opens settings or the chooser directly.
     */
    private void showDefaultDialog(DefaultLauncherCallback callback) 
    {
		  try {
			  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { 	    	
				  DefaultLauncherDialog dialog = DefaultLauncherDialog.newInstance();
				  dialog.init(callback, 3, R.mipmap.ic_launcher_home_nougat,
					   getString(R.string.default_launcher_warning_title),
					   getString(R.string.default_launcher_warning_message_m),
					   getString(R.string.default_launcher_warning_positive_button_m),
					   getString(R.string.default_launcher_warning_negative_button),
					   getString(R.string.default_launcher_warning_neutral_button));	  	    	
				  dialog.setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Material_Dialog_NoActionBar);
	        		dialog.show(getFragmentManager(), "dialog");
	    	  } else {
				  DefaultLauncherDialog dialog = DefaultLauncherDialog.newInstance();
				  dialog.init(callback, 3, R.mipmap.ic_launcher_home_nougat,
					   getString(R.string.default_launcher_warning_title),
					   getString(R.string.default_launcher_warning_message_pre_m),
					   getString(R.string.default_launcher_warning_positive_button_pre_m),
					   getString(R.string.default_launcher_warning_negative_button),
					   getString(R.string.default_launcher_warning_neutral_button));	    	
				  dialog.setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Material_Dialog_NoActionBar);
	        		dialog.show(getFragmentManager(), "dialog");	    			    	  
	    	  }
	    	  
	      } catch (Exception e) {
	          // Fallback path: it shows the same message as a short toast and opens home settings
	          // (M and later) or the home chooser. It then finishes. A second failure is only
	          // printed.
	          e.printStackTrace();
		      try {
			      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			    	  Toast.makeText(this, getString(R.string.default_launcher_warning_message_m), Toast.LENGTH_SHORT).show();
			    	  startActivity(SettingsActivity.createHomeSettingsIntent());
			      } else {
			    	  Toast.makeText(this, getString(R.string.default_launcher_warning_message_pre_m), Toast.LENGTH_SHORT).show();
			    	  SettingsActivity.openHomeChooser(getApplicationContext());
			      } finish();
	          }  catch (Exception u) { u.printStackTrace(); }
	      }
    }	          
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
			// Already the default home: skip the dialog entirely.
			if (SettingsActivity.isLauncherDefaultHome(getApplicationContext())) {
				Intent i = new Intent(getApplicationContext(),Launcher.class);
				i.setAction("android.intent.action.MAIN"); 
				// setFlags replaces any existing flags and each addFlags ORs one more in. NEW_TASK
				// together with CLEAR_TASK wipes the task before Launcher starts.
				// EXCLUDE_FROM_RECENTS keeps that task out of the recents list.
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	   			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK); 
	   			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
				i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
				i.addCategory("android.intent.category.DEFAULT"); 
				// Finishing right after starting Launcher keeps this activity from remaining under
				// it.
				startActivity(i); finish();
			} else {
	    	  showDefaultDialog(new DefaultLauncherCallback() {	
					@Override
					public void onChooseHome() {
						// This must be set before the settings screen or chooser opens, because
						// onResume reads it once the user comes back.
						pendingDefaultCheck = true;
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
		            		try {
		            			// On M and later it tries the home settings screen first. If that
		            			// start throws, it falls back to the home chooser. The
		            			// clear-default toast appears only when openHomeChooser returns
		            			// false.
		            			startActivity(SettingsActivity.createHomeSettingsIntent());  	    				
	    					} catch (Exception e) {
								if (SettingsActivity.openHomeChooser(getApplicationContext()) == false) {
	            		    		Toast.makeText(getApplicationContext(), 
	            		    		getString(R.string.default_launcher_warning_message_clear_default),
	            		    		Toast.LENGTH_SHORT).show();        		      			
								} 
	    					}	    				 
						} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
							// Before M it goes straight to the home chooser; a false result shows
							// the clear-default toast.
							if (SettingsActivity.openHomeChooser(getApplicationContext()) == false) {
        		    		Toast.makeText(getApplicationContext(), 
        		    		getString(R.string.default_launcher_warning_message_clear_default),
        		    		Toast.LENGTH_SHORT).show();        		      			
        		    	}	    						
						} else {
							if (SettingsActivity.openHomeChooser(getApplicationContext()) == false) {
	            		    		Toast.makeText(getApplicationContext(), 
	            		    		getString(R.string.default_launcher_warning_message_clear_default),
	            		    		Toast.LENGTH_SHORT).show();        		      			
							} 
						}
					}					
				@Override
					public void onOpenLauncher() {
						// It leaves the default unchanged and opens Launcher with the same intent
						// setup as onCreate, then finishes.
						Intent i = new Intent(getApplicationContext(),Launcher.class);
						i.setAction("android.intent.action.MAIN"); 
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			   			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK); 
			   			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
						i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
						i.addCategory("android.intent.category.DEFAULT"); 
						startActivity(i);
						finish();
					}
					@Override
					public void onSkip() {		    	
						// Skip behaves exactly like onOpenLauncher: Launcher opens in a cleared
						// task and this activity finishes.
						Intent i = new Intent(getApplicationContext(),Launcher.class);
						i.setAction("android.intent.action.MAIN"); 
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			   			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK); 
			   			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
						i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
						i.addCategory("android.intent.category.DEFAULT"); 
						startActivity(i);
						finish();
					}
				});
			}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The flag is false on the first resume after onCreate, so the dialog from onCreate is not
		// shown a second time.
		if (pendingDefaultCheck) {
			pendingDefaultCheck = false;
			// The user may have changed the default home while away. If this app is now the
			// default, it launches; if not, the dialog reappears with the same callback behaviour.
			if (SettingsActivity.isLauncherDefaultHome(getApplicationContext())) { 
				Intent i = new Intent(getApplicationContext(),Launcher.class);
				i.setAction("android.intent.action.MAIN"); 
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	   			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK); 
	   			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
				i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
				i.addCategory("android.intent.category.DEFAULT"); 
				startActivity(i); finish();
			} else {
		    	  showDefaultDialog(new DefaultLauncherCallback() {	
						@Override
						public void onChooseHome() {
							// This re-arms the check, so another visit to settings is followed by
							// another test in onResume.
							pendingDefaultCheck = true;
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			            		try {
			            			startActivity(SettingsActivity.createHomeSettingsIntent());  	    				
		    					} catch (Exception e) {
									if (SettingsActivity.openHomeChooser(getApplicationContext()) == false) {
		            		    		Toast.makeText(getApplicationContext(), 
		            		    		getString(R.string.default_launcher_warning_message_clear_default),
		            		    		Toast.LENGTH_SHORT).show();        		      			
									} 
		    					}	    				 
							} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
								if (SettingsActivity.openHomeChooser(getApplicationContext()) == false) {
	            		    		Toast.makeText(getApplicationContext(), 
	            		    		getString(R.string.default_launcher_warning_message_clear_default),
	            		    		Toast.LENGTH_SHORT).show();        		      			
	            		    	}	    						
							} else {
								if (SettingsActivity.openHomeChooser(getApplicationContext()) == false) {
		            		    		Toast.makeText(getApplicationContext(), 
		            		    		getString(R.string.default_launcher_warning_message_clear_default),
		            		    		Toast.LENGTH_SHORT).show();        		      			
								} 
							}
						}					
					@Override
						public void onOpenLauncher() {
							Intent i = new Intent(getApplicationContext(),Launcher.class);
							i.setAction("android.intent.action.MAIN"); 
							i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				   			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK); 
				   			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
							i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
							i.addCategory("android.intent.category.DEFAULT"); 
							startActivity(i);
							finish();
						}
						@Override
						public void onSkip() {		    	
							Intent i = new Intent(getApplicationContext(),Launcher.class);
							i.setAction("android.intent.action.MAIN"); 
							i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				   			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK); 
				   			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
							i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
							i.addCategory("android.intent.category.DEFAULT"); 
							startActivity(i);
							finish();
						}
					});
				}
            }   
	}
}
