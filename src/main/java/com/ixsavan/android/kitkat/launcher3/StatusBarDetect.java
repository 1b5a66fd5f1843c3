package com.ixsavan.android.kitkat.launcher3;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.widget.LinearLayout;

/**
 * Detects fullscreen apps by watching its own layout height
 * and notifies the statusbar via broadcasts.
 */
public class StatusBarDetect extends LinearLayout {
	
	/**
	 * full records whether the last layout matched a screen dimension; locked suppresses only the
	 * hide broadcast, not show or layout.
	 */
	Context context;
	boolean full;
	boolean locked;
	int screenHeight;
	int screenWidth;
	float density;
	
	public StatusBarDetect(Context context) {
		super(context);
		full=false;
		locked=false;
		this.context=context;
		updateScreenSize();
		
		
		AlertHelper.show();
	}
	/**
	 * 
	 * constructor is called, when we use the layout in the service class
	 * 
	 */
	public StatusBarDetect(Context context, AttributeSet attrs) {
		super(context, attrs);
		full=false;
		locked=false;
		this.context=context;
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display disp = wm.getDefaultDisplay();
		screenWidth = disp.getWidth();
		screenHeight = disp.getHeight();
		DisplayMetrics dm = new DisplayMetrics();
		disp.getMetrics(dm);
		density=dm.density;
		AlertHelper.show();
	}
	
	/**
	 * Re-read on every layout so that after a rotation the swapped width and height are compared
	 * below.
	 */
	private void updateScreenSize() {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display disp = wm.getDefaultDisplay();
		screenWidth = disp.getWidth();
		screenHeight = disp.getHeight();
		DisplayMetrics dm = new DisplayMetrics();
		disp.getMetrics(dm);
		density=dm.density;
	}
	public final boolean isFull(){
		return full;
	}
	/**
	 * do not send a hide broadcast on layout changes while locked
	 */
	public final void lockLayout(){
		locked=true;
	}
	/**
	 * handle layout changes again
	 */
	public final void unlockLayout(){
		locked=false;
	}
	/**
	 * is called if layout has been changed (app went to fullscreen or
	 * other way around)
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		
	    // update screen size
	    updateScreenSize();
	    super.onLayout(changed, l, t, r, b);
	    // r-l is width, b-t is height in pixels
	    if (b-t == screenHeight || b-t == screenWidth) {
	        AlertHelper.show();
	        // Show is sent only on the change into full, not on every relayout while full.
	        if(!full) 
	        	context.sendBroadcast(new Intent("com.ixsavan.android.kitkat.launcher3.show"));
	        // Reaching full also clears any lock taken by the service.
	        locked=false;
	        full=true;
	        
	    } else if (b-t == screenWidth) {
	        AlertHelper.show();
	        if(!full) 
	        	context.sendBroadcast(new Intent("com.ixsavan.android.kitkat.launcher3.show"));
	        locked=false;
	        full=true;
	        
	    } else {
	    	// the statuspanel is only hidden if the layout is not locked
	    	if (full && !locked) {
	    		AlertHelper.show();
	    		context.sendBroadcast(new Intent("com.ixsavan.android.kitkat.launcher3.hide"));
	    	} else if (!full) {
	    		AlertHelper.show();
	    		// Sent on every non-full layout while not full; the service answers by adding the
	    		// status_bar view a second later.
	    		context.sendBroadcast(new Intent("com.ixsavan.android.kitkat.launcher3.layout"));
	    	} 
	    	// Cleared even while locked, so the next full layout sends show again.
	    	full=false;
	    }
	}
}
