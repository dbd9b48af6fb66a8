/*
 * Shows a registration form, checks the user name, password, its confirmation and the phone
 * number, sends a register request over HTTP and acts on the server's reply. A click on the
 * register button runs the checks in isUserRegisterInfoOK and, if they pass, RegisterRequestProc
 * builds an info-element body and hands it to HttpThreadPoolUtils with this activity as the
 * IHttpOpResult callback. httpOpResultFeedBack wraps the status and body in a Message, and the
 * handler passes them to processRegisterResp. On a successful ack, the entered name and password
 * are set as the activity result with RESULT_OK, and the activity finishes.
 */
package com.galnorel.activity;

import android.app.Activity;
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
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvoro.android.commonlib.AlertDialogToast;
import com.fenvoro.android.commonlib.CommStringUtils;
import com.fenvoro.android.commonlib.HttpThreadPoolUtils;
import com.fenvoro.android.commonlib.IHttpOpResult;
import com.fenvoro.android.commonlib.InputCheck;
import com.fenvoro.android.commonlib.LogManager;
import com.galnorel.R;
import com.galnorel.custcontrols.TipDialog;
import com.galnorel.database.Account;
import com.galnorel.global.ErrorCode;
import com.galnorel.global.Global;
import com.galnorel.global.MessageStream;
import com.galnorel.global.MyTextWatcher;
import com.galnorel.infoelement.IEParseBase;
import com.galnorel.infoelement.InfoElementBuilder;
import com.galnorel.serverack.RegisterAckMessageProc;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;

