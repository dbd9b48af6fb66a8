/*
 * Closes screens when the application-wide exit broadcast arrives. Each instance builds a receiver
 * and filter in onCreate, and registers the receiver only between onResume and onPause. When the
 * broadcast arrives, the activity shows a dialog whose button sets the shared exit flag on the
 * application and finishes. Any activity later brought back to the front checks that flag in
 * onPostResume and finishes too, so the back stack unwinds one screen at a time.
 */
package com.galnorel.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;

import com.galnorel.R;
import com.galnorel.global.Global;

public class BaseActivity extends ActionBarActivity{
	private static final String TAG="BaseActivity";
	protected StoveApplication app;
	protected MyBroadcastReceiver myReceiver = null;
	protected IntentFilter intentFilter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app=(StoveApplication)this.getApplication();
		
		myReceiver = new MyBroadcastReceiver();
		
		intentFilter = new IntentFilter(Global.APPLICATION_EXIT_MSG);
	}
	
	// Listen for the exit broadcast while this activity is in the foreground.
	@Override
	protected void onResume() {
		super.onResume();
		Log.d(TAG, "onReume");
		if(intentFilter!=null){
			this.registerReceiver(myReceiver, intentFilter);
		}
	}
	
	@Override
	protected void onPostResume() {
		super.onPostResume();
		Log.d(TAG, "onPostResume");
		// Finishing here, after resume, is how the screens beneath the one that showed the dialog
		// close once the flag is set.
		if(((StoveApplication)this.getApplication()).getExitFlag()==true)
			finish();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		Log.d(TAG, "onPause");
		// Pairs with the registration in onResume, so the receiver is registered again each time
		// the activity comes to the front.
		unregisterReceiver(myReceiver);
	}
	
	private void showExitDialog(){
	    Log.d(TAG, "dbg+++ showExitDialog");
    	
        final AlertDialog.Builder alertBuild = new AlertDialog.Builder(this);
        alertBuild.setTitle(R.string.dialog_tip);
        alertBuild.setMessage(R.string.relogin_tip);
        alertBuild.setPositiveButton(R.string.exit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            	// The flag is set before finish so that each activity below sees it in its own
            	// onPostResume.
            	app.setExitFlag(true);
                finish();
                
                Log.d(TAG, "dbg+++ onexit click");
            }
        });
        AlertDialog dialog = alertBuild.create();
        dialog.show();		
	}
	
	// Shows the exit dialog when the application exit broadcast arrives.
	public class MyBroadcastReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals(Global.APPLICATION_EXIT_MSG)){
				Log.d(TAG, "trc broadcast BaseActivity action is APPLICATION_EXIT_MSG");
				showExitDialog();
			}
			else{
				Log.d(TAG, "trc broadcast BaseActivity action is NOT APPLICATION_EXIT_MSG");
			}
		}
	}
}
