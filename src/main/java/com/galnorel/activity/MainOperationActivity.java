/*
 * Hosts the main screen: a navigation drawer fragment beside a MainOperationViewFragment placed in
 * the container, and routes drawer picks, time-setting clicks and account actions to other
 * activities. Logging out, from either the back-button dialog or the switch/unregister dialog,
 * builds an info-element request from the user name, IMSI and optional IMEI and hands it to
 * HttpThreadPoolUtils with this activity as the result callback. Child activities started with
 * REQUEST_CODE_111 report back through onActivityResult, which either pushes a new
 * disinfect/drying time into the view fragment or ends this screen. While resumed, a receiver for
 * Global.STOVE_STATUS_CHANGED refreshes the view fragment and the application holds this activity
 * as its callback; onPause undoes both.
 */
package com.galnorel.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.fenvoro.android.commonlib.HttpThreadPoolUtils;
import com.fenvoro.android.commonlib.IHttpOpResult;
import com.galnorel.R;
import com.galnorel.connection.WifiApSwitchActivity;
import com.galnorel.global.Global;
import com.galnorel.iface.IStopOperate;
import com.galnorel.infoelement.IEParseBase;
import com.galnorel.infoelement.InfoElementBuilder;

import java.io.UnsupportedEncodingException;

/**
 * 主框架Activity
 */
