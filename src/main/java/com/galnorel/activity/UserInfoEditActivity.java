/*
 * Lets the logged-in user view and edit their profile: onCreate fills the form from the local
 * account record for the application's current user name, and the confirm button validates the
 * input, copies the form into a new Account and sends it to the server as an account-modify
 * message. The HTTP result arrives through httpOpResultFeedBack, is handed to a Handler and
 * processed in processAppendMyInfoAck. On a successful acknowledgement that method writes the same
 * Account values to the local database and closes the screen. Text fields are converted with
 * strToUtf8 before being stored or sent, and with utf8ToStr when shown. While resumed, the
 * activity is registered with the application so that stopOperateCallback can offer re-login or
 * exit.
 */
package com.galnorel.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvoro.android.commonlib.AlertDialogToast;
import com.fenvoro.android.commonlib.CommStringUtils;
import com.fenvoro.android.commonlib.HttpThreadPoolUtils;
import com.fenvoro.android.commonlib.IHttpOpResult;
import com.fenvoro.android.commonlib.InputCheck;
import com.fenvoro.android.commonlib.LogManager;
import com.galnorel.R;
import com.galnorel.database.Account;
import com.galnorel.database.CustDBOperator;
import com.galnorel.global.Global;
import com.galnorel.global.MessageStream;
import com.galnorel.global.MyTextWatcher;
import com.galnorel.iface.IStopOperate;
import com.galnorel.infoelement.IEParseBase;
import com.galnorel.infoelement.InfoElementBuilder;
import com.galnorel.serverack.AppendMyInfoAckProc;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;

/**
 * Acts as the click listener for both buttons, as the HTTP result callback passed to
 * HttpThreadPoolUtils, and as the stop-operation callback registered with the application.
 */
