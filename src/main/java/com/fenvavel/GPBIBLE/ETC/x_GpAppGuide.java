/*
 * An Activity that shows the app guide. Both button handlers record in CC.config_setting that the
 * guide has been shown, then finish the screen after a short delay. The "go to" button also
 * broadcasts "gotoPage_fromAppGuide" first, so a receiver can navigate before the guide closes.
 */
package com.fenvavel.GPBIBLE.ETC;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fenvavel.GPBIBLE.CC;
import com.fenvavel.GPBIBLE.R;

public class x_GpAppGuide extends Activity {

	AppColorClass appColorClass = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gp_app_guide);

		// The screen is locked to portrait only on versions before Android O. From O on, the
		// manifest or system decides the orientation.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		// The shared preferences are static in CC and may still be unset when this screen is the
		// first to touch them, so they are opened here on demand.
		if (CC.config_setting == null) CC.config_setting = this.getSharedPreferences("config_setting", MODE_PRIVATE);
		if (appColorClass == null) appColorClass = new AppColorClass();
       	getWindow().setStatusBarColor(appColorClass.getColorOfTarget(Color.WHITE));


	}
	
    /**
     * Public with a single View parameter, the form that android:onClick handlers take.
     */
    public void actClick_GuideGotoBt(View v) {
    	
    	set_AppShownGuide();

		Intent intent = new Intent("custom-event-name");
		intent.putExtra("message", "gotoPage_fromAppGuide");
		LocalBroadcastManager.getInstance(x_GpAppGuide.this).sendBroadcast(intent);

    	// Finishing 100 ms later leaves time for the page-change broadcast to be delivered before
    	// the guide closes.
    	new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
            	x_GpAppGuide.this.finish();
            } 
        }, 100);
    }
    
    public void actClick_GuideCloseBt(View v) {
    	
    	set_AppShownGuide();
    	
    	new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
            	x_GpAppGuide.this.finish();
            } 
        }, 10);
    	
    }
    
    private void set_AppShownGuide() {
    	
    	// The same lazy setup is repeated so the flag can be written even if onCreate has not
    	// initialized the static.
    	if (CC.config_setting == null) CC.config_setting = this.getSharedPreferences("config_setting", MODE_PRIVATE);
    	
    	SharedPreferences.Editor editer = CC.config_setting.edit();
    	editer.putBoolean("apps shown guide(4.0)", true);
    	// commit writes synchronously, so the flag is stored before either button schedules
    	// finish.
    	editer.commit();
    	
    }
}
