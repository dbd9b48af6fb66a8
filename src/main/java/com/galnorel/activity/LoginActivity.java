/*
 * Runs the login screen: it collects credentials, sends a login request to the server, and on a
 * successful acknowledgement syncs the account, house, room, appliance and stove records into the
 * local database before opening the main screen. Server replies arrive through
 * httpOpResultFeedBack, which routes them by message code to the Handler, so parsing, database
 * writes and UI changes all run from the Handler's queue. A ten-second timer races each manual
 * login, and the bRespFromServer flag decides whether its expiry shows an alert. When the server
 * reports no house, the screen creates a house and then a room through chained unified-operation
 * requests and acks before starting the main screen.
 */
package com.galnorel.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvoro.android.commonlib.AlertDialogToast;
import com.fenvoro.android.commonlib.CommStringUtils;
import com.fenvoro.android.commonlib.HttpThreadPoolUtils;
import com.fenvoro.android.commonlib.IHttpOpResult;
import com.fenvoro.android.commonlib.LogManager;
import com.fenvoro.android.commonlib.TimerTaskUtil;
import com.galnorel.R;
import com.galnorel.custcontrols.CleaneableEditText;
import com.galnorel.custcontrols.TipDialog;
import com.galnorel.database.Account;
import com.galnorel.database.Appliance;
import com.galnorel.database.CustDBOperator;
import com.galnorel.database.House;
import com.galnorel.database.Room;
import com.galnorel.database.Stove;
import com.galnorel.global.ErrorCode;
import com.galnorel.global.Global;
import com.galnorel.global.MessageStream;
import com.galnorel.infoelement.IEParseBase;
import com.galnorel.infoelement.InfoElementBuilder;
import com.galnorel.serverack.LoginAckMessageProc;
import com.galnorel.serverack.QueryRoomInfoAckMessageProc;
import com.galnorel.serverack.UnifiedOperationAckMessageProc;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class LoginActivity extends Activity implements View.OnClickListener,View.OnTouchListener,IHttpOpResult
{
	/**
	 * Credential inputs. They are refilled from the stored account row and from the application's
	 * remembered password on every resume.
	 */
	private CleaneableEditText edtUserName, edtPassword;
	private Button btnLogin;
	private Button btnRegister;
	/**
	 * Auto-login box, coupled to the remember-password box by the two change listeners at the end
	 * of the class.
	 */
	private CheckBox chb_autoLogin;
	
	private CheckBox chb_rememberPassword;
	
	private TextView btnForgetPassword;
	
	private static final String TAG = "LoginActivity";
	/**
	 * Application object shared by every method for the current user name, password, house name
	 * and room name. It is assigned in onCreate.
	 */
	private static StoveApplication mStoveApplication = null;
	
	private LogManager logManager;
	
	/**
	 * Matched in onActivityResult to recognise a return from the registration screen.
	 */
	private final int REQUEST_CODE_REGISTER = 0;
	private TipDialog tipDialog = null;
	/**
	 * Set to this activity in onCreate and used by the Handler, dialogs and toasts.
	 */
	private static Context mContext = null;
	private ProgressDialog mProgressDialog = null;
	// If no response message received from server within RESPONSE_TIMEOUT_MS,
	// dismiss progress dialog and warn user.
	private final int RESPONSE_TIMEOUT_MS = 10000;
	/**
	 * Replaced on each sheduleTimeoutTimer call and cleared through cancelTimeoutTimer.
	 */
	private Timer mTimer = null;
	private TimeoutTask mTimeoutTask = null;
	
	/**
	 * Set only by a successful login ack and cleared on each login click. A timeout that fires
	 * while this is false shows the timeout alert.
	 */
	private boolean bRespFromServer = false;
	private boolean bTimeout = false;
	
	/**
	 * Database access object created in onCreate. Every handler path uses it, so it must exist
	 * before the first message is delivered.
	 */
	private CustDBOperator cdo = null;
	
	/**
	 * Reused toast instance that is handed back to AlertDialogToast.showToast, so a repeated error
	 * reuses one toast.
	 */
	private Toast mToast = null;
	
	/**
	 * Names of the house and room being created on the server. They are held across the
	 * asynchronous request and ack so the ack handler can record them in application state.
	 */
	private String addingHouseName = "";
	private String addingRoomName = "";
	private String addingStoveName = "";
	
	/**
	 * Handler message codes. Code 5 has no case in handleMessage, so it falls to default.
	 */
	private final int MSG_CHECK_AUTO_LOGIN = 0;
	private final int MSG_LOGIN_ACK = 1;
	private final int MSG_UNIFIED_OPER_ACK = 2;
	private final int MSG_QUERY_ACK = 3;
	private final int MSG_START_MAIN_ACTIVITY = 4;
	private final int MSG_RESPONSE_MESSAGE_FROM_SERVER = 5;
	private final int MSG_RESPONSE_TIMEOUT = 6;
	
	/**
	 * Set in onStart and cleared once the main screen is launched, so each start opens it at most
	 * once.
	 */
	private boolean isNeedStartMainActivity = false;
	
	/**
	 * Set when the activity is opened with the "switch_user" extra and cleared in onResume.
	 */
	private boolean mIsSwtichUser = false;
	
	/**
	 * This handler is built while the activity is constructed, which happens on the main thread,
	 * so its messages run there. Server acks and timer expiry are funnelled here so that UI and
	 * database work stay on that thread.
	 */
	private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	int what = msg.what;
        	Bundle bundle = msg.getData();
        	// Messages with no data, such as the timer or auto-login ones, get an empty bundle
        	// from getData, so the status code reads as 0 and the body as null.
        	int statusCode = bundle.getInt(Global.KEY_STATUS_CODE);
        	String respMsg = bundle.getString(Global.KEY_MSG_BODY);
        	
        	Log.d(TAG,"wf+++ handleMessage-0, what = "+what+",respMsg = "+respMsg);
        	
        	switch(what)
        	{
        	case MSG_CHECK_AUTO_LOGIN:
        		checkAutoLogin();
        		break;
        	case MSG_LOGIN_ACK:
        		processLoginAck(statusCode,respMsg);
        		break;
        	case MSG_UNIFIED_OPER_ACK:
        		processUnifiedOperatonAck(statusCode,respMsg);
        		break;
        	case MSG_QUERY_ACK:
        		processQueryRoomInfoAck(statusCode,respMsg);
        		break;
        	case MSG_START_MAIN_ACTIVITY:
        		Log.d(TAG,"wf+++ startMainActivity-0, isNeedStartMainActivity = "+isNeedStartMainActivity);
        		// Guards against launching the main screen twice when more than one start request
        		// is queued.
        		if(isNeedStartMainActivity)
        		{
        			Intent mainIntent = new Intent(LoginActivity.this, MainOperationActivity.class);
            		startActivity(mainIntent);
            		isNeedStartMainActivity = false;
        		}
        		break;
    		case MSG_RESPONSE_TIMEOUT:
    			// The alert appears only if no successful login ack has already set
    			// bRespFromServer. A late ack after the alert is still processed normally.
    			bTimeout = true;
    			if (!bRespFromServer){
    				dismissProgressDialog();
    				AlertDialogToast.showAlertDialog(mContext,
    						"登录超时，请稍后重试!");
    			}
    			break;
    		default:
        			break;
        	}
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView, or the framework rejects
        // it.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.login_activity_layout);

        // Assigned first because the database operator, progress dialog and log manager below are
        // all built from it.
        mContext = this;
        cdo = new CustDBOperator(mContext);

        mStoveApplication = (StoveApplication)getApplication();
        mProgressDialog = new ProgressDialog(mContext);
        initViews();
        
        logManager = new LogManager(mContext, getResources().getString(R.string.app_name));
        
        Intent intent  = getIntent();
        Bundle bundle = intent.getExtras();
        // Auto-login is scheduled only when there are no extras, or when EXTRA_STRING_DATA is
        // absent. Any non-null value skips it, and only the exact value "switch_user" also sets
        // mIsSwtichUser.
        if(bundle != null)
        {
            String extra_string_data = bundle.getString("EXTRA_STRING_DATA");
            if(extra_string_data != null)
            {
                if(extra_string_data.equals("switch_user"))
                mIsSwtichUser = true;
            }
            else
                sendAutoLoginCheckingMesssage();
        }
        else
            sendAutoLoginCheckingMesssage();     
    }
    @Override
    protected void onStart() {
    	Log.d(TAG,"wf+++ onStart-0, Entry.");
    	super.onStart();
    	
    	// Re-arms the main-screen launch each time the activity becomes visible.
    	isNeedStartMainActivity = true;
    }
    @Override
    protected void onResume() {
    	String rawPassword = "";
    	
    	Log.d(TAG,"wf+++ onResume-0, Entry.");
	    super.onResume();
	    
	    // The fields are filled from the database first. If the application-level remember flag is
	    // on, the password field is then overwritten with the application's stored password.
	    updateViews();
	    mIsSwtichUser = false;
	
		boolean rememberPassword = mStoveApplication.IsRememberPassword();
		if (rememberPassword){
			chb_rememberPassword.setChecked(true);
		    
			try {
				// Passwords are held in the form produced by strToUtf8, so they are decoded before
				// display. A decoding failure shows an empty field.
				rawPassword = CommStringUtils.utf8ToStr(mStoveApplication.getPassword());
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				rawPassword = "";
				Log.d(TAG, "wsy rawPassword utf8ToStr exception");
			}
			
			edtPassword.setText(rawPassword);	
			}
    }
    
	/**
	 * Binds the widgets and registers listeners. The checkboxes get both a click listener, which
	 * falls to onClick's default case, and a change listener that couples the two boxes.
	 */
	void initViews(){
		edtUserName = (CleaneableEditText) findViewById(R.id.edt_username);
		edtPassword = (CleaneableEditText) findViewById(R.id.edt_password);
		
		btnLogin = (Button) findViewById(R.id.btn_login);
		btnLogin.setOnClickListener(this);		
		
		btnRegister = (Button) findViewById(R.id.btn_register);
		btnRegister.setOnClickListener(this);
		
		chb_autoLogin = (CheckBox)findViewById(R.id.chbox_auto_login);
		chb_autoLogin.setOnClickListener(this);
		chb_autoLogin.setOnCheckedChangeListener(autoLoginChangeListener);
		
		chb_rememberPassword = (CheckBox)findViewById(R.id.chbox_remember_password);
		chb_rememberPassword.setOnClickListener(this);
		chb_rememberPassword.setOnCheckedChangeListener(remberPasswordListener);
		
		btnForgetPassword = (TextView)findViewById(R.id.btnForgetPassword);
		btnForgetPassword.setOnClickListener(this);
		
		return;
	}
	/**
	 * Fills the login fields from the stored accounts. With a current user name it reads that
	 * user's row and shows the credentials only if that row has save-password set to 1. With no
	 * current user it scans every row, and each row with save-password 1 overwrites the fields, so
	 * the last such row wins. For example, rows A(1), B(0) and C(1) leave C's credentials showing.
	 */
	void updateViews(){
		String userName = mStoveApplication.getUserName();
		Log.d(TAG,"wf+++ updateViews-0, userName = "+userName);
		
		int accountNum = 0;
		Account accountInfo = null;
		// User names in application state and in the database are in encoded form, which is why
		// the values read here go through utf8ToStr before display.
		if(userName != null)
		{
			String rawUserName = "";
			String password = "";
			Log.d(TAG,"wf+++ checkAutoLogin-0.");
			accountInfo = cdo.getAccount(userName);
			if(accountInfo != null)
			{
				try {
					rawUserName = CommStringUtils.utf8ToStr(accountInfo.getUserName());
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					rawUserName = "";
					Log.d(TAG, "wsy rawUserName utf8ToStr exception");
				}
				
				try {
					password = CommStringUtils.utf8ToStr(accountInfo.getPassword());
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					password = "";
					Log.d(TAG, "wsy password utf8ToStr exception");
				}
				
				int autoLogin = accountInfo.getAutoLogin();
				int savePassword = accountInfo.getSavePassword();
				
				if(savePassword == 1)
				{
					edtUserName.setText(rawUserName);
					edtPassword.setText(password);
				}
				// Stored flags use 1 for on. Any other value leaves the checkbox unchecked.
				chb_autoLogin.setChecked(autoLogin == 1);
				chb_rememberPassword.setChecked(savePassword == 1);
			}   
		}
		else
		{
			List<Account> accountList = cdo.getAccountList();
			if(accountList != null)
				accountNum = accountList.size();
			
			Log.d(TAG,"wf+++ checkAutoLogin-0, accountNum = "+accountNum);
			if(accountNum > 0)
			{
				for(int i = 0; i < accountNum; i++)
				{
					accountInfo = accountList.get(i);
					int savePassword = accountInfo.getSavePassword();
					if(savePassword == 1)
					{
						userName = accountInfo.getUserName();
						String passWord = accountInfo.getPassword();
						Log.d(TAG,"wf+++ checkAutoLogin-1, userName = "+userName);
						
						try {
							edtUserName.setText(CommStringUtils.utf8ToStr(userName));
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
							edtUserName.setText("");
							Log.d(TAG, "wsy edtUserName utf8ToStr exception");
						}
						
						try {
							edtPassword.setText(CommStringUtils.utf8ToStr(passWord));
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
							edtPassword.setText("");
							Log.d(TAG, "wsy edtPassword utf8ToStr exception");
						}
						savePassword = accountInfo.getSavePassword();
						chb_rememberPassword.setChecked(savePassword == 1);
					}
				}
			}
		}
	}
	/**
	 * Posts the check with a 300 ms delay, so it runs from the handler after onCreate has returned
	 * instead of inside it.
	 */
	void sendAutoLoginCheckingMesssage()
	{
		Log.d(TAG,"wf+++ sendAutoLoginCheckingMesssage, Entry.");
		Message msg = handler.obtainMessage();
		msg.what = MSG_CHECK_AUTO_LOGIN;
		handler.sendMessageDelayed(msg, 300);
	}
	/**
	 * Logs in with the first stored account that has auto-login set to 1 and a non-empty stored
	 * password. Later accounts are not tried. This path sends the request directly, without the
	 * progress dialog or timeout timer used by a manual login.
	 */
	private void checkAutoLogin()
	{
		List<Account> accountList = cdo.getAccountList();
		if(accountList != null)
		{
			int accountNum = accountList.size();
			if(accountNum > 0)
			{
				for(int i = 0; i < accountNum; i++)
				{
					Account account = accountList.get(i);
					
					Log.i(TAG, "wsy checkAutoLogin accountinfo = " + account.toString());
					int autoLogin = account.getAutoLogin();
					
					if(autoLogin == 1)
					{
						String userName = account.getUserName();
						String passWord = account.getPassword();
						Log.d(TAG,"wf+++ checkAutoLogin-1, userName = "
								+userName);
						
						if((passWord != null)&&(passWord.length()>0))
						{
							// Puts the stored, still-encoded credentials into application state,
							// because the ack handlers and database lookups compare against that
							// form.
							mStoveApplication.setUserName(userName);
							mStoveApplication.setPassword(passWord);
							updateViews();
							sendLoginRequestToServer(userName,passWord);
							return;
						}
					}
				}
			}
			else
				Log.d(TAG, "wsy checkAutoLogin, accountNum = " + accountNum);
		}
		else
			Log.d(TAG, "wsy checkAutoLogin accountList = null");
	}
	
	/**
	 * Any pending timer is cancelled first, so at most one timeout is pending. A new Timer is
	 * created each time because a cancelled java.util.Timer cannot schedule again.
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
   	 * Closes the dialog, stops the timeout and re-enables the login button together, so a reply or
   	 * an expiry leaves the button usable.
   	 */
   	private void dismissProgressDialog() {
   		if (mProgressDialog!=null) {
    		mProgressDialog.dismiss();  	
    		cancelTimeoutTimer();
    		btnLogin.setEnabled(true);
   		}
   	}

    /**
     * Runs on the Timer's own thread, so it only posts MSG_RESPONSE_TIMEOUT and leaves all UI work
     * to the handler.
     */
    private class TimeoutTask extends TimerTask{
	    @Override
	    public void run() {
	    	Log.d(TAG, "TimeoutTask entry.");
	    	Message msg = handler.obtainMessage(MSG_RESPONSE_TIMEOUT);
	        msg.sendToTarget();
	    }
    }
    
	@Override
	public void onClick(View v) {
		String userName = null;
		
		switch (v.getId()) {
		case R.id.btn_login:
			// The typed name is encoded with strToUtf8 before it is stored and sent. If encoding
			// fails, an empty string is used.
			userName = edtUserName.getText().toString();
			String prefixUserName = "";
			try {
				prefixUserName = CommStringUtils.strToUtf8(userName);
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
				prefixUserName = "";
				Log.d(TAG,"wsy prefixUserName strToUtf8 exception");
			}
			mStoveApplication.setUserName(prefixUserName);
			Log.d(TAG,"wf+++ onClick-1, prefixUserName = "+prefixUserName);
			String s = edtPassword.getText().toString();
			String prefixPassword = "";
			try {
				prefixPassword = CommStringUtils.strToUtf8(s);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				prefixPassword = "";
				Log.d(TAG,"wsy prefixPassword strToUtf8 exception");
			}

			mStoveApplication.setPassword(prefixPassword);
			Log.d(TAG,"wf+++ onClick-2, prefixPassword = ******");
			// Records the remember choice at application level. onResume reads this flag to decide
			// whether to refill the password field.
			mStoveApplication.needRememberPassword(chb_rememberPassword.isChecked());
			
			mProgressDialog.setTitle("登录");
			mProgressDialog.setMessage("正在登录，请稍等...");
			mProgressDialog.show();
			// The button stays disabled until dismissProgressDialog runs, either from the login
			// ack or from the timeout.
			btnLogin.setEnabled(false);
			// The flags are cleared before the request so results from an earlier attempt cannot
			// affect this one. The timer starts right after the request is handed off.
			bRespFromServer = false;
			bTimeout = false;
			sendLoginRequestToServer(prefixUserName,prefixPassword);
			sheduleTimeoutTimer();
			break;
		case R.id.btn_register:
			Log.d(TAG,"wf+++ onClick-0, Entry.");
			Intent intent = new Intent(this,RegisterActivity.class);
			// Started for a result so that onActivityResult can prefill the new credentials.
			startActivityForResult(intent, REQUEST_CODE_REGISTER);
			break;
		case R.id.btnForgetPassword:
			Intent intent2 = new Intent(this,ForgetPasswordActivity.class);
			startActivity(intent2);
			break;
		default:
			break;
		}
		return;
	}
	/**
	 * Builds the login request from the encoded credentials, IMSI and device fields. The device id
	 * (IMEI) is required: if it is null or empty, the method shows a toast, closes the activity
	 * and sends nothing.
	 */
	void sendLoginRequestToServer(String userName,String passWord)
	{
		String imsi = mStoveApplication.getTelephoneInfo().getImsi();
		String imei = mStoveApplication.getTelephoneInfo().getImei();
		InfoElementBuilder ie;
		String reqBody;
		
		ie = new InfoElementBuilder(MessageStream.MSG_CODE_LOGIN);
		
		ie.addElement(IEParseBase.MSG_TAG_ACCESS_ID, userName);
		ie.addElement(IEParseBase.MSG_TAG_ACCESS_PW, passWord);
		ie.addElement(IEParseBase.MSG_TAG_IMSI,imsi);
		ie.addElement(IEParseBase.MSG_TAG_OS_TYPE, "1");
		ie.addElement(49, "1");
		if(imei != null)
		{
			if(imei.length()>0)
			{
				ie.addElement(IEParseBase.MSG_TAG_MOBILE_STATION_ID,imei);
				reqBody = ie.getStringElement();
				
				Log.d(TAG,"wf+++ sendLoginRequestToServer-0");
				try {
					SendMsgToServer(reqBody);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					Log.d(TAG,"wf+++ sendLoginRequestToServer-1 e = "+e.getMessage());
				}
			}
			else
			{
				Toast.makeText(mContext,"该设备没有设备号，不合法，禁止用来登陆！",Toast.LENGTH_SHORT).show();
				finish();
			}
		}
		else
		{
			Toast.makeText(mContext,"该设备没有设备号，不合法，禁止用来登陆！",Toast.LENGTH_SHORT).show();
			finish();
		}
	}
	/**
	 * Hands the body to the HTTP thread pool with this activity as the IHttpOpResult callback. The
	 * reply arrives in httpOpResultFeedBack.
	 */
	void SendMsgToServer(String reqBody) throws UnsupportedEncodingException {
		HttpThreadPoolUtils.executeSendMessage(reqBody, this);
	}
	/**
	 * Wraps the status code and raw response in a bundle so handleMessage can read them back under
	 * the same keys.
	 */
	void sendMessageToHandler(int what, int statusCode, String msgBody)
	{
		Message msg = handler.obtainMessage();
		
		msg.what = what;
		
		Bundle bundle = new Bundle();
		bundle.putInt(Global.KEY_STATUS_CODE, statusCode);
		bundle.putString(Global.KEY_MSG_BODY, msgBody);
		msg.setData(bundle);
		handler.sendMessage(msg);
	}
	/**
	 * Parses a login ack. On success it updates the account rows, deletes all local stove rows,
	 * and syncs houses from the reply. On failure it shows the error text mapped from the server's
	 * error code. Both outcomes dismiss the progress dialog and write a log line.
	 */
	void processLoginAck(int statusCode, String respMsg)
	{
		Log.d(TAG, "wf+++ processLoginAck-0.");
		if (statusCode == HttpURLConnection.HTTP_OK) {
			MessageStream ms = new MessageStream(respMsg);
			String msgBody = ms.getMessageBody();

			LoginAckMessageProc loginAckProc = new LoginAckMessageProc(
					mContext, msgBody);

			// The parser gets the encoded user name that was sent in the request.
			loginAckProc.setUserName(mStoveApplication.getUserName());
			loginAckProc.loginAckParseProc();

			if (loginAckProc.isSuccess()) {
				Log.d(TAG, "wf+++ processLoginAck-1, login success.");
				Account accountInfo = loginAckProc.getAccountInfo();
				// The account row must be written first, because checkLocalHouseInfo looks up the
				// user id by user name.
				checkLocalAccountInfo(accountInfo);
				
				// Stoves are wiped before the house sync so that checkLocalStoveInfo inserts fresh
				// stove rows from the server data.
				clearLocalStoveInfos();
				
				List<House> houseInfoList = loginAckProc.getHouseInfoList();
				// This call may already call startMainActivity or finish. The remaining statements
				// still run afterwards, because finish does not stop the current method.
				checkLocalHouseInfo(houseInfoList);
				mStoveApplication.setLoginSuccess(true);
				dismissProgressDialog();
				
				bRespFromServer = true;
				
				try {
					logManager.printLog(CommStringUtils.utf8ToStr(mStoveApplication.getUserName()), 
							CommStringUtils.utf8ToStr(mStoveApplication.getCurrentStoveName()), "登录", "成功");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			} else {
				int errorCode = loginAckProc.getErrCode();

				Log.d(TAG, "wf+++ processLoginAck-2, Failed to login, errorCode = "+errorCode);
				String errMsg = ErrorCode.getStringLogin(errorCode);

				mToast = AlertDialogToast.showToast(mContext, mToast,
						errMsg);
				
				try {
					logManager.printLog(CommStringUtils.utf8ToStr(mStoveApplication.getUserName()), 
							CommStringUtils.utf8ToStr(mStoveApplication.getCurrentStoveName()), "登录", "失败 errCode = "+errorCode);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			dismissProgressDialog();
		}
		else
		{
			// The toast includes the HTTP status code. For example, a 500 reply shows it in
			// parentheses.
			String tip = "登陆失败，请检查数据连接并重试(" + statusCode + ")!";
			Toast.makeText(mContext, tip, Toast.LENGTH_SHORT).show();

			Log.d(TAG, "wf+++ processUnifiedOperatonAck- exit, msgBody = "
					+ respMsg);
		}
	}
	/**
	 * Copies only the profile fields. User name, password, IMSI and the auto-login, save-password
	 * and use flags are left for the caller to set.
	 */
	void copyAccountInfo(Account srcAccountInfo, Account dstAccountInfo)
	{
		dstAccountInfo.setRealName(srcAccountInfo.getRealName());
		dstAccountInfo.setSex(srcAccountInfo.getSex());
		dstAccountInfo.setAge(srcAccountInfo.getAge());
		dstAccountInfo.setStar(srcAccountInfo.getStar());
		dstAccountInfo.setJob(srcAccountInfo.getJob());
		dstAccountInfo.setCompany(srcAccountInfo.getCompany());
		dstAccountInfo.setContact(srcAccountInfo.getContact());
		dstAccountInfo.setEmial(srcAccountInfo.getEmail());
	}
	/**
	 * Marks the logged-in account as the one in use and saves the checkbox choices. Every stored
	 * row gets use flag 1 if its user name equals the current encoded name and 0 otherwise. The
	 * current account is then inserted or updated.
	 */
	void checkLocalAccountInfo(Account accountInfo)
	{
		String userName = mStoveApplication.getUserName();
		Account accountInfoTemp;
		
		Log.d(TAG,"wf+++ checkLocalAccountInfo-0, userName = "+userName);
		List<Account> accountList = cdo.getAccountList();
		int accountNum = 0;
		if(accountList != null)
			accountNum = accountList.size();
		
		for(int i = 0; i < accountNum; i++)
		{
			accountInfoTemp = accountList.get(i);
			if(accountInfoTemp.getUserName().equals(userName))
				accountInfoTemp.setUseFlag(1);
			else
				accountInfoTemp.setUseFlag(0);
			cdo.updateAccount(accountInfoTemp);
		}
		
		accountInfoTemp = cdo.getAccount(userName);
		if(accountInfoTemp == null)
		{
			Log.d(TAG,"wf+++ checkLocalAccountInfo-1.");
			accountInfoTemp = new Account();
			copyAccountInfo(accountInfo, accountInfoTemp);
			accountInfoTemp.setUserName(userName);
			// For a new row, the password is stored when either box is checked. The second
			// assignment covers the case where only auto-login is checked.
			if(chb_rememberPassword.isChecked())
				accountInfoTemp.setPassword(mStoveApplication.getPassword());
			accountInfoTemp.setImsi(mStoveApplication.getTelephoneInfo()
					.getImsi());
			accountInfoTemp.setAutoLogin(chb_autoLogin.isChecked()?1:0);
			accountInfoTemp.setSavePassword(chb_rememberPassword.isChecked()?1:0);
			if(chb_rememberPassword.isChecked()||chb_autoLogin.isChecked())
				accountInfoTemp.setPassword(mStoveApplication.getPassword());
			accountInfoTemp.setUseFlag(1);
			Log.d(TAG,"wf+++ checkLocalAccountInfo-1-1, %%%%%%%.");
			cdo.addAccount(accountInfoTemp);
		}
		else
		{
			// For an existing row, the stored password is cleared unless remember is checked.
			// Because checking auto-login also checks remember, a row with auto-login on keeps its
			// password.
			if(chb_rememberPassword.isChecked())
				accountInfoTemp.setPassword(mStoveApplication.getPassword());
			else
				accountInfoTemp.setPassword("");
			
			Log.d(TAG,"wf+++ checkLocalAccountInfo-2, chb_autoLogin.isChecked() = "+chb_autoLogin.isChecked());
			accountInfoTemp.setAutoLogin(chb_autoLogin.isChecked()?1:0);
			accountInfoTemp.setSavePassword(chb_rememberPassword.isChecked()?1:0);
			
			copyAccountInfo(accountInfo, accountInfoTemp);
			
			Log.d(TAG,"wf+++ checkLocalAccountInfo-3, updateAccountInfo");
			cdo.updateAccount(accountInfoTemp);
		}
	}
	/**
	 * Removes every stove row, not only the current user's.
	 */
	private void clearLocalStoveInfos() {
		cdo.delAllStoveInfo();
	}
	/**
	 * Mirrors the server's house list into the database. A null list only logs, and no screen
	 * change follows. An empty list deletes the user's local houses and asks the server to create
	 * "<encoded user>_myHouse". That request continues in processUnifiedOperatonAck. A non-empty
	 * list is handled house by house.
	 */
	private void checkLocalHouseInfo(List<House> houseInfoList)
	{
		if(houseInfoList == null)
			Log.d(TAG,"wf+++ checkLocalHouseInfo-0, null house info list.");
		else
		{
			String userName = mStoveApplication.getUserName();
			House houseInfo;
			boolean ret = false;
			
			Log.d(TAG,"wf+++ checkLocalHouseInfo-0, Entry");
			if(houseInfoList == null)
				Log.d(TAG,"wf+++ checkLocalHouseInfo-0-0, invalid houseInfoList");
			else
			{
				int userId = cdo.getUserIdByUserName(userName);
				if(houseInfoList.size() == 0)
				{
					Log.d(TAG,"wf+++ checkLocalHouseInfo-1, no house info in server at present.");
					cdo.delLocalHouseByUserId(userId);
					String houseName = userName+"_myHouse";
					addingHouseName = houseName;
					sendAddHouseInfoReqToServer(houseName);
				}
				else if(houseInfoList.size() > 0)
				{
					String houseName;
					
					int houseNum = houseInfoList.size();
					Log.d(TAG,"wf+++ checkLocalHouseInfo-2, houseNum = "+houseNum);
					for(int k = 0; k < houseNum; k ++)
					{
						houseInfo = houseInfoList.get(k);
						houseName = houseInfo.getName();
						
						// Each house in turn becomes the current house, so after the loop the last
						// house in the list is current.
						mStoveApplication.setHouseName(houseName);
						
						if(!cdo.isLocalHouseExisted(houseName))
						{
							houseInfo.setUserId(userId);
							Log.d(TAG,"wf+++ checkLocalHouseInfo-3,  house "+houseName+" did not existed.");
							int houseId = cdo.addLocalHouseInfo(houseInfo);
							if(houseId >= 0)
							{
								ret = checkLocalRoomInfo(cdo,houseId,houseInfo.getRoomList());
							}
							else
								Log.d(TAG,"wf+++ checkLocalHouseInfo-4, failed to add house info into local db.");
						}
						else
						{
							Log.d(TAG,"wf+++ checkLocalHouseInfo-5, this house already existed, houseName = "
									+houseName+", now check room info.");
							
							House localHouseInfo = cdo.getLocalHouseInfoByHouseName(houseName);
							ret = checkLocalRoomInfo(cdo,localHouseInfo.getId(),houseInfo.getRoomList());
						}
					}
					// Only the result of the last house decides the outcome. For example, if house
					// 1 fails and house 2 succeeds, the main screen still opens, while a
					// last-house failure closes this screen.
					if(ret)
					{
						Log.d(TAG,"wf+++ checkLocalHouseInfo-6, successfully to process the DB update.");
						startMainActivity();
					}
					else
					{
						Log.d(TAG,"wf+++ checkLocalHouseInfo-7, failed to process the DB update.");
						finish();
					}
				}
			}
		}
	}
	/**
	 * Inserts each room that is not yet stored, matching by room name only, or looks up its id,
	 * then syncs its appliances. The first room that cannot be stored or found returns false. The
	 * appliance sync's own result does not change the return value. The last room handled becomes
	 * the current room.
	 */
	private boolean checkLocalRoomInfo(CustDBOperator cdo,int localHouseId,List<Room> roomInfoList)
	{
		Room roomInfo;
		int roomNum = roomInfoList.size();
		int k;
		String roomName;
		
		Log.d(TAG,"wf+++ checkLocalRoomInfo-0 entry.");
		
		for(int i = 0; i < roomNum; i++)
		{
			roomInfo = roomInfoList.get(i);
			roomName = roomInfo.getRoomName();
						
			if(!cdo.isLocalRoomExisted(roomName))
			{
				roomInfo.setHouseId(localHouseId);
				
				k = cdo.addLocalRoomInfo(roomInfo);
				
				if(k >= 0)
				{
					mStoveApplication.setRoomName(roomName);
					Log.d(TAG,"wf+++ checkLocalRoomInfo-1, ready to proccess local appliance info");
					checkLocalApplicanceInfo(cdo,k,roomInfo.getApplianceList());
				}
				else
				{
					Log.d(TAG,"wf+++ checkLocalRoomInfo-2, failed to add local room info into local db.");
					return false;
				}
			}
			else
			{
				mStoveApplication.setRoomName(roomName);
				k = cdo.getLocalRoomIdByRoomName(roomName);
				if(k >= 0)
				{
					Log.d(TAG,"wf+++ checkLocalRoomInfo-3, ready to proccess local appliance info");
					checkLocalApplicanceInfo(cdo,k,roomInfo.getApplianceList());
				}
				else
				{
					Log.d(TAG,"wf+++ checkLocalRoomInfo-4, failed to find local room id.");
					return false;
				}
			}
		}
		return true;
	}
	/**
	 * Appliances are matched by name plus owner, which is the encoded current user. A new
	 * appliance is inserted under the given room id with its stoves. An existing one has its
	 * server fields copied onto the local row before its stoves are synced. A null list returns
	 * false. An insert or lookup failure stops at that appliance.
	 */
	private boolean checkLocalApplicanceInfo(CustDBOperator cdo,int roomId,List<Appliance> applianceInfoList)
	{
		Appliance applianceInfo;
		long applianceId;
		Appliance ai;
		if(applianceInfoList != null)
		{
			int applianceNum = applianceInfoList.size();
			Log.d(TAG,"wf+++ checkLocalApplicanceInfo-1 entry, applianceNum = "+applianceNum);
			for(int j = 0; j < applianceNum; j++)
			{
				applianceInfo = applianceInfoList.get(j);
				Log.d(TAG, "wsy checkLocalApplicanceInfo applianceInfo = " + applianceInfo);
				String applianceName = applianceInfo.getName();
				if(!cdo.isApplianceExistedInName(applianceName, 
					mStoveApplication.getUserName()))
				{
					applianceInfo.setRoomId(roomId);
					applianceInfo.setOwner(mStoveApplication.getUserName());
					applianceId = cdo.addAppliance(applianceInfo);
					if(applianceId >= 0)
					{
						Log.d(TAG,"wf+++ checkLocalApplicanceInfo-2, ready to proccess the local stove info");
						checkLocalStoveInfo(cdo,applianceId,applianceInfo.getStoveList());
					}
					else
					{
						Log.d(TAG,"wf+++ checkLocalApplicanceInfo-3, failed to add appliance info into local db.");
						return false;
					}		
				}
				else
				{
					ai = cdo.getApplianceInfoByName2(applianceName, mStoveApplication.getUserName());
					if(ai != null)
					{
						applianceId = ai.getApplianceId();
						Log.d(TAG,"wf+++ checkLocalApplicanceInfo-4, ready to proccess the local stove info "+applianceId);
						updateLocalApplianceInfo(cdo,ai,applianceInfo);
						checkLocalStoveInfo(cdo,applianceId,applianceInfo.getStoveList());
					}
					else
					{
						Log.d(TAG,"wf+++ checkLocalApplicanceInfo-5, failed to find the applianceInfo in local db.");
						return false;
					}
				}
			}
			return true;
		}
		else
			Log.d(TAG,"wf+++ checkLocalApplicanceInfo-0, null appliance info list.");
		return false;
	}
	/**
	 * Keeps a single stove row per appliance id. If none exists, the stove is inserted. Otherwise
	 * the existing row takes the new status values. Because processLoginAck wipes all stoves
	 * first, the first stove of an appliance is inserted and any later ones overwrite that same
	 * row. For example, two stoves for appliance 7 leave one row holding the second stove's
	 * status. Null entries are skipped.
	 */
	boolean checkLocalStoveInfo(CustDBOperator cdo,long applianceId,List<Stove> stoveInfoList)
	{
		if(stoveInfoList != null)
		{
			Stove stoveInfo;
			Stove oldStoveInfo;
			long k;
			boolean result = false;
			int stoveNum = stoveInfoList.size();

			Log.d(TAG,"wf+++ checkLocalStoveInfo-1 entry, stoveNum = "+stoveNum);
			for(int k2 = 0; k2 < stoveNum; k2 ++)
			{
				stoveInfo = stoveInfoList.get(k2);
				if(stoveInfo == null) {
					Log.d(TAG, "wsy stove info is null.");
					continue;
				}
				if(cdo != null && !cdo.isStoveExisted(applianceId))
				{
					stoveInfo.setApplianceId(applianceId);
					k = cdo.addStove(stoveInfo);

					if(k >= 0)
						Log.d(TAG,"wf+++ checkLocalStoveInfo-2, successfully add the new stove info int db.");
					else
					{
						Log.d(TAG,"wf+++ checkLocalStoveInfo-3, failed to add stove info into local db.");
						return result;
					}		
				}
				else
				{
					oldStoveInfo = cdo.getStoveInfoByApplianceId(applianceId);
					if(oldStoveInfo != null)
					{
						Log.d(TAG,"wf+++ checkLocalStoveInfo-4, update the local stove info.");
						updateLocalStoveStatusInfo(cdo, oldStoveInfo, stoveInfo);
					}
					else
					{
						Log.d(TAG,"wf+++ checkLocalStoveInfo-5, failed to find stove info in local db by local appliance id =  "+applianceId);
						return result;
					}
				}
			}
			result = true;
			return result;
		}
		else
		{
			Log.d(TAG,"wf+++ checkLocalStoveInfo-0, null stove info list.");
			return false;
		}
	}
	/**
	 * Copies the device number, type, state, model, vendor and serial from the server copy onto
	 * the local row. The local id, name, room and owner are kept. The row is then reloaded by
	 * serial only to log its state, and only when a user name is set.
	 */
	void updateLocalApplianceInfo(CustDBOperator cdo,Appliance localApplianceInfo,Appliance newApplianceInfo)
	{
		Log.i(TAG, " yuyu newApplianceInfo-0 = " + newApplianceInfo.getApplianceId()
				+ " state= " + newApplianceInfo.getState());
		localApplianceInfo.setDeviceNo(newApplianceInfo.getDeviceNo());
		localApplianceInfo.setType(newApplianceInfo.getType());
		localApplianceInfo.setState(newApplianceInfo.getState());
		localApplianceInfo.setModel(newApplianceInfo.getModel());
		localApplianceInfo.setVendor(newApplianceInfo.getVendor());
		localApplianceInfo.setESerials(newApplianceInfo.getESerials());
		cdo.updateAplianceInfo(localApplianceInfo);
		Log.d(TAG,"wf+++ updateLocalApplianceInfo-2,  ESerials =  "+localApplianceInfo.getESerials());
		
		String strUserName = mStoveApplication.getUserName();
		if(!TextUtils.isEmpty(strUserName))
		{
			Appliance info = cdo.getApplianceInfoByEserials(localApplianceInfo.getESerials(), strUserName);
			Log.d(TAG,"wf+++ updateLocalApplianceInfo-3,  State =  "+info.getState());
		}
	}
	/**
	 * With an existing row, status fields are copied onto it so its own ids are preserved. With no
	 * existing row, the new object is written as it is.
	 */
	void updateLocalStoveStatusInfo(CustDBOperator cdo,Stove oldStoveInfo,Stove newStoveInfo)
	{
		if(oldStoveInfo == null)
			cdo.updateStoveInfo(newStoveInfo);
		else
		{
			oldStoveInfo.setPowerStatus(newStoveInfo.getPowetStatus());
			oldStoveInfo.setChildrenLock(newStoveInfo.getChildrenLock());
			oldStoveInfo.setCooking(newStoveInfo.getCooking());
			oldStoveInfo.setDisinfect(newStoveInfo.getDisinfect());
			oldStoveInfo.setDisinfectTime(newStoveInfo.getDisinfectTime());
			oldStoveInfo.setDryingState(newStoveInfo.getDryingState());
			oldStoveInfo.setDryingTime(newStoveInfo.getDryingTime());
			oldStoveInfo.setDisinfectAndDrying(newStoveInfo.getDisinfectAndDrying());
			oldStoveInfo.setWindMode(newStoveInfo.getWindMode());
			oldStoveInfo.setLightState(newStoveInfo.getLightState());
			oldStoveInfo.setFanCloseDelayTime(newStoveInfo.getFanCloseDelayTime());
			oldStoveInfo.setProtectCloseTime(newStoveInfo.getProtectCloseTime());
			oldStoveInfo.setAutoChildLock(newStoveInfo.getAutoChildLock());
			oldStoveInfo.setVersion(newStoveInfo.getVersion());
			oldStoveInfo.setCloseWindTime(newStoveInfo.getCloseWindTime());
			oldStoveInfo.setFaultCode(newStoveInfo.getFaultCode());
			oldStoveInfo.setSmokeATemperature(newStoveInfo.getSmokeATemperature());
			oldStoveInfo.setSmokeBTemperature(newStoveInfo.getSmokeBTemperature());
			cdo.updateStoveInfo(oldStoveInfo);
		}
	}
	/**
	 * Builds a query for the given house's rooms. Its ack is routed to processQueryRoomInfoAck by
	 * message code.
	 */
	void sendQueryRoomInfoReqToServer(String houseName)
	{
		String userName = mStoveApplication.getUserName();
		String reqBody;
		InfoElementBuilder ie;
		
		Log.d(TAG,"wf+++ sendQueryRoomInfoReqToServer-0: userName = "+userName+", houseName = "+houseName);
		ie = new InfoElementBuilder(MessageStream.MSG_CODE_QUERY);
		ie.addElement(IEParseBase.MSG_TAG_ACCESS_ID, userName);
		ie.addElement(IEParseBase.MSG_TAG_ACCESS_TYPE, IEParseBase.IE_VALUE_ACCESS_TYPE_APP);
		String imei = mStoveApplication.getTelephoneInfo().getImei();
		ie.addElement(IEParseBase.MSG_TAG_MOBILE_STATION_ID, imei);
		ie.addElement(IEParseBase.MSG_TAG_HOUSE_NAME, houseName);
		reqBody = ie.getStringElement();
		
		Log.d(TAG,"wf+++ sendQueryRoomInfoReqToServer: reqBody = "+reqBody);
		try {
			SendMsgToServer(reqBody);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			Log.d(TAG,"wf+++ sendQueryRoomInfoReqToServer-1 e = "+reqBody);
		}
	}
	/**
	 * Asks the server to create the given house through a unified operation.
	 * processUnifiedOperatonAck recognises the reply with isAddHouseAck.
	 */
	void sendAddHouseInfoReqToServer(String houseName)
	{
		String userName = mStoveApplication.getUserName();
		String reqBody;
		InfoElementBuilder ie;
		
		ie = new InfoElementBuilder(MessageStream.MSG_CODE_UNIFIED_OPER);
		ie.addElement(IEParseBase.MSG_TAG_ACCESS_ID, userName);
		ie.addElement(IEParseBase.MSG_TAG_ACCESS_TYPE, IEParseBase.IE_VALUE_ACCESS_TYPE_APP);
		String imei = mStoveApplication.getTelephoneInfo().getImei();
		ie.addElement(IEParseBase.MSG_TAG_MOBILE_STATION_ID, imei);
		ie.addElement(IEParseBase.MSG_TAG_UNIFIED_CODE, "0");
		ie.addElement(IEParseBase.MSG_TAG_HOUSE_NAME, houseName);
		reqBody = ie.getStringElement();
			
		Log.d(TAG,"wf+++ sendAddHouseInfoReqToServer-0 reqBody = "+reqBody);
		try {
			SendMsgToServer(reqBody);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			Log.d(TAG,"wf+++ sendAddHouseInfoReqToServer-1 e = "+reqBody);
		}
	}
	/**
	 * Asks the server to create one room in the house with the given server number. The room name
	 * is derived from the current house name: house "u_myHouse" gives "u_myHouse_room". It is kept
	 * in addingRoomName for the ack.
	 */
	void sendAddRoomInfoReqToServer(String houseNo)
	{
		String userName = mStoveApplication.getUserName();
		String houseName = mStoveApplication.getHouseName();
		addingRoomName = houseName+"_room";
		String roomName = addingRoomName;
		String reqBody;
		InfoElementBuilder sie;
		String roomType = "5";

		sie = new InfoElementBuilder(MessageStream.MSG_CODE_UNIFIED_OPER);
					
		sie.addElement(IEParseBase.MSG_TAG_ACCESS_TYPE, IEParseBase.IE_VALUE_ACCESS_TYPE_APP);
		sie.addElement(IEParseBase.MSG_TAG_ACCESS_ID, userName);
		String imei = mStoveApplication.getTelephoneInfo().getImei();
		sie.addElement(IEParseBase.MSG_TAG_MOBILE_STATION_ID, imei);
		sie.addElement(IEParseBase.MSG_TAG_UNIFIED_CODE, "3");
		sie.addElement(IEParseBase.MSG_TAG_HOUSE_NO, houseNo);
		sie.addElement(IEParseBase.MSG_TAG_ROOM_NAME, roomName);
		sie.addElement(IEParseBase.MSG_TAG_ROOM_TYPE, roomType);
		reqBody = sie.getStringElement();
		Log.d(TAG,"wf+++ sendAddRoomInfoReqToServer-0 reqBody = "+reqBody);
		try {
			SendMsgToServer(reqBody);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			Log.d(TAG,"wf+++ sendAddRoomInfoReqToServer-1 e = "+e);
		}
	}
	/**
	 * Continues the house-creation chain. An add-house ack stores the house locally and requests a
	 * room. An add-room ack stores the room and opens the main screen. A failed or unrecognised
	 * ack only logs, so the login screen stays open.
	 */
	void processUnifiedOperatonAck(int statusCode, String respMsg)
	{
		Log.d(TAG,"wf+++ processUnifiedOperatonAck-0, respMsg = "+respMsg);
		if(statusCode == HttpURLConnection.HTTP_OK)
		{
			MessageStream ms = new MessageStream(respMsg);
			UnifiedOperationAckMessageProc unifiedOperAckMsgProc;
			String msgBody = ms.getMessageBody();
			
			unifiedOperAckMsgProc = new UnifiedOperationAckMessageProc(msgBody);

			unifiedOperAckMsgProc.unifiedOperationAckProc();

			if (unifiedOperAckMsgProc.isSuccess()) {
				if (unifiedOperAckMsgProc.isAddHouseAck()) {
					String houseNo = unifiedOperAckMsgProc.getHouseNo();
					// Application state gets the name saved when the request was sent, because the
					// ack carries only the server's house number.
					mStoveApplication.setHouseName(this.addingHouseName);
					proceessAddLocalHouse(houseNo);
				} else if (unifiedOperAckMsgProc.isAddRoomAck()) {
					String roomNo = unifiedOperAckMsgProc.getRoomNo();
					mStoveApplication.setRoomName(this.addingRoomName);
					proceessAddLocalRoom(roomNo);
				} else {
					Log
							.d(TAG,
									"wf+++ processUnifiedOperatonAck-1,Invalid operation!!!");
				}

			} else {
				Log
						.d(TAG,
								"wf+++ processUnifiedOperatonAck-2, failed to operation!!!");
			}
		}
		else
		{
			String tip = "登陆失败，请检查数据连接并重试("+statusCode+")!";
			Toast.makeText(mContext, tip, Toast.LENGTH_SHORT).show();
			Log.d(TAG,"wf+++ processUnifiedOperatonAck- exit, msgBody = "+respMsg);
		}
	}
	/**
	 * Inserts the new house under the current user's id with the server-assigned number. Only
	 * after a successful insert does it request the default room, so the room ack can find this
	 * house by name. A null or empty number only logs.
	 */
	void proceessAddLocalHouse(String houseNo)
	{
		if((houseNo != null)&&((houseNo != null)&&(houseNo.length() != 0)))
		{
			Log.d(TAG,"wf+++ proceessAddLocalHouse-1, houseNo = "+houseNo);
			String houseName = mStoveApplication.getHouseName();
			String userName = mStoveApplication.getUserName();
			int userId = cdo.getUserIdByUserName(userName);
			House houseInfo = new House();
			houseInfo.setUserId(userId);
			houseInfo.setName(houseName);
			houseInfo.setNo(houseNo);
			int houseId = cdo.addLocalHouseInfo(houseInfo);
			if(houseId >= 0)
			{
				addingRoomName = houseName+"_room";
				sendAddRoomInfoReqToServer(houseNo);
			}
			else
				Log.d(TAG,"wf+++ proceessAddLocalHouse-1, failed to add house info into local db.");
		}
		else
			Log.d(TAG,"wf+++ proceessAddLocalHouse-0, Invalid houseNo");
	}
	/**
	 * Stores the new room under the local id of the current house, using the room name saved in
	 * application state. A successful insert opens the main screen.
	 */
	void proceessAddLocalRoom(String roomNo)
	{
		if((roomNo != null)&&((roomNo != null)&&(roomNo.length() != 0)))
		{
			Log.d(TAG,"wf+++ proceessAddLocalRoom-1, roomNo = "+roomNo);
			String houseName = mStoveApplication.getHouseName();
			String roomName = mStoveApplication.getRoomName();
			int houseId = cdo.getHouseIdByHouseName(houseName);
			Room roomInfo = new Room();
			roomInfo.setHouseId(houseId);
			roomInfo.setRoomNo(roomNo);
			roomInfo.setRoomName(roomName);
			int roomId = cdo.addLocalRoomInfo(roomInfo);
			if(roomId >= 0)
			{
				startMainActivity();
			}
			else
				Log.d(TAG,"wf+++ proceessAddLocalHouse-3, failed to add room info into local db.");
		}
		else
			Log.d(TAG,"wf+++ proceessAddLocalHouse-0, Invalid roomNo");
	}
	/**
	 * Uses only the first room of the returned house. A new room is inserted along with its
	 * appliances and stoves, while an existing room is modified; both then open the main screen. A
	 * house with no rooms triggers a room-creation request with its server number instead.
	 */
	void processQueryRoomInfoAck(int statusCode, String respMsg)
	{
		Log.d(TAG,"wf+++ processQueryRoomInfoAck-0, msgBody = "+respMsg);
		if(statusCode == HttpURLConnection.HTTP_OK)
		{
			MessageStream ms = new MessageStream(respMsg);
			QueryRoomInfoAckMessageProc queryRoomAckProc;
			String msgBody = ms.getMessageBody();
			
			queryRoomAckProc = new QueryRoomInfoAckMessageProc(mContext,msgBody);
			queryRoomAckProc.setUserName(mStoveApplication.getUserName());
			queryRoomAckProc.queryRoomInfoAckProc();
			House houseInfo = queryRoomAckProc.getHousesInfo();
			if(houseInfo != null)
			{
				List<Room> roomInfoList = houseInfo.getRoomList();
				int roomNum = roomInfoList.size();
				if(roomNum > 0)
				{
					Room roomInfo = houseInfo.getRoomList().get(0);
					String houseName = houseInfo.getName();
					Log.d(TAG,"wf+++ processQueryRoomInfoAck-1, houseName = "+houseName);
					int houseId = cdo.getHouseIdByHouseName(houseName);
					roomInfo.setHouseId(houseId);
					String roomName = roomInfo.getRoomName();
					mStoveApplication.setRoomName(roomName);
					Log.d(TAG,"wf+++ processQueryRoomInfoAck-2, houseId = "+houseId+", roomName = "+roomName);
					if(!cdo.isLocalRoomExisted(roomName))
					{
						Log.d(TAG,"wf+++ processQueryRoomInfoAck-3, add the room into local DB.");
						cdo.addLocalRoomInfo(roomInfo);
						List<Appliance> applianceInfoList = roomInfo.getApplianceList();
						if((applianceInfoList != null)&&(applianceInfoList.size() > 0))
							saveApplianceInfoIntoDB(cdo,roomName,applianceInfoList);
						else
							Log.d(TAG,"wf+++ processQueryRoomInfoAck-4, No appliance info at present, applianceInfoList = "+applianceInfoList);
					}
					else
					{
						Log.d(TAG,"wf+++ processQueryRoomInfoAck-5, Modify room info into local DB.");
						cdo.modLocalRoomInfo(roomInfo);
					}
					startMainActivity();
				}
				else
				{
					String houseNo = houseInfo.getNo();
					Log.d(TAG,"wf+++ processQueryRoomInfoAck-6, houseNo = "+houseNo);
					sendAddRoomInfoReqToServer(houseNo);
				}
			}
			else
				Log.d(TAG,"wf+++ processQueryRoomInfoAck-6, failed to download data from server.");
		}
		else
		{
			String tip = "登陆失败，请检查数据连接并重试("+statusCode+")!";
			Toast.makeText(mContext, tip, Toast.LENGTH_SHORT).show();
			Log.d(TAG,"wf+++ processQueryRoomInfoAck- exit, msgBody = "+respMsg);
		}
	}
	/**
	 * Inserts every appliance under the room found by name, with no existence check. An appliance
	 * whose insert fails is skipped, together with its stoves, and the loop continues.
	 */
	void saveApplianceInfoIntoDB(CustDBOperator cdo,String roomName,List<Appliance> applianceInfoList)
	{
		Appliance applianceInfo;
		int i;
		long applianceId;
		List<Stove> stoveInfoList;

		Log.d(TAG,"wf+++ saveApplianceInfoIntoDB-0, entry, roomName = "+roomName);
		int roomId = cdo.getLocalRoomIdByRoomName(roomName);
		if(roomId < 0)
			Log.d(TAG,"wf+++ saveApplianceInfoIntoDB-0, Failed to get roomId.");
		else
		{
			for(i = 0; i < applianceInfoList.size(); i ++)
			{
				applianceInfo = applianceInfoList.get(i);
				applianceInfo.setRoomId(roomId);
				applianceInfo.setOwner(mStoveApplication.getUserName());
				applianceId = cdo.addAppliance(applianceInfo);
				Log.d(TAG,"wf+++ saveApplianceInfoIntoDB-1, applianceId = "+applianceId);
				if(applianceId >= 0)
				{
					stoveInfoList = applianceInfo.getStoveList();
					if((stoveInfoList != null)&&(stoveInfoList.size() > 0))
						saveStoveInfoIntoDB(cdo,applianceId,stoveInfoList);
					else
						Log.d(TAG,"wf+++ saveApplianceInfoIntoDB-2, stoveInfoList = "+stoveInfoList);
				}		
				else
				{
					Log.d(TAG,"wf+++ saveApplianceInfoIntoDB-3, Invalid applianceId = "+applianceId);
				}
			}
		}
	}
	/**
	 * Inserts each stove under the given appliance id. Insert results are not checked.
	 */
	void saveStoveInfoIntoDB(CustDBOperator cdo,long applianceId,List<Stove> stoveInfoList)
	{
		Stove stoveInfo;

		Log.d(TAG,"wf+++ saveStoveInfoIntoDB-0, entry, applianceId = "+applianceId+"stoveInfoList.size()="+stoveInfoList.size());
		for(int k2 = 0; k2 < stoveInfoList.size(); k2 ++)
		{
			stoveInfo = stoveInfoList.get(k2);
			stoveInfo.setApplianceId(applianceId);
			cdo.addStove(stoveInfo);
		}
	}
	/**
	 * Queues the launch and then closes this screen. The queued message is still delivered after
	 * finish(), and it launches only if onStart has armed isNeedStartMainActivity.
	 */
	void startMainActivity()
	{
		Message msg = handler.obtainMessage();
  		msg.what = MSG_START_MAIN_ACTIVITY;
  		handler.sendMessage(msg);
  		finish();
	}
	private CompoundButton.OnCheckedChangeListener autoLoginChangeListener = new CompoundButton.OnCheckedChangeListener(){
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			// Checking auto-login also checks remember-password. The nested change that fires
			// reports isChecked true, so the other listener does nothing and no loop follows.
			if (buttonView!=chb_autoLogin)
				Log.d(TAG, "wsy onCheckedChanged is not AutoLogin Check button");
			else if (isChecked) {
				chb_rememberPassword.setChecked(true);
			}
		}
	};
	private CompoundButton.OnCheckedChangeListener remberPasswordListener = new CompoundButton.OnCheckedChangeListener(){
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			if (buttonView!=chb_rememberPassword)
				Log.d(TAG, "wsy onCheckedChanged is not RemberPassword Check button");
			else if(!isChecked){
				chb_autoLogin.setChecked(false);
			}
		}
	};
	@Override
	public boolean onTouch(View view, MotionEvent even) {
		EditText edtUserName,edtPassword;
		if(view.getId() == R.id.edt_username){
			edtUserName = (EditText) findViewById(R.id.edt_username);
			if(edtUserName.getText().toString().equals("请输入用户名或者邮箱地址"))
				edtUserName.setText("");
		}
		else if(view.getId() == R.id.edt_password)
		{
			edtPassword = (EditText) findViewById(R.id.edt_password);
			if(edtPassword.getText().toString().equals("请输入密码"))
				edtPassword.setText("");
		}
		return super.onTouchEvent(even);
	}

	@Override
	public void httpOpResultFeedBack(int statusCode, String respString) {
		Log.d(TAG,"wf+++ httpOpResultFeedBack, statusCode = "+
				statusCode+", respString = "+respString);
		// A null response is ignored entirely. On a manual login, the progress dialog then stays
		// open until the timeout clears it.
		if(respString != null)
		{
			if (statusCode == HttpURLConnection.HTTP_OK) {	
				MessageStream ms = new MessageStream(respString);

				int messageCode = ms.getMessageCode();
				// Route server acks by message code: login, unified operation, room query.
				switch (messageCode) {
				case MessageStream.MSG_CODE_LOGIN_ACK:
					sendMessageToHandler(MSG_LOGIN_ACK,statusCode,respString);
					break;
				case MessageStream.MSG_CODE_UNIFIED_OPER_ACK:
					sendMessageToHandler(MSG_UNIFIED_OPER_ACK,statusCode,respString);
					break;
				case MessageStream.MSG_CODE_QUERY_ACK:
					sendMessageToHandler(MSG_QUERY_ACK,statusCode,respString);
					break;
				default:
					break;
				}
			}
			else
			{
				// Posted with runOnUiThread because the toast must be shown on the main thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(mContext,R.string.login_failed,Toast.LENGTH_SHORT).show();
					}
				});
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The registration screen returns plain-text credentials. They are shown in the fields and
		// stored in application state without strToUtf8.
		if((requestCode == REQUEST_CODE_REGISTER)&&(resultCode == RESULT_OK))
		{
			Bundle bundle = data.getExtras();
			String newUserName = bundle.getString("newUser");
			String newPassword = bundle.getString("newPassword");
			edtUserName.setText(newUserName);
			edtPassword.setText(newPassword);		
			mStoveApplication.setUserName(newUserName);
			mStoveApplication.setPassword(newPassword);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
