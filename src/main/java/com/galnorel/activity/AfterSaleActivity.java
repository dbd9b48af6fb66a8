/*
 * Shows the fault code stored locally for the currently selected stove and lets the user report it
 * to the server with a comment and a contact number. Each onResume reloads the stove from the
 * database, fills two read-only fault fields, and keeps the appliance serial and code that the
 * confirm button later sends. Confirm builds the report, hands it to HttpThreadPoolUtils and
 * closes the screen at once with a thank-you toast, so the server reply only reaches
 * httpOpResultFeedBack, which logs it. While resumed the activity is registered with the
 * application for stopOperateCallback, which offers re-login or exit.
 */
package com.galnorel.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.fenvoro.android.commonlib.CommStringUtils;
import com.fenvoro.android.commonlib.HttpThreadPoolUtils;
import com.fenvoro.android.commonlib.IHttpOpResult;
import com.fenvoro.android.commonlib.LogManager;
import com.galnorel.R;
import com.galnorel.database.Appliance;
import com.galnorel.database.CustDBOperator;
import com.galnorel.database.Stove;
import com.galnorel.global.Global;
import com.galnorel.global.MyTextWatcher;
import com.galnorel.iface.IStopOperate;
import com.galnorel.infoelement.IEParseBase;
import com.galnorel.infoelement.InfoElementBuilder;

import java.io.UnsupportedEncodingException;

