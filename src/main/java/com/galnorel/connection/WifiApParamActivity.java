/*
 * Lets the user enter a new Wi-Fi hotspot SSID and password for the currently selected appliance
 * and submit them to the server. Pressing send disables the button, shows a progress dialog,
 * builds an info-element request for the HTTP thread pool and starts a ten-second timer. The HTTP
 * callback and the timer task both post to one Handler created on the UI thread, so the response
 * and the timeout are handled there. The bRespFromServer and bTimeout flags decide which of the
 * two shows an alert. The appliance record is reloaded from the database on every resume and must
 * exist for any request to be built.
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
import android.widget.Toast;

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

public class WifiApParamActivity extends BaseActivity implements View.OnClickListener,
IHttpOpResult{
	private static final String TAG = "WifiApSettingActivity";

	/**
	 * Static, so it is shared by all instances; each onCreate replaces it with a dialog bound to
	 * the newest activity.
	 */
	private static ProgressDialog progressDialog = null;
	private Timer mTimer = null;
	private TimeoutTask mTimeoutTask = null;
	
	/**
	 * Set true only after a 200 response has been processed, which tells the timeout branch to
	 * stay silent; both flags are reset on every send.
	 */
	private boolean bRespFromServer = false;
	/**
	 * Set when the timeout message is handled, which suppresses the success or failure alert of a
	 * response that arrives later.
	 */
	private boolean bTimeout = false;
	   
	EditText mEdtWifiApSsid;
	EditText mEdtWifiApPassword;
	CheckBox mChckBoxShowPassword;
	RelativeLayout mWifiApParam;
	Button mBtnCancel;
	/**
	 * Static so that enableSendButton can reach it without an instance; it refers to the button of
	 * the most recently created activity.
	 */
	static Button mBtnSend;
	Context mContext;
	String userName = "";

	Appliance mApplianceInfo = null;
	
	private CustDBOperator cdo = null;
	
	private boolean mEnable = false;
	private final String MSG_EXTRA_WIFI_ENABLE = "wifi_enable";
	
	Handler mHandler;
	private final int MSG_RESPONSE_MESSAGE_FROM_SERVER = 2;
	private final int MSG_RESPONSE_TIMEOUT = 3;
	/**
	 * 10 * 1000 = 10000 ms, the delay passed to Timer.schedule.
	 */
	private final int RESPONSE_TIMEOUT_MS = 10 * 1000;
	
	LogManager logManager;
	// Indicate StoveApplication is the class for application's global data
	StoveApplication mStoveApplication;

	private void initViews() {
		mWifiApParam = (RelativeLayout) findViewById(R.id.wifi_ap_parameter);
		mEdtWifiApSsid = (EditText) findViewById(R.id.wifi_ap_ssid);
		mEdtWifiApSsid.addTextChangedListener(new MyTextWatcher(this, mEdtWifiApSsid, MyTextWatcher.TYPE_WIFI_AP_SSID));
		mEdtWifiApPassword = (EditText) findViewById(R.id.wifi_ap_password);
		mEdtWifiApPassword.addTextChangedListener(new MyTextWatcher(this, mEdtWifiApPassword, MyTextWatcher.TYPE_WIFI_AP_PASSWORD) );
		mChckBoxShowPassword = (CheckBox) findViewById(R.id.pw_show_chbx);
		// The checkbox and both buttons share onClick, which dispatches on the view id.
		mChckBoxShowPassword.setOnClickListener(this);
		mBtnCancel = (Button) findViewById(R.id.btn_cancel);
		mBtnCancel.setOnClickListener(this);
		mBtnSend = (Button) findViewById(R.id.btn_send);
		mBtnSend.setOnClickListener(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wifi_ap_param_setup);

		initViews();

		mContext = this;
		cdo = new CustDBOperator(mContext);
		logManager = new LogManager(mContext, getResources().getString(R.string.app_name)); 
		progressDialog = new ProgressDialog(mContext);
		// The hotspot state is read here only to be logged.
		mWifiAp = new WifiAp(mContext);
		if (mWifiAp != null) {
			boolean isApOpen = mWifiAp.isWifiApEnabled();
			Log.d(TAG, "wf+++ onCreate: isApOpen = " + isApOpen);
		}
		mStoveApplication = (StoveApplication) getApplication();
		userName = mStoveApplication.getUserName();
		
		// Built on the UI thread in onCreate, so messages posted from the HTTP thread or the Timer
		// thread are handled on the main thread.
		mHandler = new Handler(){ 
			@Override 
			public void handleMessage(Message msg) { 
				super.handleMessage(msg); 	
				switch(msg.what) {
				case MSG_RESPONSE_MESSAGE_FROM_SERVER:
				{
					Bundle bundle = msg.getData();
					int respCode = bundle.getInt(Global.KEY_STATUS_CODE);
					String respMsg = bundle.getString(Global.KEY_MSG_BODY);
					processWifiAPSsidPaswdResp(respCode, respMsg);
				}
				break;
				
				case MSG_RESPONSE_TIMEOUT:
				{
					// If a response was already handled, this has no visible effect, because the
					// next send resets it.
					bTimeout = true;
					
					// A non-200 response does not set bRespFromServer, so after its toast the
					// dialog stays up. For example, a failure at 3 s shows the toast, and at 10 s
					// this branch dismisses the dialog and shows the timeout alert.
					if (bRespFromServer == false) {
						dismissProgressDialog();
						AlertDialogToast.showAlertDialog(mContext,
								"服务器响应超时，请稍后重试!");
					}
				}
				break;
				
				default:
					break;
				}
			} 
		};
	}

	// onResume is called when this Activity is started, and every time user
	// enter this activity from history stack
	@Override
	protected void onResume() {
		super.onResume();
		
		Log.d(TAG, "wf+++ onResume-1, isChecked = " + mChckBoxShowPassword.isChecked());
		if (mEdtWifiApPassword != null && mChckBoxShowPassword != null) {
			Log.d(TAG, "wf+++ onResume-1, isChecked = " + mChckBoxShowPassword.isChecked());
			// Keeps the password masking in step with the checkbox, whose checked state may have
			// been restored while the field's input type was not.
			mEdtWifiApPassword.setInputType(InputType.TYPE_CLASS_TEXT
					| (mChckBoxShowPassword.isChecked() ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
							: InputType.TYPE_TEXT_VARIATION_PASSWORD));
		}

		init();
	}
	
	void init() {
		
		// Read mApplianceInfo from database
		String mApplianceName = mStoveApplication.getCurrentStoveName();
		
		Log.d(TAG, "wf+++ init-0, mApplianceName = " + mApplianceName);
		// With no current stove name, mApplianceInfo keeps its earlier value (null on first
		// entry), and sendApParam2Server then builds no request.
		if (mApplianceName != null && mApplianceName.length() > 0)
			mApplianceInfo = cdo.getApplianceInfoByName2(mApplianceName, mStoveApplication.getUserName());
	}
	
	/**
	 * Runs after onStart and before onResume when saved state exists, and repeats the same masking
	 * sync.
	 */
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		Log.d(TAG, "wf+++ onRestoreInstanceState-0: entry.");
		if (mEdtWifiApPassword != null && mChckBoxShowPassword != null) {
			Log.d(TAG, "wf+++ onRestoreInstanceState-1, isChecked = " + mChckBoxShowPassword.isChecked());
			mEdtWifiApPassword.setInputType(InputType.TYPE_CLASS_TEXT
					| (mChckBoxShowPassword.isChecked() ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
							: InputType.TYPE_TEXT_VARIATION_PASSWORD));
		}
	}

	@Override
	protected void onDestroy() {
		// The pending timeout and queued messages must not reach the screen once it is gone.
		cancelTimeoutTimer();
		// A null token removes every pending message, including a queued timeout or server
		// response.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		Log.d(TAG, "wf+++ onClick:" + v.getId());
		switch (v.getId()) {
		case R.id.pw_show_chbx: {
				Log.d(TAG, "wf+++ onClick: pw_show_chbx.");
				// setInputType can move the cursor, so the end of the selection is saved and put
				// back. A value of -1 means there was no selection.
				int pos = mEdtWifiApPassword.getSelectionEnd();

				// Uses the clicked checkbox's new state: checked shows the text, unchecked masks
				// it.
				mEdtWifiApPassword.setInputType(InputType.TYPE_CLASS_TEXT
						| (((CheckBox) v).isChecked() ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
								: InputType.TYPE_TEXT_VARIATION_PASSWORD));
				if (pos >= 0)
					mEdtWifiApPassword.setSelection(pos);
			}
			break;

		case R.id.btn_cancel:
		{
			Log.d(TAG, "wf+++ onClick: btn_cancel.");
			finish();
		}	
			break;
			
		case R.id.btn_send: {
				Log.d(TAG, "wf+++ onClick: btn_send.");

				String ssid = mEdtWifiApSsid.getEditableText().toString();
				String password = mEdtWifiApPassword.getEditableText().toString();
				
				Log.d(TAG, "wsy ssid = " + ssid);
				Log.d(TAG, "wsy mStrPassword length = " + password.length());
				
				// Stays disabled until dismissProgressDialog runs or enableSendButton is called.
				mBtnSend.setEnabled(false);

				progressDialog.setTitle("修改热点参数");
				progressDialog.setMessage("正在向服务器申请修改热点参数，请稍等...");
				progressDialog.show();
				
				bRespFromServer = false;
				bTimeout = false;
				
				// If the SSID or password is empty, or no appliance is loaded, nothing is sent.
				// The timer still starts, so after 10 s the timeout alert appears and the button
				// is re-enabled.
				sendApParam2Server(ssid, password);
				
				//启动超时计时器
				sheduleTimeoutTimer();
				Log.d(TAG, "wsy send wifi ssid and password finished.");
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * Cancels any earlier timer first so only one timeout is pending. A fresh Timer is created
	 * each time because a cancelled java.util.Timer cannot schedule again.
	 */
	private void sheduleTimeoutTimer() {
		Log.d(TAG,"wsy sheduleTimeoutTimer begin");
		
		cancelTimeoutTimer();
		
		mTimeoutTask = new TimeoutTask();
		mTimer = new Timer();
		mTimer.schedule(mTimeoutTask, RESPONSE_TIMEOUT_MS);
		
		Log.d(TAG,"wsy sheduleTimeoutTimer end");
	}
	
	private void cancelTimeoutTimer() {
		// Called before each new schedule, when the dialog is dismissed and on destroy.
		TimerTaskUtil.safeRemove(mTimeoutTask);
		TimerTaskUtil.safeRemove(mTimer);
	}
	
	/**
	 * Dismissing also ends the wait: it stops the timer and re-enables send.
	 */
	private void dismissProgressDialog() {
		if(progressDialog!=null) {
			progressDialog.dismiss();
			
			cancelTimeoutTimer();
			
			mBtnSend.setEnabled(true);
		}
	}
	
	private void sendApParam2Server(String ssid, String password) {
		
		String ssidUtf8 = "";
		String passwordUtf8 = "";
		if (TextUtils.isEmpty(ssid)) {
			Log.d(TAG, "wsy sendApParam2Server ssid is empty");
			return;
		}
		
		if (TextUtils.isEmpty(password)) {
			Log.d(TAG, "wsy sendApParam2Server password is empty");
			return;
		}
		
		try {
			// If the conversion throws, the field stays an empty string and is still added to the
			// request.
			ssidUtf8 = CommStringUtils.strToUtf8(ssid);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			Log.d(TAG, "wsy ssidUtf8 strToUtf8 exception");
		}
		
		try {
			passwordUtf8 = CommStringUtils.strToUtf8(password);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			Log.d(TAG, "wsy passwordUtf8 strToUtf8 exception");
		}
		
		
		// Identity elements come first: user access id, app access type and the phone IMEI. Device
		// and hotspot elements follow only when the appliance is known.
		InfoElementBuilder ie = new InfoElementBuilder(MessageStream.MSG_CODE_CONTROL_DEV);
        ie.addElement(IEParseBase.MSG_TAG_ACCESS_ID, userName);
        Log.d(TAG, "wf+++ sendCommOperationToServer-1, this.userName = " + userName);
        ie.addElement(IEParseBase.MSG_TAG_ACCESS_TYPE, IEParseBase.IE_VALUE_ACCESS_TYPE_APP);
        String imei = mStoveApplication.getTelephoneInfo().getImei();
        ie.addElement(IEParseBase.MSG_TAG_MOBILE_STATION_ID, imei);

        if (mApplianceInfo != null) {
			// Concatenating with "" turns the appliance id into its string form.
			String strApplianceId = "" + mApplianceInfo.getApplianceId();
			ie.addElement(IEParseBase.MSG_TAG_DEVICE_NO, strApplianceId );
			Log.d(TAG, "wf+++ sendCommOperationToServer-2, strApplianceId = " + strApplianceId);
			ie.addElement(IEParseBase.MSG_TAG_DEVICE_ID, mApplianceInfo.getESerials() );
        
			ie.addElement(IEParseBase.MSG_TAG_WIFI_AP_SSID, ssidUtf8);
			ie.addElement(IEParseBase.MSG_TAG_WIFI_AP_PASSWORD, passwordUtf8);
		
			String sendMsg = ie.getStringElement();
			Log.d(TAG, "wf+++ sendApParam2Server-0 reqBody built");
		
			// Passes this activity as the IHttpOpResult that receives the result through
			// httpOpResultFeedBack.
			HttpThreadPoolUtils.executeSendMessage(sendMsg, this);
		}
	}
	
	WifiAp mWifiAp;
	
	// methods in IHttpOpResult
	@Override
	public void httpOpResultFeedBack(int retCode, String result) {
		Log.d(TAG, "wsy httpOpResultFeedBack result = " + result);
		// A null result posts nothing, so the timeout is then what ends the wait.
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
	
	/**
	 * Acts on the static button, meaning the one from the latest created instance.
	 */
	public static void enableSendButton() {
		mBtnSend.setEnabled(true);
	}
	
	private void processWifiAPSsidPaswdResp(int respCode, String respMsg) {
		Log.d(TAG,"wsy,proccessWifiAPSsidPaswdResp, respCode =  " + respCode + ", respMsg = " + respMsg );
		// On a non-200 code only a toast is shown; the dialog stays open and the timer keeps
		// running.
		if(respCode!=HttpURLConnection.HTTP_OK) {
			Toast.makeText(mContext, "发送命令失败，请数据连接后重新发送", 
					Toast.LENGTH_SHORT).show();
		}else {
			// The response envelope is parsed and its body is handed to WifiApSettingAckProc,
			// which reports success through isSuccess.
			MessageStream ms = new MessageStream(respMsg);
			String msgBody = ms.getMessageBody();
			
			WifiApSettingAckProc wifiApAck = new WifiApSettingAckProc(this, msgBody);
			wifiApAck.wifiApOperAckProc();
			
			dismissProgressDialog();
			
			// If the timeout already fired and showed its alert, or the screen is closing, the
			// result alert is skipped; the dialog is still dismissed and the timer cancelled.
			if(bTimeout==false && !isFinishing()) {
				// Show operation result.
				if(wifiApAck.isSuccess())
					AlertDialogToast.showAlertDialog(mContext, "修改 Wifi热点参数成功!");
				else
					AlertDialogToast.showAlertDialog(mContext, "修改 Wifi热点参数失败!");
			}
			
			// Set last, so a timeout message still queued behind this response sees it and shows
			// no alert.
			bRespFromServer = true;
		}
	}
	
	/**
	 * Runs on the Timer's own thread and only posts MSG_RESPONSE_TIMEOUT, leaving all UI work to
	 * the Handler.
	 */
	class TimeoutTask extends TimerTask {

		@Override
		public void run() {
			/* 此方法不会再UI线程里执行 */
			Log.d(TAG, "TimeoutTask entry.");

			Message msg = mHandler.obtainMessage(MSG_RESPONSE_TIMEOUT);
			msg.sendToTarget();
		}
	}
	
}