public class MainOperationActivity extends BaseActivity implements NavigationDrawerFragment.NavigationDrawerCallbacks,
		MainOperationViewFragment.onDrawerButtonClickedListener, IStopOperate,IHttpOpResult{
	
	/**
	 * Fragment managing the behaviors, interactions and presentation of the
	 * navigation drawer.
	 */
	private NavigationDrawerFragment mNavigationDrawerFragment;
	
	private final String TAG = "MainOperationActivity";

	/**
	 * Extra key put on the LoginActivity intent; its value EXTRA_DATA_SWITCH_USER marks a
	 * switch-user launch.
	 */
	private static final String EXTRA_STRING_DATE = "EXTRA_STRING_DATA";
	private static final String EXTRA_DATA_SWITCH_USER = "switch_user";
	private static final String EXTRA_DATA_UNREGISTER_USER = "unregister_user";
	
	/**
	 * Message code the switch-user confirmation posts to handler, which then opens the login
	 * screen and finishes.
	 */
	private final int MSG_SWITCH_USER = 1;
	private final int MSG_UNREG_USER = 2;
	
	private DrawerLayout mDrawerLayout;
	private CharSequence mTitle;
	private MainOperationViewFragment mMainOperationViewFragment;
	/**
	 * Shared by the product screen and the time-setting screen; onActivityResult tells their
	 * results apart by resultCode.
	 */
	int REQUEST_CODE_111 = 111;
	/**
	 * Taken in a field initializer; onCreate uses it for the transaction that installs the view
	 * fragment.
	 */
	FragmentManager fragmentManager = getSupportFragmentManager();
	private IntentFilter intentFilter;
	private MyBroadcastReceiver myReceiver;
	StoveApplication mStoveApplication;
	Context mContext;
	/**
	 * Reset to false each time switchUser shows its dialog and set true by that dialog's positive
	 * button.
	 */
	boolean bFinishActivity;
	
	/**
	 * Returns false instead of throwing when onCreate could not find the drawer fragment.
	 */
	public boolean isDrawerOpen() {
		return mNavigationDrawerFragment == null ? false : mNavigationDrawerFragment
				.isDrawerOpen();
	}

	/**
	 * Back does not leave at once: it asks for confirmation, OK logs out and finishes, Cancel only
	 * dismisses the dialog.
	 */
	@Override
	public void onBackPressed() {
		AlertDialog.Builder adb = new AlertDialog.Builder(this);
		adb.setTitle(R.string.app_name);
		adb.setMessage("您真的想要退出吗？");
		adb.setIcon(android.R.drawable.ic_menu_help);
		adb.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The request runs on the thread pool, so finish proceeds without waiting for the
				// reply, which reaches httpOpResultFeedBack.
				sendLogoutRequestToServer(mStoveApplication.getUserName());

				MainOperationActivity.this.finish();
			}
		});
		
		adb.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		Dialog d = adb.create();
		d.show();
	}

	private void sendLogoutRequestToServer(String userName) {
		
		String imsi = mStoveApplication.getTelephoneInfo().getImsi();
		String imei = mStoveApplication.getTelephoneInfo().getImei();
		
		InfoElementBuilder ie = new InfoElementBuilder(11);

		ie.addElement(IEParseBase.MSG_TAG_ACCESS_ID, userName);
		ie.addElement(IEParseBase.MSG_TAG_IMSI,  imsi);
		// IMEI is added only when non-empty, so the request carries two or three elements.
		if (!TextUtils.isEmpty(imei)) {
			ie.addElement(IEParseBase.MSG_TAG_MOBILE_STATION_ID, imei);
		}

		String reqBody = ie.getStringElement();

		Log.d(TAG, "wsy sendLogoutRequestToServer reqBody = " + reqBody);

		// An encoding failure is only logged; callers still go on to finish or switch user.
		try {
			SendMsgToServer(reqBody);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			Log.d(TAG, "wsy sendLogoutRequestToServer = " + e.getMessage());
		}
	}
	
	private void SendMsgToServer(String reqBody) throws UnsupportedEncodingException {
		HttpThreadPoolUtils.executeSendMessage(reqBody, this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_operation);
		//因为要用自定义标题
		this.getSupportActionBar().hide();

		mTitle = getTitle();
		mStoveApplication = (StoveApplication)getApplication();

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		// Set up the drawer.
		mNavigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager()
				.findFragmentById(R.id.navigation_drawer);
		// Without the drawer fragment the drawer is never set up and isDrawerOpen keeps returning
		// false.
		if (mNavigationDrawerFragment != null) {
			// Set up the drawer.
			mNavigationDrawerFragment.setUp(R.id.navigation_drawer,
					mDrawerLayout);
		} else {
			Log.d(TAG, "wf+++ onCreate, failed get mNavigationDrawerFragment");
		}
		
		
		// Each onCreate installs a fresh view fragment, and this reference is the one that
		// receives time and stove-status updates.
		mMainOperationViewFragment = new MainOperationViewFragment();
		fragmentManager.beginTransaction().replace(R.id.container, mMainOperationViewFragment).commit();
		
		// The receiver is built here but registered only in onResume, so status broadcasts reach
		// just the visible screen.
		intentFilter = new IntentFilter(Global.STOVE_STATUS_CHANGED);
		myReceiver = new MyBroadcastReceiver();
		
		mContext = this;
	}

	@Override
	protected void onResume() {
		super.onResume();
		registerReceiver(myReceiver, intentFilter);
		Log.d(TAG, "wf+++ onResume, entry");
		mStoveApplication.registerCurrentActivityCallback(this);
	}
	
	@Override
	protected void onPause() {
		// Must pair with the registerReceiver in onResume; unregistering a receiver that is not
		// registered throws IllegalArgumentException.
		unregisterReceiver(myReceiver);
		super.onPause();
		Log.d(TAG, "wf+++ onPause, entry");
		// Hands null in place of this activity while it is paused.
		mStoveApplication.registerCurrentActivityCallback(null);
	}
	
	@Override
	public void onNavigationDrawerItemSelected(int position, String itemName) {

		// Matching is on the item's displayed text; only the device entry is started for a result,
		// and names other than these three are ignored.
		if(itemName.equals("设备")) {
			Intent intent = new Intent(MainOperationActivity.this, StoveProductActivity.class);
			startActivityForResult(intent, REQUEST_CODE_111);
		}
		else if(itemName.equals("设置")) {
			Intent intent = new Intent(MainOperationActivity.this, SettingActivity.class);			
			startActivity(intent);			
		}
		else if(itemName.equals("临时热点")) {
			switchWifiAp();
		}
	}

	@Override
	public void onDrawerButtonClicked() {
		
		// Toggles from the drawer's current state, so one button both opens and closes it.
		View view = findViewById(R.id.navigation_drawer);
		if(mDrawerLayout.isDrawerOpen(view))
			mDrawerLayout.closeDrawer(view);
		else 
			mDrawerLayout.openDrawer(view);
	}
	
	void switchWifiAp() {
		Intent intent = new Intent(MainOperationActivity.this, WifiApSwitchActivity.class);
		startActivity(intent);
	}

	@Override
	public void onDinsfectOrDryingTimeItemClicked(String timeSettingType, String time) {
		// Started with REQUEST_CODE_111, so a reply with RESULT_CODE_222_TIME_SETTING comes back
		// carrying "time_type" and "time_value".
		Intent intent = new Intent(MainOperationActivity.this,DisinfectAndDryingTimeSettingActivity.class);

		Bundle bundle = new Bundle();
		bundle.putString("time_type", timeSettingType);
		bundle.putString("time", time);
		intent.putExtras(bundle);
		
		startActivityForResult(intent, REQUEST_CODE_111);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "wf+++ onActivityResult-0, requestCode = " + requestCode + ", resultCode = " + resultCode);
		if(requestCode == REQUEST_CODE_111) {
			// Applies the chosen time type and value to the view fragment created in onCreate.
			if(resultCode == Global.RESULT_CODE_222_TIME_SETTING) {
				String strTimeType = data.getStringExtra("time_type");
				String strTimeValue = data.getStringExtra("time_value");
				Log.d(TAG, "wf+++ onActivityResult-1, strTimeType = " + strTimeType + ", strTimeValue" + strTimeValue);			
				mMainOperationViewFragment.setDisinfectDryingTime(strTimeType, strTimeValue);
			}
			else if(resultCode == Global.RESULT_CODE_223_EXIT_OR_LOGIN) {
				Log.d(TAG, "wf+++ onActivityResult-2, data = " + data);
				Bundle bundle =  data.getExtras();
				String action = bundle.getString(Global.ACTIVITY_RESULT_ACTION);
				// "relogin" opens the login screen before finishing; "exit" or any other action
				// just finishes.
				if(action.equals("relogin")) {
					Log.d(TAG, "wf+++ onActivityResult-3, action = " + action);	
					Intent intent = new Intent(this, LoginActivity.class);
					startActivity(intent);
				}
				else if (action.equals("exit")) {
					;
				}
				finish();
			}
		}
		
		// Runs for every request and result code, after any handling above.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onSwitchUser() {
		Log.d(TAG, "wf+++ onSwitchUser, Entry");
		Log.d(TAG, "wsy prompt the user if he is sure to switch user?");
		switchUser(false);
	}

	@Override
	public void onUnregisterUser() {
		Log.d(TAG, "wf+++ onUnregisterUser, Entry");
		Log.d(TAG, "wsy prompt the user if he is sure to unregister user?");	
		switchUser(true);
	}

	/**
	 * bUnregister only changes the prompt text; both confirmations send the same logout request
	 * and schedule the same MSG_SWITCH_USER.
	 */
	private void switchUser(boolean bUnregister) {
		String msg = "您确定要退出，更换其它帐号登陆吗?";
		
		if (bUnregister) {
			msg = "您确定要注销当前帐户吗?";
		}
		
		bFinishActivity = false;
		AlertDialog.Builder adb = new AlertDialog.Builder(this)
		.setIcon(R.drawable.title_center_icon)
		.setTitle("提示").setMessage(msg)
		.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog,
					int which) {
			}
		})
		.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog,
					int which) {
				sendLogoutRequestToServer(mStoveApplication.getUserName());
				// The login screen opens 300 ms after the logout request is handed to the thread
				// pool, and the handler then finishes this activity.
				handler.sendEmptyMessageDelayed(MSG_SWITCH_USER,300);
				bFinishActivity = true;
			}});
		
		Dialog dataDialog = adb.create();
		dataDialog.show();
		if (bFinishActivity) {
			finish();
		}
	}

	@Override
	public void onStoveOpResult(int opCode) {
		Log.d(TAG, "wf+++ onStoveOpResult, opCode = " + opCode);
		// Only opCode 205 triggers a jump to the login screen; every other code is just logged.
		if(opCode == 205) {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
		}
	}

	@Override
	public void stopOperateCallback() {
		Log.d(TAG, "wf+++ stopOperateCallback-0, Entry.");
		Toast.makeText(MainOperationActivity.this, "我是MainOperationActivity", Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Built in a field initializer during construction, so it uses the looper of the constructing
	 * thread and handleMessage runs there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			switch(what) {
			case MSG_SWITCH_USER: {
				//只是退出登录界面，而不是断开所有连接
				Intent intent = new Intent(MainOperationActivity.this, LoginActivity.class);
				// Tells LoginActivity this launch is a user switch, and this screen finishes right
				// after starting it.
				intent.putExtra(EXTRA_STRING_DATE, EXTRA_DATA_SWITCH_USER);
				startActivity(intent);
				MainOperationActivity.this.finish();
				break;
			}

			default:
				break;
			}
		}		
	};

	public class MyBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only STOVE_STATUS_CHANGED refreshes the view fragment; any other action is logged
			// and ignored.
			if(intent.getAction().equals(Global.STOVE_STATUS_CHANGED)) {
				Log.d(TAG, "wsy action is STOVE_STATUS_CHANGED");
				mMainOperationViewFragment.updateViewsOnStoveStatusChanged();
			}
			else {
				Log.d(TAG, "wsy action is NOT STOVE_STATUS_CHANGED");
			}
		}		
	}
	/**
	 * Replies to the logout requests sent with this activity as callback are discarded here.
	 */
	@Override
	public void httpOpResultFeedBack(int result, String responseString) {
	}
}