public class AfterSaleActivity extends BaseActivity implements View.OnClickListener,
		IHttpOpResult, IStopOperate {
	private final String TAG = "AfterSaleActivity";

	LogManager logManager;

	/* When you request to get this page, this is the appliance's ESerials. */
	String mApplianceESerials;
	/**
	 * The last fault code read in updateViewByDB, and the value that sendFaultCode2Server reports;
	 * it stays 0 if no stove record was ever found.
	 */
	int mErrorCode;
	EditText etComment;
	EditText etContact;
	StoveApplication mStoveApplication;

	EditText mETFaultCode;
	EditText mETFaultDesc;

	Button mBtnConfirm;
	Context mContext;
	private CustDBOperator cdo = null;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.after_sale_activity_layout);

		mStoveApplication = (StoveApplication) getApplication();
		// The application context backs the database operator, the toasts and the LogManager; the
		// dialog below uses the activity itself.
		mContext = getApplicationContext();
		cdo = new CustDBOperator(mContext);
		mETFaultCode = (EditText) findViewById(R.id.editText_error_code);
		mETFaultDesc = (EditText) findViewById(R.id.editText_error_code_desc);
		etComment = (EditText) findViewById(R.id.etComment);
		etComment.addTextChangedListener(new MyTextWatcher(this, etComment, MyTextWatcher.TYPE_AFTERSALE_COMMENT));
		etContact = (EditText) findViewById(R.id.edtContact);
		etContact.addTextChangedListener(new MyTextWatcher(this, etContact, MyTextWatcher.TYPE_REGISTER_PHONENUMBER));
		mBtnConfirm = (Button) findViewById(R.id.aftersale_confirm);
		mBtnConfirm.setOnClickListener(this);
		logManager = new LogManager(mContext,getResources().getString(R.string.app_name));

	}
	@Override
	protected void onPause() {
		super.onPause();
		mStoveApplication.registerCurrentActivityCallback(null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloaded before registering on each resume, so the fields follow the stove currently
		// selected in the application.
		updateViewByDB();
		mStoveApplication.registerCurrentActivityCallback(this);
	}

	/** 根据本地数据库数据，更新界面显示 */
	void updateViewByDB() {
		// Looks up the appliance by current stove name and user name, then its stove record by
		// appliance id. If either lookup fails, the fields and stored values keep whatever they
		// held before.
		String applianceName = mStoveApplication.getCurrentStoveName();
		Appliance applianceInfo = cdo.getApplianceInfoByName2(applianceName,
				mStoveApplication.getUserName());
		if (null != applianceInfo) {
			/* Get the appliance id to stove database. */
			int applianceId = applianceInfo.getApplianceId();
			mApplianceESerials = applianceInfo.getESerials();

			Stove stoveInfo = cdo.getStoveInfoByApplianceId(applianceId);

			if (null != stoveInfo) {
				int faultCode = stoveInfo.getFaultCode();
				mErrorCode = faultCode;
				mETFaultCode.setText("" + faultCode);
				mETFaultDesc.setText(getFaultDescByFaultCode(faultCode));

				// TYPE_NULL keeps the soft keyboard from editing the two fields; the value sent is
				// mErrorCode, not the text shown.
				mETFaultCode.setInputType(InputType.TYPE_NULL);
				mETFaultDesc.setInputType(InputType.TYPE_NULL);
			} else {
				Log.d(TAG, "wf+++ failed to get stove info!");
			}
		} else {
			Log.d(TAG, "wf+++ failed to get appliance info!");
		}
	}

	/**
	 * Codes 0 to 12 map to text: 0 to a fixed good-status string, 1 to 12 to string resources. Any
	 * other value, including negatives, gives the unknown-error text.
	 */
	String getFaultDescByFaultCode(int faultCode) {
		String faultDesc = "";

		switch (faultCode) {
		case 0:
			faultDesc = "状态良好";
			break;
		case 1:
			faultDesc = getResources().getString(R.string.stove_fault_code_1);
			break;
		case 2:
			faultDesc = getResources().getString(R.string.stove_fault_code_2);
			break;
		case 3:
			faultDesc = getResources().getString(R.string.stove_fault_code_3);
			break;
		case 4:
			faultDesc = getResources().getString(R.string.stove_fault_code_4);
			break;
		case 5:
			faultDesc = getResources().getString(R.string.stove_fault_code_5);
			break;
		case 6:
			faultDesc = getResources().getString(R.string.stove_fault_code_6);
			break;
		case 7:
			faultDesc = getResources().getString(R.string.stove_fault_code_7);
			break;
		case 8:
			faultDesc = getResources().getString(R.string.stove_fault_code_8);
			break;
		case 9:
			faultDesc = getResources().getString(R.string.stove_fault_code_9);
			break;
		case 10:
			faultDesc = getResources().getString(R.string.stove_fault_code_10);
			break;
		case 11:
			faultDesc = getResources().getString(R.string.stove_fault_code_11);
			break;
		case 12:
			faultDesc = getResources().getString(R.string.stove_fault_code_12);
			break;
		default:
			faultDesc = "(未知错误)";
			break;
		}

		return faultDesc;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.aftersale_confirm) {
			// The toast and finish() follow the send at once; they neither wait for nor depend on
			// the server's reply.
			sendFaultCode2Server();
			Toast.makeText(
					mContext,
					"谢谢您的反馈！\n设备故障已经报送，我们将尽快处理，请耐心等待.",
					Toast.LENGTH_LONG).show();

			finish();
		}
	}

	/** 发送集成灶故障码到后台服务器。 */
	void sendFaultCode2Server() {
		InfoElementBuilder ie = new InfoElementBuilder(9);
		String userName = mStoveApplication.getUserName();
		// Lowercase hex with at least two digits: 10 becomes "0a", 255 "ff", and 300 "12c".
		String faultCode = String.format("%02x", mErrorCode);
		// Comment and contact are sent as typed, without trimming or any emptiness check.
		String faultDescEx = etComment.getEditableText().toString();

		String strContact = etContact.getEditableText().toString();

		ie.addElement(IEParseBase.MSG_TAG_ACCESS_ID, userName);
		ie.addElement(IEParseBase.MSG_TAG_ACCESS_TYPE, IEParseBase.IE_VALUE_ACCESS_TYPE_APP);
		// The serial comes from the last successful updateViewByDB; it is null if the appliance
		// was never found.
		ie.addElement(IEParseBase.MSG_TAG_DEVICE_ID, mApplianceESerials);
		ie.addElement(IEParseBase.MSG_TAG_ERROR_CODE, faultCode);
		ie.addElement(IEParseBase.MSG_TAG_ERROR_DESC_EX, faultDescEx);
		ie.addElement(IEParseBase.MSG_TAG_MSISDN, strContact);

		String sendMsg = ie.getStringElement();
		sendMsg2Server(sendMsg);
	}

	void sendMsg2Server(String sendMsg) {
		HttpThreadPoolUtils.executeSendMessage(sendMsg, this);
	}

	@Override
	public void httpOpResultFeedBack(int retCode, String result) {
		Log.d(TAG, "wf+++ httpOpResultFeedBack, retCode = " + retCode
				+ ", result = " + result);
		// Any non-null reply is logged as a success, whatever retCode is; a null reply logs
		// nothing. The activity may already be finished by then, because onClick closes it right
		// after sending.
		if (result != null) {
			try {
				logManager.printLog(CommStringUtils.utf8ToStr(mStoveApplication.getUserName()),
                        CommStringUtils.utf8ToStr(mStoveApplication.getCurrentStoveName()),
                        "售后报障", "成功");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void stopOperateCallback() {
		// Reached through the callback registered in onResume; it shows a toast naming this
		// screen, then the re-login dialog.
		Log.d(TAG, "wf+++ stopOperateCallback-0, Entry.");
		Toast.makeText(this, "我是AfterSaleActivity", Toast.LENGTH_SHORT).show();
		showRestartLoginDialog();
	}

	/**
	 * Both buttons set the same result code and differ only in the action string, "relogin" or
	 * "exit". The result is set before finish() so that it reaches the caller.
	 */
	private void showRestartLoginDialog() {
		AlertDialog.Builder alertBuild = new AlertDialog.Builder(this);
		alertBuild.setTitle(R.string.dialog_tip);
		alertBuild.setMessage(R.string.relogin_tip);
		alertBuild.setPositiveButton(R.string.relogin, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				setActivityResult(Global.RESULT_CODE_223_EXIT_OR_LOGIN,
						"relogin");
				dialog.dismiss();
				finish();
			}
		});
		alertBuild.setNegativeButton(R.string.exit, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				setActivityResult(Global.RESULT_CODE_223_EXIT_OR_LOGIN,
						"exit");
				dialog.dismiss();
				finish();
			}
		});
		alertBuild.create().show();
	}

	/**
	 * Stores the action in an Intent bundle under Global.ACTIVITY_RESULT_ACTION as this activity's
	 * result; callers finish the activity themselves.
	 */
	void setActivityResult(int resultCode, String action) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString(Global.ACTIVITY_RESULT_ACTION, action);
		intent.putExtras(bundle);
		this.setResult(resultCode, intent);
	}

}
