/*
 * Lets the user turn the phone's Wi-Fi hotspot on or off and send a new hotspot SSID and password
 * to the server for the current appliance. The toggle drives WifiAp directly, saving the Wi-Fi
 * state before enabling and restoring it after disabling. Sending shows a progress dialog, builds
 * an info-element request and starts a ten-second timer. The HTTP callback and the timer both post
 * to mHandler, where bRespFromServer and bTimeout decide whether the result alert or the timeout
 * alert is shown. Appliance details are reloaded from the database on each resume.
 */
package com.galnorel.connection;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.fenvoro.android.commonlib.AlertDialogToast;
import com.fenvoro.android.commonlib.CommStringUtils;
import com.fenvoro.android.commonlib.HttpThreadPoolUtils;
import com.fenvoro.android.commonlib.IHttpOpResult;
import com.fenvoro.android.commonlib.LogManager;
import com.fenvoro.android.commonlib.TimerTaskUtil;
import com.galnorel.R;
import com.galnorel.activity.BaseActivity;
import com.galnorel.activity.StoveApplication;
import com.galnorel.database.Appliance;
import com.galnorel.database.CustDBOperator;
import com.galnorel.global.Global;
import com.galnorel.global.MessageStream;
import com.galnorel.global.MyTextWatcher;
import com.galnorel.infoelement.IEParseBase;
import com.galnorel.infoelement.InfoElementBuilder;
import com.galnorel.serverack.WifiApSettingAckProc;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.Timer;
import java.util.TimerTask;

