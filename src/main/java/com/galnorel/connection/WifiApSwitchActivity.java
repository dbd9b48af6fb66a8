/*
 * Offers a single toggle that turns the phone's Wi-Fi hotspot on or off through WifiAp, with a tip
 * text that switches between two string resources by hotspot state. The Wi-Fi state is saved into
 * a static flag before the hotspot is enabled and restored after it is disabled. The toggle starts
 * from the hotspot's real state in onCreate, and appliance details are reloaded from the database
 * on each resume.
 */
package com.galnorel.connection;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.fenvoro.android.commonlib.LogManager;
import com.galnorel.R;
import com.galnorel.activity.BaseActivity;
import com.galnorel.activity.StoveApplication;
import com.galnorel.database.Appliance;
import com.galnorel.database.CustDBOperator;

public class WifiApSwitchActivity extends BaseActivity implements
		View.OnClickListener {

	private static final String TAG = "WifiApSwitchActivity";
	ToggleButton mTglWifiApSwitch;
	TextView mTvInitTip;

	WifiAp mWifiAp;
	Context mContext;

	private static boolean bWifiEnabled = false;      // Wi-Fi state saved before the hotspot is turned on, kept for a later screen

	LogManager logManager;
	StoveApplication mStoveApplication;
	String userName = "";
	Appliance mApplianceInfo = null;

	private boolean mEnable = false;
	private final String MSG_EXTRA_WIFI_ENABLE = "wifi_enable";

	private CustDBOperator cdo = null;

	private void initViews() {
		mTvInitTip = (TextView) findViewById(R.id.tv_wifi_init_tip);
		mTglWifiApSwitch = (ToggleButton) findViewById(R.id.tglbtn_wifi_ap_switch);
		mTglWifiApSwitch.setOnClickListener(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wifi_ap_switch);
		initViews();

		mContext = this;
		cdo = new CustDBOperator(mContext);
		logManager = new LogManager(mContext, getResources().getString(
				R.string.app_name));
		mWifiAp = new WifiAp(mContext);
		if (mWifiAp != null){
			boolean isApOpen = mWifiAp.isWifiApEnabled();
			Log.d(TAG, "wf+++ onCreate: " + "isApOpen = " + isApOpen);
			boolean isChecked = mTglWifiApSwitch.isChecked();
			Log.d(TAG, "wf+++ onCreate: " + "isChecked = " + isChecked);
			// The toggle is set from the actual hotspot state before the tip text is chosen.
			mTglWifiApSwitch.setChecked(isApOpen);
			switchUserInterface(mTglWifiApSwitch.isChecked());
		}

		mStoveApplication = (StoveApplication) getApplication();
		userName = mStoveApplication.getUserName();

	}

	@Override
	protected void onResume() {
		super.onResume();

		init();
		switchUserInterface(mTglWifiApSwitch.isChecked());
	}

	/**
	 * Reloads the appliance record for the current stove name and user; a null or empty name keeps
	 * the previous mApplianceInfo.
	 */
	void init() {
		String mApplianceName = mStoveApplication.getCurrentStoveName();
		Log.d(TAG, "wf+++ init-0, " + "mApplianceName = " + mApplianceName);
		if ((mApplianceName != null) && (mApplianceName.length() > 0)) {
			mApplianceInfo = cdo.getApplianceInfoByName2(mApplianceName, mStoveApplication.getUserName());
		}
	}
	
	/**
	 * Only the tip text changes with the state; no view is shown or hidden.
	 */
	private void switchUserInterface(boolean bWifiOn){
		if (bWifiOn){
			mTvInitTip.setText(R.string.wifi_ap_close_tip);
		}else{
			mTvInitTip.setText(R.string.wifi_ap_open_tip);
		}
	}

	private void saveWifiStatus(){
		if(null == mWifiAp){
			Log.d(TAG,"wsy saveWifiStatus mWifiAp = null");
		} else{
			bWifiEnabled = mWifiAp.isWifiEnabled();
		}
	}

	private void restoreWifiStatus(){
		if(null == mWifiAp){
			Log.d(TAG,"wsy restoreWifiStatus mWifiAp = null");
		} else{
			mWifiAp.setWifiEnabled(bWifiEnabled);
		}
	}

	@Override
	public void onClick(View v) {
		Log.d(TAG, "wf+++ onClick:" + v.getId());
		switch (v.getId()) {
		case R.id.tglbtn_wifi_ap_switch:
			boolean enable = mTglWifiApSwitch.isChecked();
			switchUserInterface(mTglWifiApSwitch.isChecked());
			mEnable = enable;
			
			// Saving happens before the hotspot call and restoring after it, so the recorded state
			// is the one from before the hotspot was turned on.
			if(enable){
				saveWifiStatus();
			}

			Log.d(TAG, "wf+++ onClick: tglbtn_wifi_ap_switch, " + "mEnable = " + mEnable);
			// A fixed SSID and password are applied on each toggle, including when turning the
			// hotspot off.
			mWifiAp.setSsid("Homeconsole");
			mWifiAp.setPassword("Admin123");
			mWifiAp.setWifiApEnabled(enable);
			Log.d(TAG, "wf+++ handleMessage-2 call execute");

			if(!enable){
				restoreWifiStatus();
			}
			break;

		default:
			break;
		}
	}

}