public class UserInfoEditActivity extends BaseActivity implements
		OnClickListener, IHttpOpResult, IStopOperate {

	private final String TAG = "AppendMyInfoActivity";
	EditText etAge, etJob, etCompany, etEmail, etPhone;
	EditText etName;
	Spinner spnSex, spnStar;
	Button btnConfirm, btnCancel;
	/**
	 * Stored record read in loadMyInfo; it is used only to fill the form and is never written
	 * back.
	 */
	Account mAccountInfo;
	/**
	 * Database helper created in onCreate before loadMyInfo, which needs it.
	 */
	private CustDBOperator cdo = null;

	/**
	 * Spinner entries come from resources; the selected position, not the entry text, is what gets
	 * stored and sent.
	 */
	String[] mSexArray, mHoroscopeArray;
	Context context;

	/**
	 * 消息ID,修改用户信息应答
	 */
	private final int MSG_APPEND_MY_INFO_ACK = 0;
	TextView tvAccount;
	StoveApplication stoveApplication;
	/**
	 * Created during construction, so the no-argument Handler binds to the main thread's Looper,
	 * and processAppendMyInfoAck therefore runs on the UI thread where it can show toasts and
	 * finish the activity.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			Bundle b = msg.getData();
			// Both values are put into the Bundle by httpOpResultFeedBack; a Bundle without them
			// would yield 0 and null, which processAppendMyInfoAck ignores.
			int statusCode = b.getInt(Global.KEY_STATUS_CODE);
			String respMsg = b.getString(Global.KEY_MSG_BODY);
			Log.d(TAG, "wf+++ handleMessage-0,  what = " + what + ",respMsg = "
					+ respMsg);
			switch (what) {
			case MSG_APPEND_MY_INFO_ACK:
				processAppendMyInfoAck(statusCode, respMsg);
				break;
			default:
				break;
			}
		};
	};
	/**
	 * Built from the form by getAccountInfo before sending; saveMyInfoIntoDB reads it when the
	 * acknowledgement arrives, so it must already be set by then.
	 */
	Account mUpdateAccountInfo;
	LogManager logManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_info_edit_layout);
		context = this;
		stoveApplication = (StoveApplication) getApplication();
		cdo = new CustDBOperator(context);
		// initViews must run before loadMyInfo, which writes into the views and spinners that
		// initViews looks up.
		initViews();
		loadMyInfo();
		logManager = new LogManager(context, getResources().getString(
				R.string.app_name));
	}

	void initViews() {
		mSexArray = getResources().getStringArray(R.array.Sex_array);
		ArrayAdapter<String> sexAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, mSexArray);
		mHoroscopeArray = getResources().getStringArray(R.array.Horoscope_array);
		ArrayAdapter<String> horoscopeAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, mHoroscopeArray);

		tvAccount = (TextView) findViewById(R.id.tv_append_myinfo_account);
		etName = (EditText) findViewById(R.id.et_append_myinfo_name);

		spnSex = (Spinner) findViewById(R.id.spn_append_myinfo_sex);
		spnSex.setAdapter(sexAdapter);
		// Position 0 stays selected when no stored account exists or the stored index is out of
		// range.
		spnSex.setSelection(0);
		etAge = (EditText) findViewById(R.id.et_append_myinfo_age);
		spnStar = (Spinner) findViewById(R.id.spn_append_myinfo_star);
		spnStar.setAdapter(horoscopeAdapter);
		spnStar.setSelection(0);
		etJob = (EditText) findViewById(R.id.et_append_myinfo_job);
		etCompany = (EditText) findViewById(R.id.et_append_myinfo_company);
		etEmail = (EditText) findViewById(R.id.et_append_myinfo_email);
		etPhone = (EditText) findViewById(R.id.et_append_myinfo_phone);

		btnConfirm = (Button) findViewById(R.id.btn_confirm);
		btnConfirm.setOnClickListener(this);
		btnCancel = (Button) findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(this);
		etName.addTextChangedListener(new MyTextWatcher(UserInfoEditActivity.this, etName, MyTextWatcher.TYPE_USERINFO_EDIT_NAME));
	}

	void loadMyInfo() {
		String userName = stoveApplication.getUserName();

		// Without a user name nothing is loaded, and the form keeps blank fields and default
		// spinner positions.
		if (userName == null || (userName != null && userName.length() == 0)) {
			Log.d(TAG, "wf+++ loadMyInfo, userName is null");
			return;
		}

		mAccountInfo = cdo.getAccount(userName);

		if (mAccountInfo != null) {
			String account = mAccountInfo.getUserName();
			try {
				// Stored strings are converted with utf8ToStr for display; on
				// UnsupportedEncodingException each field falls back to empty text.
				tvAccount.setText(CommStringUtils.utf8ToStr(account));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				tvAccount.setText("");
				Log.d(TAG, "wsy etAccount utf8ToStr exception");
			}
			String name = mAccountInfo.getRealName();
			try {
				etName.setText(CommStringUtils.utf8ToStr(name));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				etName.setText("");
				Log.d(TAG, "wsy etName utf8ToStr exception");
			}

			// Sex is stored as a decimal string of the spinner position written by getAccountInfo,
			// e.g. "1" selects the second entry, while a value of 3 or more leaves position 0.
			int sexIndex = CommStringUtils.convertStrDec2Int(mAccountInfo
					.getSex());
			if (sexIndex < 3) {
				spnSex.setSelection(sexIndex);
			}

			// Age 0 means unset, because getAccountInfo stores 0 for an empty field, so it is
			// shown as an empty field rather than "0".
			String age = mAccountInfo.getAge() + "";
			if (age.equals("0")) {
				etAge.setText("");
			} else {
				etAge.setText(age);
			}
			int starIndex = CommStringUtils.convertStrDec2Int(mAccountInfo
					.getStar());

			// Same rule as for sex, with 13 as the upper bound for the star index.
			if (starIndex < 13) {
				spnStar.setSelection(starIndex);
			}
			String job = mAccountInfo.getJob();
			try {
				etJob.setText(CommStringUtils.utf8ToStr(job));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				etJob.setText("");
				Log.d(TAG, "wsy etJob utf8ToStr exception");
			}
			String company = mAccountInfo.getCompany();
			try {
				etCompany.setText(CommStringUtils.utf8ToStr(company));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				etCompany.setText("");
				Log.d(TAG, "wsy etCompany utf8ToStr exception");
			}
			String email = mAccountInfo.getEmail();
			try {
				etEmail.setText(CommStringUtils.utf8ToStr(email));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				etEmail.setText("");
				Log.d(TAG, "wsy etCompany utf8ToStr exception");
			}
			String phone = mAccountInfo.getContact();
			try {
				etPhone.setText(CommStringUtils.utf8ToStr(phone));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				etPhone.setText("");
				Log.d(TAG, "wsy etPhone utf8ToStr exception");
			}
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Clearing the registration on pause means the application holds this activity only while
		// it is in the foreground, matching the registration in onResume.
		stoveApplication.registerCurrentActivityCallback(null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		stoveApplication.registerCurrentActivityCallback(this);
	}

	/**
	 * Called only after a successful acknowledgement; copies the edited fields from
	 * mUpdateAccountInfo onto the freshly read database record, so the other columns of that
	 * record keep their stored values.
	 */
	void saveMyInfoIntoDB() {
		String userName = stoveApplication.getUserName();
		Account accountInfo = cdo.getAccount(userName);
		Log.d(TAG, "wf+++ saveMyInfoIntoDB, entry.");

		// The shown account must equal the decoded current user name; on a mismatch a toast is
		// shown and the database write is skipped. If decoding throws, the check is skipped and
		// the write goes ahead.
		String account = tvAccount.getText().toString();
		try {
			if (!account.equals(CommStringUtils.utf8ToStr(userName))) {
				Toast.makeText(context, "账户信息不允许修改！", Toast.LENGTH_SHORT)
						.show();
				return;
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();

			Log.d(TAG, "wsy userName utf8ToStr exception");
		}

		accountInfo.setRealName(mUpdateAccountInfo.getRealName());

		accountInfo.setSex(mUpdateAccountInfo.getSex());

		accountInfo.setAge(mUpdateAccountInfo.getAge());

		accountInfo.setStar(mUpdateAccountInfo.getStar());

		accountInfo.setJob(mUpdateAccountInfo.getJob());

		accountInfo.setCompany(mUpdateAccountInfo.getCompany());

		accountInfo.setEmial(mUpdateAccountInfo.getEmail());

		accountInfo.setContact(mUpdateAccountInfo.getContact());

		// 将当前登录用户信息写入数据库
		cdo.updateAccount(accountInfo);
	}

	/**
	 * Rebuilds mUpdateAccountInfo from the form each time a request is sent. Text fields go
	 * through strToUtf8 and fall back to empty strings on UnsupportedEncodingException. Spinners
	 * contribute their positions as decimal strings, e.g. position 4 becomes "4".
	 */
	void getAccountInfo() {
		mUpdateAccountInfo = new Account();

		String realName = etName.getText().toString();
		try {
			realName = CommStringUtils.strToUtf8(realName);
			mUpdateAccountInfo.setRealName(realName);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			mUpdateAccountInfo.setRealName("");
			Log.d(TAG, "wsy setRealName strToUtf8 exception");
		}

		String sex = spnSex.getSelectedItemPosition() + "";
		Log.d(TAG, "wf+++ getAccountInfo-1, sex = " + sex);
		mUpdateAccountInfo.setSex(sex);

		String age = etAge.getText().toString();
		// Defaulting to 0 matches the rule in loadMyInfo that 0 means unset; on the confirm path,
		// isUserInfoOK has already required an age from 1 to 256.
		if (TextUtils.isEmpty(age)) {
			age = "0";
		}
		mUpdateAccountInfo.setAge(CommStringUtils.convertStrDec2Int(age));

		String starIndex = spnStar.getSelectedItemPosition() + "";
		Log.d(TAG, "wf+++ getAccountInfo-2, starIndex = " + starIndex);

		mUpdateAccountInfo.setStar(starIndex);

		String job = etJob.getText().toString();
		try {
			job = CommStringUtils.strToUtf8(job);

			mUpdateAccountInfo.setJob(job);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();

			mUpdateAccountInfo.setJob("");
			Log.d(TAG, "wsy setJob strToUtf8 exception");
		}
		String company = etCompany.getText().toString();
		try {
			company = CommStringUtils.strToUtf8(company);

			mUpdateAccountInfo.setCompany(company);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();

			mUpdateAccountInfo.setCompany("");
			Log.d(TAG, "wsy setCompany strToUtf8 exception");
		}
		String email = etEmail.getText().toString();
		try {
			email = CommStringUtils.strToUtf8(email);
			mUpdateAccountInfo.setEmial(email);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();

			mUpdateAccountInfo.setEmial("");
			Log.d(TAG, "wsy setEmial strToUtf8 exception");
		}
		String phone = etPhone.getText().toString();
		try {
			phone = CommStringUtils.strToUtf8(phone);
			mUpdateAccountInfo.setContact(phone);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();

			mUpdateAccountInfo.setContact("");
			Log.d(TAG, "wsy setContact strToUtf8 exception");
		}

	}

	/**
	 * getAccountInfo must run first, because every profile element below is read from
	 * mUpdateAccountInfo. The message carries the user name, the app access type and the IMEI
	 * alongside the profile fields. Sending is asynchronous, and the answer comes back through
	 * httpOpResultFeedBack.
	 */
	void sendModeMyInfoRequestToServer() {
		String userName = stoveApplication.getUserName();

		getAccountInfo();

		InfoElementBuilder sie = new InfoElementBuilder(MessageStream.MSG_CODE_ACCOUNT_MOD);
		sie.addElement(IEParseBase.MSG_TAG_ACCESS_ID, userName);
		sie.addElement(IEParseBase.MSG_TAG_ACCESS_TYPE, IEParseBase.IE_VALUE_ACCESS_TYPE_APP);

		// 获取IMEI码
		String imei = stoveApplication.getTelephoneInfo().getImei();
		sie.addElement(IEParseBase.MSG_TAG_MOBILE_STATION_ID, imei);

		// 账户信息
		sie.addElement(IEParseBase.MSG_TAG_REAL_NAME, mUpdateAccountInfo.getRealName());
		sie.addElement(IEParseBase.MSG_TAG_SEX, mUpdateAccountInfo.getSex());
		int age = mUpdateAccountInfo.getAge();
		// Age is sent as a lowercase hex string, e.g. 25 becomes "19" and 256 becomes "100", while
		// the database keeps the int.
		String strAge = Integer.toHexString(age);
		sie.addElement(IEParseBase.MSG_TAG_AGE, strAge);
		sie.addElement(IEParseBase.MSG_TAG_STAR, mUpdateAccountInfo.getStar());
		sie.addElement(IEParseBase.MSG_TAG_JOB, mUpdateAccountInfo.getJob());
		sie.addElement(IEParseBase.MSG_TAG_COMPANY, mUpdateAccountInfo.getCompany());
		sie.addElement(IEParseBase.MSG_TAG_PHONE_NUMBER, mUpdateAccountInfo.getContact());
		sie.addElement(IEParseBase.MSG_TAG_E_MAIL, mUpdateAccountInfo.getEmail());

		String sendMsg = sie.getStringElement();
		Log.d(TAG, "wf+++ sendModeMyInfoRequestToServer-1, this.userName = "
				+ sendMsg);

		HttpThreadPoolUtils.executeSendMessage(sendMsg, this);
	}

	@Override
	public void onClick(View v) {
		// Confirm sends only after validation passes, and the screen stays open until the server
		// answer is processed; cancel finishes without setting a result.
		if (v.getId() == R.id.btn_confirm) {
			if (isUserInfoOK()) {
				sendModeMyInfoRequestToServer();
			}
		} else if (v.getId() == R.id.btnCancel) {
			Log.d(TAG, "wsy appendMyInfo onclick cancled");
			finish();
		}

	}

	/**
	 * Shows an alert for the first failing check and returns false; the checks run in this order:
	 * age, email length, email format, phone. Age is required, while email and phone are checked
	 * only when non-empty.
	 */
	private boolean isUserInfoOK() {
		/* 1, check age string */
		String strAge = etAge.getEditableText().toString();

		/* 2, check email string */
		String strEmail = etEmail.getEditableText().toString();

		/* 3, check phone string */
		String strPhone = etPhone.getEditableText().toString();

		// 空或非数字的年龄按无效处理
		int age;
		// For example, "" and "abc" both become 0 and "300" exceeds 256, so all three are
		// rejected; "25" passes.
		try {
			age = Integer.parseInt(strAge);
		} catch (NumberFormatException e) {
			age = 0;
		}
		if (age < 1 || age > 256) {
			AlertDialogToast.showAlertDialog(UserInfoEditActivity.this,
					"年龄输入有误(1~256)");
			return false;
		}

		if (!TextUtils.isEmpty(strEmail)) {
			if (strEmail.length() < 6 || strEmail.length() > 32) {
				AlertDialogToast.showAlertDialog(UserInfoEditActivity.this,
						"电子邮件长度范围错误(6~32 个字符)");
				return false;
			}
		}

		// The format check runs on any text entered, so text without "@" is rejected as well.
		if (!TextUtils.isEmpty(strEmail)) {
			if (!InputCheck.checkEmail(strEmail)) {
				AlertDialogToast.showAlertDialog(UserInfoEditActivity.this,
						"邮箱地址输入非法！");
				return false;
			}
		}

		// The phone format is judged by InputCheck.checkPhoneNumber and only when something is
		// entered.
		if (!TextUtils.isEmpty(strPhone)) {
			if (!InputCheck.checkPhoneNumber(strPhone)) {
				AlertDialogToast.showAlertDialog(UserInfoEditActivity.this,
						"手机号码输入非法！");
				return false;
			}
		}

		return true;

	}

	/**
	 * A non-200 status or a null body returns without feedback and leaves the screen open, and so
	 * does a reply whose message code is not the modify acknowledgement. Any acknowledgement,
	 * success or failure, shows a toast, logs the outcome through logManager and finishes the
	 * activity.
	 */
	void processAppendMyInfoAck(int statusCode, String result) {
		Log.d(TAG, "wf+++ processAppendMyInfoAck-1, Entry.");
		if (statusCode != HttpURLConnection.HTTP_OK || result == null) {
			return;
		}

		MessageStream ms = new MessageStream(result);
		if (ms.getMessageCode() == MessageStream.MSG_CODE_ACCOUNT_MOD_ACK) {
			String msgBody = ms.getMessageBody();
			AppendMyInfoAckProc appendMyInfoAckProc = new AppendMyInfoAckProc(
					msgBody);
			appendMyInfoAckProc.appendMyInfoAckProc();
			if (appendMyInfoAckProc.isSuccess()) {
				// The database is updated only after the server confirms, so a rejected edit never
				// changes the local record.
				saveMyInfoIntoDB();
				Toast.makeText(context, "用户信息修改成功!", Toast.LENGTH_SHORT).show();
				try {
					logManager.printLog(CommStringUtils
							.utf8ToStr(stoveApplication.getUserName()),
							CommStringUtils.utf8ToStr(stoveApplication
									.getCurrentStoveName()), "用户信息修改", "成功");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			} else {
				// The server's error code is shown in parentheses in the failure toast.
				Toast.makeText(
						context,
						"用户信息修改失败("
								+ appendMyInfoAckProc.getErrCode()
								+ ").", Toast.LENGTH_SHORT).show();
				try {
					logManager.printLog(CommStringUtils
							.utf8ToStr(stoveApplication.getUserName()),
							CommStringUtils.utf8ToStr(stoveApplication
									.getCurrentStoveName()), "用户信息修改", "失败");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			finish();
		}

	}

	/**
	 * Callback for HTTP used
	 */
	@Override
	public void httpOpResultFeedBack(int retCode, String result) {
		Log.d(TAG, "wf+++ httpOpResultFeedBack-1, retCode = " + retCode
				+ ", result = " + result);
		// A null result is dropped here, so no message is posted and nothing further happens; a
		// non-null result is passed to the handler together with retCode.
		if (result != null) {
			Message msg = handler.obtainMessage();
			msg.what = this.MSG_APPEND_MY_INFO_ACK;
			Bundle b = new Bundle();
			b.putInt(Global.KEY_STATUS_CODE, retCode);
			b.putString(Global.KEY_MSG_BODY, result);
			msg.setData(b);
			handler.sendMessage(msg);
		}
	}

	@Override
	public void stopOperateCallback() {
		// Reached through the application while this activity is registered in onResume; it shows
		// a toast naming TAG and then the re-login dialog.
		Log.d(TAG, "wf+++ stopOperateCallback-0, Entry.");
		Toast.makeText(this, "我是" + TAG, Toast.LENGTH_SHORT).show();
		showRestartLoginDialog();
	}

	/**
	 * Both buttons set the same result code and differ only in the action string, "relogin" or
	 * "exit", and each then dismisses the dialog and finishes the activity.
	 */
	void showRestartLoginDialog() {
		AlertDialog.Builder alertBuild = new AlertDialog.Builder(this);
		alertBuild.setTitle(R.string.dialog_tip);
		alertBuild.setMessage(R.string.relogin_tip);
		alertBuild.setPositiveButton(R.string.relogin,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						setActivityResult(Global.RESULT_CODE_223_EXIT_OR_LOGIN,
								"relogin");
						dialog.dismiss();
						UserInfoEditActivity.this.finish();
					}
				});
		alertBuild.setNegativeButton(R.string.exit,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						setActivityResult(Global.RESULT_CODE_223_EXIT_OR_LOGIN,
								"exit");
						dialog.dismiss();
						UserInfoEditActivity.this.finish();
					}
				});
		alertBuild.create().show();
	}

	/**
	 * Places the action under Global.ACTIVITY_RESULT_ACTION and only sets the result; the caller
	 * of this activity receives it once the activity finishes.
	 */
	void setActivityResult(int resultCode, String action) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString(Global.ACTIVITY_RESULT_ACTION, action);
		intent.putExtras(bundle);
		setResult(resultCode, intent);
	}

}