public class RegisterActivity extends Activity implements View.OnClickListener,
		View.OnTouchListener, IHttpOpResult {

	private final String TAG = "RegisterActivity";
	
	/**
	 * Application context set in onCreate; used for every toast and for the log manager.
	 */
	Context context;
	/**
	 * The activity itself; used to read string resources and to call finish from
	 * processRegisterResp.
	 */
	Activity act;
	StoveApplication stoveApplication;
	
	TextView tvTitle;
	EditText edtUserName, edtPassword, edtPasswordConfirm, edtPhone;
	Button btn_register;

	TipDialog tipDialog = null;
	/**
	 * The only what value the handler acts on; httpOpResultFeedBack always sends it.
	 */
	private final int MSG_PROCESS_FOR_REGISTER = 0x0000;

	Account accountInfo;

	LogManager logManager;

	/**
	 * No-argument Handler binds to the looper of the thread that builds the activity, so
	 * processRegisterResp runs there and may touch views and show toasts.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			int what = msg.what;
			Bundle bd = msg.getData();
			int statusCode = bd.getInt(Global.KEY_STATUS_CODE);
			String respMsg = bd.getString(Global.KEY_MSG_BODY);
			Log.d(TAG, "wf+++ handleMessage-0,  what = " + what + ",respMsg = " + respMsg);
			// Messages with any other what value are ignored.
			switch(what) {
			case MSG_PROCESS_FOR_REGISTER:
				processRegisterResp(statusCode, respMsg);
				break;
			}
		}
	};

	/**
	 * requestWindowFeature has to come before setContentView, because Android rejects window
	 * features once content is set.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.register_activity_layout);

		context = this.getApplicationContext();
		stoveApplication = (StoveApplication)this.getApplication();
		act = this;
		initView();
		// Created after context is assigned, since the log manager is built from it.
		logManager = new LogManager(context, this.getResources().getString(R.string.app_name));
	}

	/**
	 * Binds the four edit boxes and the button; each edit box gets this activity as touch
	 * listener, to clear prompt text, plus a MyTextWatcher; both password boxes share the password
	 * watcher type.
	 */
	void initView() {
		tvTitle = (TextView) this.findViewById(R.id.tv_login_title);

		edtUserName = (EditText) this.findViewById(R.id.edt_username);
		edtUserName.setOnTouchListener(this);

		edtPassword = (EditText) this.findViewById(R.id.edt_password);
		edtPassword.setOnTouchListener(this);

		edtPasswordConfirm = (EditText) this.findViewById(R.id.edt_password2);
		edtPasswordConfirm.setOnTouchListener(this);
		
		edtPhone = (EditText)this.findViewById(R.id.edt_contact);
		edtPhone.setOnTouchListener(this);

		btn_register = (Button) this.findViewById(R.id.button_register);
		btn_register.setOnClickListener(this);

		// 各数据项限制范围如下：
		// 1、用户名（6~128 个字符）
		// 密码（6~32 个字符）
		// 2、两次输入密码必须一致，否则，跳出信息询问框提示错误。
		edtUserName.addTextChangedListener(new MyTextWatcher(this, edtUserName,
				MyTextWatcher.TYPE_REGISTER_USERNAME));

		edtPassword.addTextChangedListener(new MyTextWatcher(this,
				edtPassword, MyTextWatcher.TYPE_REGISTER_PASSWORD));

		edtPasswordConfirm.addTextChangedListener(new MyTextWatcher(this,
				edtPasswordConfirm, MyTextWatcher.TYPE_REGISTER_PASSWORD));
		
		edtPhone.addTextChangedListener(new MyTextWatcher(this,edtPhone,
				MyTextWatcher.TYPE_REGISTER_PHONENUMBER));
			
	}

	@Override
	public void onClick(View v) {

		Log.d(TAG, "wf+++ onClick-0, id = " + v.getId());		
		switch (v.getId()) {
		case R.id.button_register:
			if (isUserRegisterInfoOK()) {
				RegisterRequestProc();
			}
			break;
		default:
			Log.d(TAG, "wf+++ onClick-0, " + "Unknown view!");
			break;
		}
	}

	/**
	 * Checks run in a fixed order and only the first failure is shown in a dialog, so a short name
	 * hides a bad password. Lengths are counted on the string returned by strToUtf8. If that
	 * conversion throws, the variable keeps its initial empty value and is reported as empty. The
	 * name and phone are trimmed first, but the passwords are not, so a password of three letters
	 * plus three spaces passes the 6-character minimum.
	 */
	private boolean isUserRegisterInfoOK() {
		boolean ret = false;
		String strName = edtUserName.getText().toString().trim();
		String strPsw = edtPassword.getText().toString();
		String strPswConfirm = edtPasswordConfirm.getText().toString();
		String strPhone = edtPhone.getText().toString().trim();
		String strNameUtf8="";
		String strPswUtf8="";
		String strPswUtf8Confirm="";
		
		try {
			strNameUtf8=CommStringUtils.strToUtf8(strName);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		if (TextUtils.isEmpty(strNameUtf8)) {
			AlertDialogToast.showAlertDialog(this, "用户名不能为空。");
		} else if (strNameUtf8.length() < 6 || strNameUtf8.length() > 128) {
			AlertDialogToast.showAlertDialog(this, "用户名长度范围错误(6~128 个字符)");
		} else {
			try {
				strPswUtf8=CommStringUtils.strToUtf8(strPsw);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			if (TextUtils.isEmpty(strPswUtf8)) {
				AlertDialogToast.showAlertDialog(this, "密码不能为空！");
			} else if (strPswUtf8.length() < 6 || strPswUtf8.length() > 32) {
				AlertDialogToast.showAlertDialog(this, "密码长度范围错误(6~32 个字符)");
			} else {
				try {
					strPswUtf8Confirm=CommStringUtils.strToUtf8(strPswConfirm);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				
				// TextUtils.equals also accepts nulls, and the comparison is made on the converted
				// forms of both passwords.
				if (!TextUtils.equals(strPswUtf8, strPswUtf8Confirm)) {				
					AlertDialogToast.showAlertDialog(this, "两次输入密码不一致！");
				}else if(TextUtils.isEmpty(strPhone)){
					AlertDialogToast.showAlertDialog(this, "手机号码不能为空");
				}else if(!InputCheck.checkPhoneNumber(strPhone)){
					AlertDialogToast.showAlertDialog(this, "手机号码输入非法！");
				}else {
					ret = true;
				}
			}
		}

		return ret;
	}

	/**
	 * Reads the edit boxes again rather than reusing the checked values. The name and phone are
	 * taken without trim, so surrounding spaces reach the request.
	 */
	void RegisterRequestProc() {

		String strImsi = stoveApplication.getTelephoneInfo().getImsi();
		String strImei = stoveApplication.getTelephoneInfo().getImei();
		String prefixUserName = edtUserName.getText().toString();
		try {
			prefixUserName = CommStringUtils.strToUtf8(prefixUserName);
		} catch (UnsupportedEncodingException e) {
			// A failed conversion sends an empty value instead of aborting the request.
			prefixUserName = "";
			Log.d(TAG, "wsy prefixUserName strToUtf8 exception");
			e.printStackTrace();
		}
		
		String prefixPassword = edtPassword.getText().toString();
		try {
			prefixPassword = CommStringUtils.strToUtf8(prefixPassword);
		} catch (UnsupportedEncodingException e) {
			prefixPassword = "";
			Log.d(TAG, "wsy prefixPassword strToUtf8 exception");
			e.printStackTrace();
		}
		
		String prefixContact = edtPhone.getText().toString();
		try {
			prefixContact = CommStringUtils.strToUtf8(prefixContact); 
		} catch (UnsupportedEncodingException e) {
			prefixContact = "";
			Log.d(TAG, "wsy prefixContact strToUtf8 exception");
			e.printStackTrace();
		}
		
		// Register request: flag, user name, password, optional IMSI, IMEI and contact
		InfoElementBuilder ie = new InfoElementBuilder(MessageStream.MSG_CODE_REGISTER);
		// Elements are added as register type flag, access id, access password, then the optional
		// IMSI.
		ie.addElement(IEParseBase.MSG_TAG_REGISTER_TYPE, "1");
		ie.addElement(IEParseBase.MSG_TAG_ACCESS_ID, prefixUserName);
		ie.addElement(IEParseBase.MSG_TAG_ACCESS_PW, prefixPassword);	
		// IMSI is included only when the telephone info returns a non-empty value.
		if (strImsi != null && strImsi.length() > 0) {
			ie.addElement(IEParseBase.MSG_TAG_IMSI, strImsi);
		}

		// Without an IMEI no request is sent; the user sees a toast and the activity closes with
		// no result set. With one, the phone goes in as MSISDN after the station id.
		if (strImei != null && strImei.length() > 0) {
			ie.addElement(IEParseBase.MSG_TAG_MOBILE_STATION_ID, strImei);
			ie.addElement(IEParseBase.MSG_TAG_MSISDN,
					prefixContact);
			String reqBody = ie.getStringElement();
			Log.d(TAG, "wf+++ RegisterRequestProc-0, sending register request");
			// The reply arrives later through httpOpResultFeedBack, not as a return value.
			HttpThreadPoolUtils.executeSendMessage(reqBody, this);
		} else {
			Toast.makeText(context,
					"该设备没有设备号，不合法，禁止用来注册用户！", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	 /**
	  * The caller reads the keys "newUser" and "newPassword" from the returned Intent.
	  */
	 private void setActivityResult(int resultCode, String newUser, String newPassword) {
		 Bundle bundle = new Bundle();
		 bundle.putString("newUser", newUser);
		 bundle.putString("newPassword", newPassword);
		 Intent intent = new Intent();
		 intent.putExtras(bundle);
		 setResult(resultCode, intent);
	 }
	 
	/**
	 * Branches on the HTTP status. Only a 200 carrying a register-ack code can finish the
	 * activity. 255 and 0 are handled separately, and any other status gets the same message as 0.
	 */
	void processRegisterResp(int statusCode, String respMsg) {
		int msgCode = 0;
		RegisterAckMessageProc regAckMsgProc;	
		String msgBody;
		String errMsg;
		int errCode;

		Log.d(TAG, "wf+++ processRegisterResp-0, statusCode = " + respMsg);		
		if (statusCode == HttpURLConnection.HTTP_OK) {
			MessageStream ms = new MessageStream(respMsg);	
			msgCode = ms.getMessageCode();
			msgBody = ms.getMessageBody();
			// A 200 whose message code is not the register ack produces no toast and no log.
			if (msgCode == MessageStream.MSG_CODE_REGISTER_ACK) {
				regAckMsgProc = new RegisterAckMessageProc(msgBody);
				// Parses the ack body; isSuccess and getErrCode are read from it afterwards.
				regAckMsgProc.registerAckProc();
				
				if (regAckMsgProc.isSuccess()) {
					Toast.makeText(context, act.getResources().getString(R.string.register_success_content), Toast.LENGTH_SHORT).show();
					
					// 获取编辑框中输入的用户名和密码
                    String newUser = edtUserName.getEditableText().toString();
                    String newPassword = edtPassword.getEditableText().toString();
                    //在Intent中设置编辑框的内容，并将此Intent对象传递回去
                    setActivityResult(RESULT_OK, newUser, newPassword);
					
			    	act.finish();
					try {
						// The log records the application's current user and stove names,
						// converted back from UTF-8, not the newly registered name.
						logManager.printLog(
								CommStringUtils.utf8ToStr(stoveApplication.getUserName()),CommStringUtils.utf8ToStr(stoveApplication.getCurrentStoveName()),
								"注册", "成功");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				} else {
					errCode = regAckMsgProc.getErrCode();
					Log.d(TAG, "wf+++ httpOpResultFeedBack, " + "Failed to register!");
					// The server's error code is turned into display text by
					// ErrorCode.getStringRegister.
					errMsg = ErrorCode.getStringRegister(errCode);
					Toast.makeText(context, errMsg, Toast.LENGTH_SHORT).show();
					try {
						logManager.printLog(
								CommStringUtils.utf8ToStr(stoveApplication.getUserName()),CommStringUtils.utf8ToStr(stoveApplication.getCurrentStoveName()),
								"注册", "失败 errCode = " + errCode);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
			}
		} else if (statusCode == 255) {
			// Under 255, only a message containing "timed out" shows a toast and writes a log; any
			// other 255 reply does nothing.
			if(respMsg.contains("timed out")){
				Toast.makeText(context, "发送注册请求超时，请重试", Toast.LENGTH_SHORT).show();
				try {
					logManager.printLog(
							CommStringUtils.utf8ToStr(stoveApplication.getUserName()),CommStringUtils.utf8ToStr(stoveApplication.getCurrentStoveName()),
							"注册", "超时");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}	
		} else if(statusCode == 0){
			Toast.makeText(context, "请检查数据连接，并稍后再试!", Toast.LENGTH_SHORT).show();
			try {
				logManager.printLog(
						CommStringUtils.utf8ToStr(stoveApplication.getUserName()),CommStringUtils.utf8ToStr(stoveApplication.getCurrentStoveName()),
						"注册", "数据连接异常");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		} else {
			Toast.makeText(context, "请检查数据连接，并稍后再试!", Toast.LENGTH_SHORT).show();
			try {
				logManager.printLog(
						CommStringUtils.utf8ToStr(stoveApplication.getUserName()),CommStringUtils.utf8ToStr(stoveApplication.getCurrentStoveName()),
						"注册", "数据连接异常");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}			
	}
	
	/**
	 * Clears a box when its text still equals that box's fixed prompt string. Returning false lets
	 * the touch continue to the box's normal handling, so focus and the cursor still work.
	 */
	public boolean onTouch(View v, MotionEvent event) {

		if (v.getId() == R.id.edt_username) {
			EditText tv = (EditText) this.findViewById(R.id.edt_username);
			String cmpName = "请输入用户名或者邮箱地址";
			String str = tv.getText().toString();
			if (str.equals(cmpName))
				tv.setText("");
		} else if (v.getId() == R.id.edt_password) {
			EditText tv = (EditText) this.findViewById(R.id.edt_password);
			String cmpName = "请输入密码";
			String str = tv.getText().toString();
			if (str.equals(cmpName))
				tv.setText("");
		} else if (v.getId() == R.id.edt_password2) {
			EditText tv = (EditText) this.findViewById(R.id.edt_password2);
			String cmpName = "请重新输入一次密码";
			String str = tv.getText().toString();
			if (str.equals(cmpName))
				tv.setText("");
		}else if (v.getId() == R.id.edt_contact) {
			EditText tv = (EditText) this.findViewById(R.id.edt_contact);
			String cmpName = "联系方式";
			String str = tv.getText().toString();
			if (str.equals(cmpName))
				tv.setText("");
		}
		return false;
	}

	public void httpOpResultFeedBack(int statusCode, String respString) {
		Log.d(TAG, "wf+++ httpOpResultFeedBack, statusCode = " + statusCode);
		
		// A null response is dropped, so the user gets no feedback for that request.
		if (respString != null) {
			Message message = handler.obtainMessage();
			message.what = MSG_PROCESS_FOR_REGISTER;
			Bundle bd = new Bundle();
			bd.putInt(Global.KEY_STATUS_CODE, statusCode);
			bd.putString(Global.KEY_MSG_BODY, respString);
			message.setData(bd);
			// Posting to the handler moves reply handling onto the handler's thread instead of the
			// caller's.
			handler.sendMessage(message);
		}
	}
	
}
