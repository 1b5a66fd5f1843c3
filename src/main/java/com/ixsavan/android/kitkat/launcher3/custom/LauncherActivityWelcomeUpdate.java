/*
 * Shows the welcome intro screen. The intro layout is inflated into the welcome container, and the
 * title, the message (starting 700 ms later) and the icon fade in. The button row becomes visible
 * when the icon animation ends. Both the positive button and Back open the app's preferences and
 * finish. Any exception during setup is swallowed, which leaves the screen partly built.
 */
package com.ixsavan.android.kitkat.launcher3.custom;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixsavan.android.kitkat.launcher3.R;
import com.ixsavan.android.kitkat.launcher3.SettingsActivity;

public class LauncherActivityWelcomeUpdate extends Activity {
    
	private LayoutInflater inflater;
    /**
     * These fields are assigned in onCreate and read later by the animation listeners, so they
     * must be set before the animations start.
     */
    private ImageView iconView; LinearLayout buttonLayout;
    TextView titleText; TextView messageText;

	@Override
	public void onBackPressed() {
		try {
			// On N and later it asks for ACTION_APPLICATION_PREFERENCES, restricted by setPackage
			// to activities of this package. Earlier releases open SettingsActivity explicitly. If
			// starting fails, it still finishes.
			startActivity(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
				? new Intent(Intent.ACTION_APPLICATION_PREFERENCES).setPackage("com.ixsavan.android.kitkat.launcher3") 
				: new Intent(getApplicationContext(), SettingsActivity.class));
		} catch (Exception e) {}
		  finish();
	}
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState); 
        try {
        	setContentView(R.layout.welcome); ViewGroup welcomeContainer = (ViewGroup) findViewById(R.id.welcome);
		    inflater = getLayoutInflater();  
  			  // With a non-null root, inflate attaches the layout to the welcome container.
  			  inflater.inflate(R.layout.welcome_intro, welcomeContainer); 
  			     titleText = welcomeContainer.findViewById(R.id.welcome_intro_title_text);
  			     messageText = welcomeContainer.findViewById(R.id.welcome_intro_message_text);
  			          
		             iconView = welcomeContainer.findViewById(R.id.welcome_intro_icon_nougat); 
		         buttonLayout = welcomeContainer.findViewById(R.id.welcome_intro_button_layout); 
  			                
  			// Title and message each load their own Animation object from the same resource. This
  			// is why the start offset set on the message does not delay the title.
  			Animation fadeInTitle = AnimationUtils.loadAnimation(this, R.anim.fade_in_intro);	
  			Animation fadeInMessage = AnimationUtils.loadAnimation(this, R.anim.fade_in_intro); 
  			Animation fadeInIcon = AnimationUtils.loadAnimation(this, R.anim.fade_in_intro_new); 
  				      
  			fadeInTitle.setAnimationListener(new Animation.AnimationListener() {
  				public void onAnimationEnd(Animation animation) {		
  					// Visibility is set at the start and again at the end, so the title is visible
  					// while it fades and stays visible afterwards.
  					titleText.setVisibility(View.VISIBLE);
  				}
  				public void onAnimationRepeat(Animation animation) {}
  				public void onAnimationStart(Animation animation) {			
  					titleText.setVisibility(View.VISIBLE);
  				}
  			});	
  			        
  			fadeInMessage.setAnimationListener(new Animation.AnimationListener() {
  				public void onAnimationEnd(Animation animation) {
  				    messageText.setVisibility(View.VISIBLE);
  				}
  				public void onAnimationRepeat(Animation animation) {}
  				public void onAnimationStart(Animation animation) {				
  					messageText.setVisibility(View.VISIBLE);
  				}
  			});	
  				  			
  			// the buttons appear once the icon has faded in
  			fadeInIcon.setAnimationListener(new Animation.AnimationListener() {
  				public void onAnimationEnd(Animation animation) {
  					// The button row appears only after the icon fade completes, and it is the
  					// only view this listener changes.
  					buttonLayout.setVisibility(View.VISIBLE);
  				}
  				public void onAnimationRepeat(Animation animation) {}
  				public void onAnimationStart(Animation animation) {}
  			});	
  			  				

  			titleText.setAnimation(fadeInTitle); 
  			messageText.setAnimation(fadeInMessage); 
  			// All three animations are started together. This offset makes the message begin 700
  			// ms after the title and icon.
  			messageText.getAnimation().setStartOffset(700);
  			iconView.setAnimation(fadeInIcon); 

  			titleText.getAnimation().start(); 
  			messageText.getAnimation().start(); 
  			iconView.getAnimation().start();  			

	  		          
  		      welcomeContainer.findViewById(R.id.welcome_intro_positive).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The positive button reuses onBackPressed, so both ways out open preferences and
				// finish in the same way.
				onBackPressed();
			}});
        } catch (Exception e) {}
    }
}