public class WifiApSettingActivity extends BaseActivity implements
		View.OnClickListener, IHttpOpResult {

	private static final String TAG = "WifiApSettingActivity";
	ToggleButton mTglWifiApSwitch;
	RelativeLayout mWifiApParam;
	EditText mEdtWifiApSsid;
	
	EditText mEdtWifiApPassword;
	CheckBox mChckBoxShowPassword;
	Button mBtnCancel;
	/**
	 * Static, so enableSendButton reaches the button of whichever instance last ran initViews.
	 */
	static Button mBtnSend;
	TextView mTvInitTip;

	WifiAp mWifiAp;
	Context mContext;

	private static boolean bWifiEnabled = false;      // Wi-Fi state saved before the hotspot is turned on, kept for a later screen
	/**
	 * Static and replaced in each onCreate; dismissProgressDialog acts on whichever dialog was
	 * created last.
	 */
	private static ProgressDialog progressDialog = null;

	LogManager logManager;
	StoveApplication mStoveApplication;
	private Timer mTimer = null;
	private TimeoutTask mTimeoutTask = null;
	
	private boolean bRespFromServer = false;        // whether the server has answered
	/**
	 * Set when the timeout message is handled and cleared with bRespFromServer before each send; a
	 * server answer that arrives after it is set skips its result alert.
	 */
	private boolean bTimeout = false;
	String userName = "";
	Appliance mApplianceInfo = null;

	private boolean mEnable = false;
	private final String MSG_EXTRA_WIFI_ENABLE = "wifi_enable";

	private final int MSG_RESPONSE_MESSAGE_FROM_SERVER = 2;
	private final int MSG_RESPONSE_TIMEOUT = 3;

	private final int RESPONSE_TIMEOUT_MS = 10*1000;

	private CustDBOperator cdo = null;

	/**
	 * Each text watcher gets its own type constant, one for the SSID field and one for the
	 * password field.
	 */
	private void initViews() {
		mTvInitTip = (TextView) findViewById(R.id.tv_wifi_init_tip);
		mWifiApParam = (RelativeLayout)findViewById(R.id.wifi_ap_parameter);

		mTglWifiApSwitch = (ToggleButton) findViewById(R.id.tglbtn_wifi_ap_switch);
		mTglWifiApSwitch.setOnClickListener(this);
		mEdtWifiApSsid = (EditText) findViewById(R.id.wifi_ap_ssid);
		mEdtWifiApSsid.addTextChangedListener(new MyTextWatcher(this, mEdtWifiApSsid, MyTextWatcher.TYPE_WIFI_AP_SSID));

		mEdtWifiApPassword = (EditText) findViewById(R.id.wifi_ap_password);
		mEdtWifiApPassword.addTextChangedListener(new MyTextWatcher(this, mEdtWifiApPassword, MyTextWatcher.TYPE_WIFI_AP_PASSWORD));

		mChckBoxShowPassword = (CheckBox) findViewById(R.id.pw_show_chbx);
		mChckBoxShowPassword.setOnClickListener(this);
		
		mBtnCancel = (Button) findViewById(R.id.btn_cancel);
		mBtnCancel.setOnClickListener(this);
		mBtnSend = (Button) findViewById(R.id.btn_send);
		mBtnSend.setOnClickListener(this);


	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wifi_ap_setup);
		initViews();

		mContext = this;
		logManager = new LogManager(mContext, getResources().getString(
				R.string.app_name));

		// Created once per screen and reused for every send.
		progressDialog = new ProgressDialog(mContext);
		cdo =  new CustDBOperator(mContext);
		mWifiAp = new WifiAp(mContext);
		if (mWifiAp != null){
			boolean isApOpen = mWifiAp.isWifiApEnabled();
			Log.d(TAG, "wf+++ onCreate: " + "isApOpen = " + isApOpen);
			boolean isChecked = mTglWifiApSwitch.isChecked();
			Log.d(TAG, "wf+++ onCreate: " + "isChecked = " + isChecked);
			// The toggle starts from the hotspot's actual state rather than the layout default,
			// and the parameter panel follows it.
			mTglWifiApSwitch.setChecked(isApOpen);
			switchUserInterface(mTglWifiApSwitch.isChecked());
		}

		mStoveApplication = (StoveApplication) getApplication();
		userName = mStoveApplication.getUserName();

	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d(TAG, "wf+++ onResume-1, " + "isChecked = " + mChckBoxShowPassword.isChecked());
		
		// keep the password visibility in line with the check box
		if (mEdtWifiApPassword != null && mChckBoxShowPassword != null){
			Log.d(TAG, "wf+++ onResume-1, " + "isChecked = " + mChckBoxShowPassword.isChecked());
			mEdtWifiApPassword.setInputType(InputType.TYPE_CLASS_TEXT | (mChckBoxShowPassword.isChecked() ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : InputType.TYPE_TEXT_VARIATION_PASSWORD));
		}
		// init needs mStoveApplication and cdo, both set in onCreate before the first onResume.
		init();
		switchUserInterface(mTglWifiApSwitch.isChecked());
	}

	/**
	 * Reloads the appliance record for the application's current stove name and user. With a null
	 * or empty name the previous mApplianceInfo, possibly null, is kept, and a null record makes
	 * sendApParam2Server send nothing.
	 */
	void init() {
		String mApplianceName = mStoveApplication.getCurrentStoveName();
		Log.d(TAG, "wf+++ init-0, " + "mApplianceName = " + mApplianceName);
		if ((mApplianceName != null) && (mApplianceName.length() > 0)) {
			mApplianceInfo = cdo.getApplianceInfoByName2(mApplianceName, mStoveApplication.getUserName());
		}
	}
	
	/**
	 * INVISIBLE rather than GONE keeps both views' layout space, so the screen does not shift when
	 * toggled.
	 */
	private void switchUserInterface(boolean bWifiOn){
		if (bWifiOn){
			mTvInitTip.setVisibility(View.INVISIBLE);
			mWifiApParam.setVisibility(View.VISIBLE);			
		}else{
			mTvInitTip.setVisibility(View.VISIBLE);
			mWifiApParam.setVisibility(View.INVISIBLE);		
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		Log.d(TAG, "wf+++ onRestoreInstanceState-0: entry.");
		
		// keep the password visibility in line with the check box
		if (mEdtWifiApPassword != null && mChckBoxShowPassword != null){
			Log.d(TAG, "wf+++ onRestoreInstanceState-1, " + "isChecked = " + mChckBoxShowPassword.isChecked());
			mEdtWifiApPassword.setInputType(InputType.TYPE_CLASS_TEXT | (mChckBoxShowPassword.isChecked() ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : InputType.TYPE_TEXT_VARIATION_PASSWORD));
		}
	}

	@Override
	protected void onDestroy() {
		// The pending timeout and queued messages must not reach the screen once it is gone.
		cancelTimeoutTimer();
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * Writes the static bWifiEnabled; when mWifiAp is null it only logs and leaves the flag
	 * unchanged.
	 */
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
		case R.id.pw_show_chbx:
			Log.d(TAG, "wf+++ onClick: " + "pw_show_chbx.");
			// getSelectionEnd is -1 when there is no cursor, hence the check below; the position
			// is put back after setInputType replaces the input type.
			int pos = mEdtWifiApPassword.getSelectionEnd();
			mEdtWifiApPassword.setInputType(InputType.TYPE_CLASS_TEXT | (((CheckBox) v).isChecked() ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : InputType.TYPE_TEXT_VARIATION_PASSWORD));
			if (pos >= 0) {
				mEdtWifiApPassword.setSelection(pos);
			}
			break;
		case R.id.btn_cancel:
			Log.d(TAG, "wf+++ onClick: " + "btn_cancel.");
			WifiApSettingActivity.this.finish();
			break;
		case R.id.btn_send:
			Log.d(TAG, "wf+++ onClick: " + "btn_send.");
			String ssid = mEdtWifiApSsid.getEditableText().toString();
			String password = mEdtWifiApPassword.getEditableText().toString();
			Log.d(TAG, "wsy ssid = " + ssid);
			Log.d(TAG, "wsy mStrPassword length = " + password.length());

			// The button stays disabled until dismissProgressDialog or enableSendButton runs, so a
			// second send cannot start while one is pending.
			mBtnSend.setEnabled(false);
			progressDialog.setTitle("\u4fee\u6539\u70ed\u70b9\u53c2\u6570");
			progressDialog.setMessage("\u6b63\u5728\u5411\u670d\u52a1\u5668\u7533\u8bf7\u4fee\u6539\u70ed\u70b9\u53c2\u6570\uff0c\u8bf7\u7a0d\u7b49...");
			progressDialog.show();

			// Both flags are cleared for each send, since the handler reads them to choose between
			// the timeout alert and the result alert.
			bRespFromServer = false;
			bTimeout = false;
			// If the SSID or password is empty, or no appliance is loaded, nothing is sent, and
			// only the timer started next ends the wait, with the timeout alert.
			sendApParam2Server(ssid, password);
			sheduleTimeoutTimer();
			Log.d(TAG, "wsy send wifi ssid and password finished.");
			break;
		case R.id.tglbtn_wifi_ap_switch:
			boolean enable = mTglWifiApSwitch.isChecked();
			switchUserInterface(mTglWifiApSwitch.isChecked());
			mEnable = enable;
			
			if(enable){
				// Saved before the hotspot call so restoreWifiStatus can put back the earlier
				// Wi-Fi state after the hotspot is turned off; on the off path the restore comes
				// after the call.
				saveWifiStatus();
			}

			Log.d(TAG, "wf+++ onClick: tglbtn_wifi_ap_switch, " + "mEnable = " + mEnable);
			// A fixed SSID and password are set on every toggle, both on and off, before the
			// enable call.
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

	/**
	 * Cancels any pending timer first, so at most one TimeoutTask per screen is scheduled; it
	 * fires once, RESPONSE_TIMEOUT_MS after the send.
	 */
	private void sheduleTimeoutTimer() {
		Log.d(TAG, "wsy sheduleTimeoutTimer begin");
		cancelTimeoutTimer();

		mTimeoutTask = new TimeoutTask();
		mTimer = new Timer();
		mTimer.schedule(mTimeoutTask, RESPONSE_TIMEOUT_MS);
		Log.d(TAG, "wsy sheduleTimeoutTimer end");
	}

	private void cancelTimeoutTimer() {
		TimerTaskUtil.safeRemove(mTimeoutTask);
		TimerTaskUtil.safeRemove(mTimer);	
	}
	
	/**
	 * Besides closing the dialog it stops the timeout timer and re-enables the send button;
	 * public, so code outside this class can end the wait too.
	 */
	public void dismissProgressDialog(){
		if(progressDialog != null) {
			progressDialog.dismiss();
			cancelTimeoutTimer();
			mBtnSend.setEnabled(true);
		}
	}

	private void sendApParam2Server(String ssid, String password){
		if(TextUtils.isEmpty(ssid)){
			Log.d(TAG, "wsy sendApParam2Server ssid is empty");
			return;
		}
		if(TextUtils.isEmpty(password)){
			Log.d(TAG, "wsy sendApParam2Server password is empty");
			return;
		}

		// If conversion throws, the field is sent with an empty value rather than aborting the
		// request.
		String ssidUtf8 = "";
		try {
			ssidUtf8 = CommStringUtils.strToUtf8(ssid);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			Log.d(TAG, "wsy ssidUtf8 strToUtf8 exception");
		}

		String passwordUtf8 = "";
		try {
			passwordUtf8 = CommStringUtils.strToUtf8(password);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			Log.d(TAG, "wsy passwordUtf8 strToUtf8 exception");
		}

		// The request carries the user name, access type and IMEI, then, when an appliance is
		// loaded, the device number, serial, SSID and password.
		InfoElementBuilder ie = new InfoElementBuilder(MessageStream.MSG_CODE_CONTROL_DEV);

		ie.addElement(IEParseBase.MSG_TAG_ACCESS_ID, userName);
		Log.d(TAG, "wf+++ sendCommOperationToServer-1, this.userName = " + userName);
		ie.addElement(IEParseBase.MSG_TAG_ACCESS_TYPE, IEParseBase.IE_VALUE_ACCESS_TYPE_APP);
		String imei = mStoveApplication.getTelephoneInfo().getImei();
		ie.addElement(IEParseBase.MSG_TAG_MOBILE_STATION_ID, imei);

		if(mApplianceInfo != null){
			String strApplianceId = "" + mApplianceInfo.getApplianceId();
			ie.addElement(IEParseBase.MSG_TAG_DEVICE_NO, strApplianceId);
			Log.d(TAG, "wf+++ sendCommOperationToServer-2, " + "strApplianceId = " + strApplianceId);
			ie.addElement(IEParseBase.MSG_TAG_DEVICE_ID, mApplianceInfo.getESerials());
			ie.addElement(IEParseBase.MSG_TAG_WIFI_AP_SSID, ssidUtf8);        
			ie.addElement(IEParseBase.MSG_TAG_WIFI_AP_PASSWORD, passwordUtf8);

			String sendMsg = ie.getStringElement();
			Log.d(TAG, "wf+++ sendApParam2Server-0 " + "reqBody length = " + sendMsg.length());

			// The result comes back through httpOpResultFeedBack, with this activity as the
			// callback.
			HttpThreadPoolUtils.executeSendMessage(sendMsg, this);
		}

	}
	/**
	 * Packs the status code and body into a Bundle and posts them to mHandler, so processing runs
	 * on the handler's thread. A null result posts nothing, leaving the timeout to end the wait.
	 */
	@Override
	public void httpOpResultFeedBack(int retCode, String result) {
		Log.d(TAG, "wsy httpOpResultFeedBack result = " + result);
		if (result != null) {
			Bundle bundle = new Bundle();
			bundle.putInt(Global.KEY_STATUS_CODE, retCode);
			bundle.putString(Global.KEY_MSG_BODY, result);

			Message msg = mHandler.obtainMessage();
			msg.what = MSG_RESPONSE_MESSAGE_FROM_SERVER;
			msg.setData(bundle);
			mHandler.sendMessage(msg);
		}
	}

	public static void enableSendButton(){
		mBtnSend.setEnabled(true);
	}
	
	/**
	 * Built during activity construction on the main thread, so the HTTP result and TimeoutTask's
	 * message are both handled there, one at a time.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_RESPONSE_MESSAGE_FROM_SERVER:
				Bundle bundle = msg.getData();
				int respCode = bundle.getInt(Global.KEY_STATUS_CODE);

				String respMsg = bundle.getString(Global.KEY_MSG_BODY);
				processWifiAPSsidPaswdResp(respCode, respMsg);
				break;
			case MSG_RESPONSE_TIMEOUT:
				// Example: answer at 12 s; the timeout at 10 s sets this flag and shows its alert,
				// then the late answer is still processed but shows no result alert.
				bTimeout = true;

				if (!bRespFromServer){		// no answer from the server in time: show the timeout alert
					dismissProgressDialog();
					AlertDialogToast.showAlertDialog(mContext, "\u670d\u52a1\u5668\u54cd\u5e94\u8d85\u65f6\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5!");
				}
				break;				
			}
		}
	};

	/**
	 * On a non-200 status only a toast is shown; the dialog stays up and bRespFromServer stays
	 * false, so the timer later closes it with the timeout alert.
	 */
	private void processWifiAPSsidPaswdResp(int respCode, String respMsg){
		Log.d(TAG, "wsy,proccessWifiAPSsidPaswdResp, respCode =  " + respCode + ", respMsg = " + respMsg);
		if(respCode != HttpURLConnection.HTTP_OK){
			Toast.makeText(mContext, "\u53d1\u9001\u547d\u4ee4\u5931\u8d25\uff0c\u8bf7\u6570\u636e\u8fde\u63a5\u540e\u91cd\u65b0\u53d1\u9001", Toast.LENGTH_SHORT).show();
		} else{
			MessageStream ms = new MessageStream(respMsg);
			String msgBody = ms.getMessageBody();
			WifiApSettingAckProc wifiApAck = new WifiApSettingAckProc(WifiApSettingActivity.this, msgBody);
			wifiApAck.wifiApOperAckProc();
			// Dismissing also cancels the timer; if its message was already queued,
			// bRespFromServer set below makes the timeout case show nothing.
			dismissProgressDialog();

			// Once the timeout alert has been shown, or the screen is closing, the result alert is
			// skipped, though the ack is still processed.
			if(!bTimeout && !isFinishing()){
				if(wifiApAck.isSuccess()){
					AlertDialogToast.showAlertDialog(mContext, "\u4fee\u6539 Wifi\u70ed\u70b9\u53c2\u6570\u6210\u529f!");
				} else{
					AlertDialogToast.showAlertDialog(mContext, "\u4fee\u6539 Wifi\u70ed\u70b9\u53c2\u6570\u5931\u8d25!");
				}
			}

			bRespFromServer = true;
		}
	}

	/**
	 * Runs on the Timer's own thread, so it only posts MSG_RESPONSE_TIMEOUT to mHandler instead of
	 * touching views.
	 */
	class TimeoutTask extends TimerTask {
		@Override
		public void run() {
			Log.d(TAG, "TimeoutTask entry.");
			Message msg = mHandler.obtainMessage(MSG_RESPONSE_TIMEOUT);
			msg.sendToTarget();
		}
	}
}
