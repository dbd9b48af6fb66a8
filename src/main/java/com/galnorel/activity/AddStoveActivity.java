/*
 * Collects a stove's name, serial and phone number, sends an add-device request to the server, and
 * on a positive reply stores the device in the local database. The OK click checks the three
 * fields, builds the request from the current room and the user's details, and hands it to
 * HttpThreadPoolUtils with this activity as the callback. httpOpResultFeedBack forwards an HTTP
 * 200 body to the handler, which parses it and either writes an Appliance row then a Stove row, or
 * reports the error code; every parsed reply finishes the screen. While resumed the activity is
 * registered with the application, so stopOperateCallback can ask the user to log in again or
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
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.fenvoro.android.commonlib.AlertDialogToast;
import com.fenvoro.android.commonlib.CommStringUtils;
import com.fenvoro.android.commonlib.HttpThreadPoolUtils;
import com.fenvoro.android.commonlib.IHttpOpResult;
import com.fenvoro.android.commonlib.LogManager;
import com.galnorel.R;
import com.galnorel.database.Appliance;
import com.galnorel.database.CustDBOperator;
import com.galnorel.database.Room;
import com.galnorel.database.Stove;
import com.galnorel.global.ErrorCode;
import com.galnorel.global.Global;
import com.galnorel.global.MessageStream;
import com.galnorel.global.MyTextWatcher;
import com.galnorel.iface.IStopOperate;
import com.galnorel.infoelement.IEParseBase;
import com.galnorel.infoelement.InfoElementBuilder;
import com.galnorel.serverack.AddinStoveAckProc;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;

public class AddStoveActivity extends BaseActivity implements View.OnClickListener, IHttpOpResult, IStopOperate {

	private final String TAG = "AddStoveActivity";

	private EditText edtDeviceName;
	private EditText edtDeviceSerial;
	private EditText edtPhoneNumber;
	private Button btnOk;
	private Button btnCancel;
	private Context mContext;
	/**
	 * Set only in onAddSuccess: the appliance built from the form, filled with the server's device
	 * number and state before it is inserted.
	 */
	private Appliance mAppliance;

	/**
	 * The what value of messages posted by httpOpResultFeedBack; the handler ignores any other
	 * value.
	 */
	private final int MSG_ADD_STOVE_ACK = 1;
	/**
	 * Passed to AlertDialogToast.showToast and replaced by its return value on each failed check,
	 * so the last toast is kept between clicks.
	 */
	private Toast mToast = null;
	private CustDBOperator cdo = null;
	private StoveApplication mApp;
	
	private LogManager logManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.adding_stove_layout);

		mContext = this;
		cdo = new CustDBOperator(this);
		// The application object supplies the user name, room name, current stove name and IMEI
		// used below, and holds the current-activity callback slot.
		mApp = (StoveApplication)getApplication();

		initViews();
		logManager = new LogManager(mContext,getResources().getString(R.string.app_name));
	}

	private void initViews() {
		edtDeviceName = (EditText) findViewById(R.id.et_adding_appliance_name);
		edtDeviceName.addTextChangedListener(new MyTextWatcher(this, edtDeviceName, MyTextWatcher.TYPE_STOVE_NAME));
		edtDeviceSerial = (EditText) findViewById(R.id.et_adding_appliance_eserials);
		edtPhoneNumber = (EditText) findViewById(R.id.et_adding_appliance_phonenumber);
		btnOk = (Button) findViewById(R.id.btn_adding_appliance_ok);
		btnOk.setOnClickListener(this);
		btnCancel = (Button) findViewById(R.id.btn_adding_appliance_cancel);
		btnCancel.setOnClickListener(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Clears the application's callback slot so the paused screen is not left registered;
		// onResume sets it again.
		mApp.registerCurrentActivityCallback(null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mApp.registerCurrentActivityCallback(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		Log.d(TAG, "wf+++ ,onClick-0.");
		// Nothing is sent when any field is empty. A null from createSendMessage means the room
		// lookup failed and has already shown its own dialog, so it is skipped quietly here.
		if (id == R.id.btn_adding_appliance_ok) {
			if (!isInputOK()) {
				mToast = AlertDialogToast.showToast(this, mToast, "信息不完整，请把信息填完整！");
			} else {
				String sendingMsg = createSendMessage();
				if (sendingMsg != null) {
					sendMsg2Server(sendingMsg);
				}
			}

		} else if (id == R.id.btn_adding_appliance_cancel) {
			Log.d(TAG, "wf+++ ,onClick-1.");
			this.finish();
		}
	}

	/**
	 * True only when all three views exist and each holds at least one character; text of spaces
	 * only still passes, because the phone number is trimmed later, during encoding.
	 */
	private boolean isInputOK() {
		return (edtDeviceName != null && edtDeviceSerial != null
				&& edtPhoneNumber != null
				&& !TextUtils.isEmpty(edtDeviceName.getText())
				&& !TextUtils.isEmpty(edtDeviceSerial.getText()) && !TextUtils
					.isEmpty(edtPhoneNumber.getText()));
	}

	/**
	 * Returns null when CommStringUtils reports the encoding as unsupported.
	 */
	private String getDeviceNameUtf8() {
		String deviceName = null;
		try {
			deviceName = CommStringUtils.strToUtf8(edtDeviceName.getText()
					.toString());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			Log.d(TAG, "wsy getDeviceNameUtf8 exception");
		}
		return deviceName;
	}

	private String getDeviceSerialUtf8() {
		String deviceSerial = null;
		try {
			deviceSerial = CommStringUtils.strToUtf8(edtDeviceSerial.getText()
					.toString());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			Log.d(TAG, "wsy getDeviceNameUtf8 exception");
		}
		return deviceSerial;
	}

	/**
	 * Unlike the name and serial, the phone number is trimmed before conversion, so " 123 " is
	 * sent as "123".
	 */
	private String getPhoneNumberUtf8() {
		String phoneNumber = null;
		try {
			phoneNumber = CommStringUtils.strToUtf8(edtPhoneNumber.getText()
					.toString().trim());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			Log.d(TAG, "wsy getPhoneNumber exception");
		}
		return phoneNumber;
	}

	/**
	 * Resolves the current room name to a local room id and then to a Room record. Without that
	 * record there is no room number to send, so the user gets an alert and null is returned.
	 * Otherwise the request carries the user name, access type, IMEI, room number and the three
	 * form fields, serialised by getStringElement.
	 */
	protected String createSendMessage() {
		String strRoomName = mApp.getRoomName();
		int localRoomIdByRoomName = cdo.getLocalRoomIdByRoomName(strRoomName);

		Room roomInfo = cdo.getLocalRoomInfoByRoomId(localRoomIdByRoomName);
		if (roomInfo == null) {
			Log.d(TAG, "wf+++ ,sendAddingStoveRequestToServer-1，Failed to get room No!!!");
			AlertDialogToast.showAlertDialog(mContext, "无法获取房间信息，添加设备失败。");
			return null;
		}

		InfoElementBuilder ie = new InfoElementBuilder(MessageStream.MSG_CODE_UNIFIED_OPER);
		ie.addElement(IEParseBase.MSG_TAG_ACCESS_ID, mApp.getUserName());
		ie.addElement(IEParseBase.MSG_TAG_ACCESS_TYPE, IEParseBase.IE_VALUE_ACCESS_TYPE_APP);
		ie.addElement(IEParseBase.MSG_TAG_MOBILE_STATION_ID, mApp.getTelephoneInfo().getImei());
		ie.addElement(IEParseBase.MSG_TAG_UNIFIED_CODE, "6");
		ie.addElement(IEParseBase.MSG_TAG_ROOM_NO, roomInfo.getRoomNo());
		ie.addElement(IEParseBase.MSG_TAG_DEVICE_NAME, getDeviceNameUtf8());
		ie.addElement(IEParseBase.MSG_TAG_DEVICE_TYPE, "0000");
		ie.addElement(IEParseBase.MSG_TAG_DEVICE_ID, getDeviceSerialUtf8());
		ie.addElement(IEParseBase.MSG_TAG_PHONE_NUMBER, getPhoneNumberUtf8());

		return ie.getStringElement();
	}

	/**
	 * Uses the same form fields and room lookup as createSendMessage, but stores the local room id
	 * rather than the server room number. The device number and state are filled in by
	 * onAddSuccess. It reads the edit texts again, so it reflects their content when the reply
	 * arrives, not when OK was pressed.
	 */
	protected Appliance createAppliance() {
		String strRoomName = mApp.getRoomName();
		int localRoomIdByRoomName = cdo.getLocalRoomIdByRoomName(strRoomName);

		Appliance app = new Appliance();
		app.setRoomId(localRoomIdByRoomName);
		app.setName(getDeviceNameUtf8());
		app.setESerials(getDeviceSerialUtf8());
		app.setType("0000");
		app.setOwner(mApp.getUserName());

		return app;
	}

	/**
	 * The reply comes back later through httpOpResultFeedBack.
	 */
	private void sendMsg2Server(String sendMsg) {
		HttpThreadPoolUtils.executeSendMessage(sendMsg, this);
	}

	/**
	 * Any message code other than the unified-operation ack counts as failure and closes the
	 * screen without touching the database. Otherwise proccess() runs before isSuccess and the
	 * getters are read.
	 */
	private void processAddStoveAckMsg(String msg) {
		Log.d(TAG, "wf+++ processAddStoveAckMsg-0, msg = " + msg);

		MessageStream ms = new MessageStream(msg);
		int msgCode = ms.getMessageCode();
		if (msgCode != MessageStream.MSG_CODE_UNIFIED_OPER_ACK) {
			String message = "服务器增加失败, 消息码是 " + msgCode;
			Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
			finish();
			return;
		}

		String msgBody = ms.getMessageBody();
		AddinStoveAckProc addStoveAckProc = new AddinStoveAckProc(msgBody);
		addStoveAckProc.proccess();
		if (addStoveAckProc.isSuccess()) {
			
			onAddSuccess(addStoveAckProc);
		} else {
			onAddFail(addStoveAckProc);
		}

		finish();
	}

	/**
	 * Maps the server's error code to text through ErrorCode, then shows it and logs it; nothing
	 * is written locally.
	 */
	private void onAddFail(AddinStoveAckProc addStoveAckProc) {
		int nErrCode = addStoveAckProc.getErrCode();

		String errMsg = ErrorCode.getString(ErrorCode.TYPE_LOGIN, nErrCode);

		Toast.makeText(mContext, errMsg, Toast.LENGTH_SHORT).show();
		try {
			logManager.printLog(CommStringUtils.utf8ToStr(mApp.getUserName()), CommStringUtils.utf8ToStr(mApp
                    .getCurrentStoveName()), "添加集成灶",
                    errMsg + "，errCode = " + nErrCode);
		} catch (UnsupportedEncodingException e) {
			// A decoding failure only skips the log entry; the toast has already been shown.
			e.printStackTrace();
		}
	}

	/**
	 * The appliance is inserted first because the stove row needs its generated id. A negative id
	 * from addAppliance skips the stove insert, and the user is told the add failed. Success is
	 * reported only when both inserts return a non-negative id.
	 */
	private void onAddSuccess(AddinStoveAckProc addStoveAckProc) {
		boolean bAddSuccess = false;

		mAppliance = createAppliance();

		String deviceNo = addStoveAckProc.getDeviceNo();
		Log.d(TAG, "wsy onAddSuccess, deviceNo = " + deviceNo);
		mAppliance.setDeviceNo(deviceNo);

		int connected = addStoveAckProc.getDeviceState();
		mAppliance.setState(connected);
		Log.d(TAG, "wsy onAddSuccess connected = " + connected);

		// 把设备加入家居设备表
		long applianceId = cdo.addAppliance(mAppliance);
		Log.d(TAG, "wsy onAddSuccess, applianceId = " + applianceId);
		if (applianceId >= 0L) {
			Stove stoveInfo = new Stove();
			stoveInfo.setApplianceId(applianceId);

			Stove parsedStove = addStoveAckProc.getStove();

			// If the reply has no parsed stove, a stove row holding only the appliance id is still
			// inserted.
			if (null != parsedStove) {
				stoveInfo.setPowerStatus(parsedStove.getPowetStatus());
				stoveInfo.setDisinfect(parsedStove.getDisinfect());
				stoveInfo.setChildrenLock(parsedStove.getChildrenLock());
				stoveInfo.setDryingState(parsedStove.getDryingState());
				stoveInfo.setCooking(parsedStove.getCooking());
				stoveInfo.setDryingTime(parsedStove.getDryingTime());
				stoveInfo.setDisinfectTime(parsedStove.getDisinfectTime());
				stoveInfo.setSmokeATemperature(parsedStove.getSmokeATemperature());
				stoveInfo.setSmokeBTemperature(parsedStove.getSmokeBTemperature());
			}

			long stoveId = cdo.addStove(stoveInfo);// 把集成灶添加到集成灶表.
			Log.d(TAG, "wf+++ processAddStoveAckMsg-3, stoveId = " + stoveId);
			if (stoveId >= 0L) {
				// 添加到本地数据库成功
				bAddSuccess = true;
			}
		}

		Toast.makeText(mContext, (bAddSuccess ? "增加成功" : "增加失败"),
				Toast.LENGTH_SHORT).show();
		try {
			// The log records the outcome of the local inserts, not only the server's answer.
			logManager.printLog(CommStringUtils.utf8ToStr(mApp.getUserName()),
                    CommStringUtils.utf8ToStr(mApp.getCurrentStoveName()),
                    "添加集成灶", bAddSuccess ? "成功" : "失败");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void httpOpResultFeedBack(int retCode, String respString) {
		Log.d(TAG, "wf+++ httpOpResultFeedBack-0, respString = " + respString);

		// A null response, or a network error (0xff with the exception text), is dropped and the
		// screen stays open. A server reply is posted to the handler, so parsing, toasts and
		// finish() run on the handler's thread.
		if (retCode == HttpURLConnection.HTTP_OK && respString != null) {
			Bundle bundle = new Bundle();
			// The body travels in a Bundle under Global.KEY_MSG_BODY, the key that handleMessage
			// reads back.
			bundle.putString(Global.KEY_MSG_BODY, respString);

			Message msg = handler.obtainMessage();
			msg.what = MSG_ADD_STOVE_ACK;
			msg.setData(bundle);
			handler.sendMessage(msg);
		}

	}

	/**
	 * Created in a field initializer, so it binds to the Looper of the thread that constructs the
	 * activity; processAddStoveAckMsg, its toasts and finish() run there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			String respMsg = msg.getData().getString(Global.KEY_MSG_BODY);

			Log.d(TAG, "wf+++ handleMessage-0, what = " + what
					+ ",respMsg = " + respMsg);

			// Only MSG_ADD_STOVE_ACK is handled; other what values do nothing.
			switch (what) {
			case MSG_ADD_STOVE_ACK:
				processAddStoveAckMsg(respMsg);
				break;
			}
		}
	};

	@Override
	public void stopOperateCallback() {
		// Reached through the callback registered in onResume; it shows a toast naming this
		// screen, then the re-login dialog.
		Log.d(TAG, "wf+++ stopOperateCallback-0, Entry.");
		Toast.makeText(this, "我是AddStoveActivity", Toast.LENGTH_SHORT).show();
		showRestartLoginDialog();
	}

	/**
	 * Both buttons set the same result code and differ only in the action string, "relogin" or
	 * "exit", stored under Global.ACTIVITY_RESULT_ACTION. The result is set before finish() so
	 * that it is delivered to the caller.
	 */
	private void showRestartLoginDialog() {
		AlertDialog.Builder alertBuild = new AlertDialog.Builder(this);
		alertBuild.setTitle(R.string.dialog_tip);
		alertBuild.setMessage(R.string.relogin_tip);
		alertBuild.setPositiveButton(R.string.relogin,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						setActivityResult(
								Global.RESULT_CODE_223_EXIT_OR_LOGIN,
								"relogin");
						dialog.dismiss();
						finish();
					}
				});
		alertBuild.setNegativeButton(R.string.exit,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						setActivityResult(
								Global.RESULT_CODE_223_EXIT_OR_LOGIN,
								"exit");
						dialog.dismiss();
						finish();
					}
				});
		alertBuild.create().show();
	}
	
	/**
	 * Wraps the action in an Intent bundle and sets it as this activity's result; it does not
	 * finish the activity itself.
	 */
	private void setActivityResult(int resultCode, String action) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString(Global.ACTIVITY_RESULT_ACTION, action);
		intent.putExtras(bundle);
		this.setResult(resultCode, intent);
	}
}
