/*
 * Lets the user adjust a disinfect or drying duration for the current appliance and sends it to
 * the server. The starting "HH:MM" value and its type label come from the launching intent. The
 * +/- buttons change mHour and mMinutes in steps of 1 hour or 10 minutes and refuse to go below
 * 0:30 or above 2:00; composeTime, run after every click, redraws the text and refreshes
 * mTotalMinutes. Confirm encodes the minutes as a hex control action, wraps it with user, phone
 * and appliance elements, sends it over HTTP, saves it to the database and finishes. The HTTP
 * reply is passed through the handler, where a successful ack saves the value again, notifies
 * stove listeners and writes an operation log.
 */
package com.galnorel.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvoro.android.commonlib.AlertDialogToast;
import com.fenvoro.android.commonlib.CommStringUtils;
import com.fenvoro.android.commonlib.HttpThreadPoolUtils;
import com.fenvoro.android.commonlib.IHttpOpResult;
import com.fenvoro.android.commonlib.LogManager;
import com.galnorel.R;
import com.galnorel.database.Appliance;
import com.galnorel.database.CustDBOperator;
import com.galnorel.database.Stove;
import com.galnorel.global.Global;
import com.galnorel.global.MessageStream;
import com.galnorel.iface.IStopOperate;
import com.galnorel.infoelement.IEParseBase;
import com.galnorel.infoelement.InfoElementBuilder;
import com.galnorel.serverack.StoveOperAckParseProc;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;

/**
 * 消毒和烘干的时间设置界面
 */
public class DisinfectAndDryingTimeSettingActivity extends BaseActivity implements View.OnClickListener, IHttpOpResult,IStopOperate{
	private static final String TAG="DisinfectAndDryingTimeSettingActivity";
	/**
	 * This is the only message code the handler acts on; any other what value is ignored.
	 */
	private final int MSG_RESPONSE_FROM_SERVER = 0;

	private final String EXTRA_RESPONSE_CODE = "RESPONSE_CODE";
	private final String EXTRA_MESSAGE_BODY = "MESSAGE_BODY";
	
	private Context mContext;//上下文
	private StoveApplication mStoveApplication = null;
	private Appliance mApplianceInfo = null; // 当前支持的电器
	private Toast mToast = null;
	private CustDBOperator cdo = null;
	private TextView tvTimeShow;// 时间显示
	private int mHour = 0;
	private int mMinutes = 0;
	/**
	 * Holds hour*60+minutes and is kept in step by initViews and composeTime; it is the value
	 * encoded in the command and stored in the database.
	 */
	private int mTotalMinutes = 0;
	private String mStrTime = "";
	/**
	 * The exact strings "消毒时间" and "烘干时间" in this label choose the display title, the action type
	 * code and which database column is written.
	 */
	private String mStrTimeType = "";
	private String mTime = "";
	
	private LogManager logManager;// 操作日志
	
	private TextView tvTimeTypeName;// 消毒和烘干
	private Button btnConfirm;
	private Button btnCancel;
	private ImageButton imgBtnHourAdding;
	private ImageButton imgBtnHourCutting;
	private ImageButton imgBtnMinutesAdding;
	private ImageButton imgBtnMinutesCutting;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_disinfect_drying_time_setting);
		
		mContext = this;
		cdo = new CustDBOperator(this);
		mStoveApplication = (StoveApplication) getApplication();
		
		// 如果传递进来的时间是12:34
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// getExtras must be non-null and hold both keys, because initViews dereferences both
		// strings.
		mStrTimeType = bundle.getString("time_type");// 需要设置烘干/消毒时间
		mTime = bundle.getString("time");
		Log.d(TAG, "dbg+++ ,onCreate , mStrTimeType =  " + mStrTimeType + ", mTime = " + mTime);
		
		initViews();
		
		logManager = new LogManager(mContext, this.getResources().getString(R.string.app_name));
	}
	
	private void formatTime(String oldTime){
		Log.d(TAG, "trc mTime before is " + oldTime);
		StringBuilder sb; 
		sb = new StringBuilder(oldTime);
		// setCharAt(2) requires oldTime to have at least three characters, otherwise it throws
		// StringIndexOutOfBoundsException; the builder is then discarded.
		sb.setCharAt(2, ':');
		Log.d(TAG, "trc mTime after is " + sb.toString());
	}
	
	void initViews(){
		btnConfirm = (Button) findViewById(R.id.btn_mod_time_ok);
		btnCancel = (Button) findViewById(R.id.btn_mod_time_cancel);
		btnConfirm.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		
		tvTimeShow = (TextView) findViewById(R.id.tv_time_show);
		tvTimeShow.setText(mTime);		
		
		// 仅打印日志，不修改mTime
		formatTime(mTime);
		
		// mTime must contain a colon with text on both sides, or time[1] throws. For "01:20" this
		// gives mHour 1, mMinutes 20 and mTotalMinutes 80.
		String[] time = mTime.split(":");
		Log.d(TAG, "dbg+++ ,initViews-1, time[0] =  " + time[0] + ", time[1] = " + time[1]);
		mHour = CommStringUtils.convertStrDec2Int(time[0]);
		mMinutes = CommStringUtils.convertStrDec2Int(time[1]);
		mTotalMinutes = mHour * 60 + mMinutes;
		Log.d(TAG, "dbg+++ ,initViews-2, mHour =  " + mHour + ", mMinutes = " + mMinutes);
		
		// [+]
		imgBtnHourAdding = (ImageButton) findViewById(R.id.imgbtn_hour_adding);
		// [-]
		imgBtnHourCutting = (ImageButton) findViewById(R.id.imgbtn_hour_cutting);
		// [+]
		imgBtnMinutesAdding = (ImageButton) findViewById(R.id.imgbtn_minutes_adding);
		// [-]
		imgBtnMinutesCutting = (ImageButton) findViewById(R.id.imgbtn_minutes_cutting);
		
		imgBtnHourAdding.setOnClickListener(this);
		imgBtnHourCutting.setOnClickListener(this);
		imgBtnMinutesAdding.setOnClickListener(this);
		imgBtnMinutesCutting.setOnClickListener(this);
		
		tvTimeTypeName = (TextView) findViewById(R.id.tv_time_type_name);
		tvTimeTypeName.setText(mStrTimeType);
		
		// Replaces the raw label set just above with a "maximum" title for the two known types;
		// any other label is shown unchanged.
		if (mStrTimeType.equals("烘干时间")) {
			tvTimeTypeName.setText("最大烘干时间");
		} else if (mStrTimeType.equals("消毒时间")) {
			tvTimeTypeName.setText("最大消毒时间");			
		}
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		Log.d(TAG, "dbg+++ onPause, entry");
		mStoveApplication.registerCurrentActivityCallback(null);
	}

	@Override
	protected void onResume() {
		super.onResume();
	    Log.d(TAG, "dbg+++ onResume, entry");
		// Registering with the application on resume and clearing the registration on pause limits
		// stopOperateCallback, and the dialog it shows, to the time this screen is in front.
		mStoveApplication.registerCurrentActivityCallback(this);
	}	
	

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		// [+]
		case R.id.imgbtn_hour_adding:
			proccessAddingHour();
			break;

		// [+]
		case R.id.imgbtn_minutes_adding:
			proccessAddingMinutes();
			break;
		// [-]
		case R.id.imgbtn_hour_cutting:
			proccessCuttingHour();
			break;
		// [-]
		case R.id.imgbtn_minutes_cutting:
			proccessCuttingMinutes();
			break;
		case R.id.btn_mod_time_cancel:
			finish();
			break;
		case R.id.btn_mod_time_ok:
			// The value sent is mTotalMinutes from the last composeTime or initViews, which is
			// what is on screen. saveToDB relies on mApplianceInfo, which SendCommand loads just
			// before it.
			stove_TimeSetting(mStrTimeType);
			saveToDB();
			finish();
			break;
		default:
			break;
		}
		// Runs for every click, including clicks the limit checks rejected and clicks on cancel or
		// confirm after finish, so the text always matches mHour and mMinutes.
		composeTime();
	}
	
	// 加1小时
	private void proccessAddingHour(){
		// From 0:xx the hour can always go up (0:40 becomes 1:40). From 1:xx only 1:00 may become
		// 2:00, so the value never passes 2:00.
		if (mHour < 1){
			mHour++;
		}else if(mHour == 1 && mMinutes == 0){
			mHour++;
		}else{
			mToast = AlertDialogToast.showToast(this, mToast, "已经到最大值");
		}
	}
	
	// 减1小时
	private void proccessCuttingHour(){
		// The lower limit is 0:30, so 1:10 cannot become 0:10.
		if (mHour > 1 || (mHour == 1 && mMinutes >= 30)){
			mHour--;
		}else{
			mToast = AlertDialogToast.showToast(this, mToast, "已经到最小值");
		}
	}

	// 加10分钟
	private void proccessAddingMinutes(){
		// At 2:00 or more the minutes are forced to 0, which clamps the value to exactly 2:00.
		if (mHour >= 2){
			mToast = AlertDialogToast.showToast(this, mToast, "已经到最大值");
			mMinutes = 0;
		}else{
			mMinutes = mMinutes + 10;
			// Carries into the hour, so 1:50 plus 10 gives 2:00.
			if (mMinutes >= 60){
				mHour ++;
				mMinutes = 0;
			}
		}
	}
	
	// 减10分钟
	private void proccessCuttingMinutes(){
		// A value of 0:30 or below cannot shrink, which keeps the 0:30 floor.
		if(mHour == 0 && mMinutes <= 30){
			mToast = AlertDialogToast.showToast(this, mToast, "已经到最小值");
		}else if (mMinutes >= 10){
			mMinutes = mMinutes - 10;
		}else{
			if (mHour > 0){				
				mHour --;
				// Borrows from the hour when the minutes are under 10, so 1:00 becomes 0:50.
				mMinutes = 60 + mMinutes - 10;
			}else{			
				mToast = AlertDialogToast.showToast(this, mToast, "已经到最小值");			
			}
		}
	}
	
	// 根据（小时，分钟）值的变化，显示（小时：分钟），如“03:20”
	private void composeTime(){
		// Each part is always two digits, so 2:00 shows as "02:00".
		mStrTime = String.format("%02d", mHour) + ":" + String.format("%02d", mMinutes);
		tvTimeShow.setText(mStrTime);
		// 计算总的设置分钟数
		mTotalMinutes = mHour * 60 + mMinutes;
	}
	
	private void stove_TimeSetting(String timeType){// 设置烘干时间和消毒
		// 格式: 类型码 + 4位十六进制长度 + 十六进制总分钟数
		String action = "";
		// Between 30 and 120 minutes the hex string is always two characters, so the length field
		// is "0002". For example, 80 minutes gives "50", the disinfect action "000A000250" and the
		// drying action "000B000250". If the label matches neither type, action stays empty and is
		// passed on as it is.
		String strTotalMinutes = String.format("%02x", mTotalMinutes);
		
		if (mStrTimeType.equals("消毒时间")) {
			action = "000A" + String.format("%04x", strTotalMinutes.length()) + strTotalMinutes;
		} else if (mStrTimeType.equals("烘干时间")) {
			action = "000B" + String.format("%04x", strTotalMinutes.length()) + strTotalMinutes;
		}
		
		Log.d(TAG, "dbg+++ ,stove_TimeSetting, action =  " + action);
		SendCommand(action);
	}
	
	private void SendCommand(String action) {
		// Elements are added in this order: access type, user name, IMEI, then appliance number,
		// device serial and the action.
		InfoElementBuilder sie = new InfoElementBuilder(MessageStream.MSG_CODE_CONTROL_DEV);

		String userName = mStoveApplication.getUserName();
		String imei = mStoveApplication.getTelephoneInfo().getImei();
		Log.d(TAG, "trc imei = '" + imei + "'");
		sie.addElement(IEParseBase.MSG_TAG_ACCESS_TYPE, IEParseBase.IE_VALUE_ACCESS_TYPE_APP); // unique sequence, no need
									// to care.
		sie.addElement(IEParseBase.MSG_TAG_ACCESS_ID, userName);
		sie.addElement(IEParseBase.MSG_TAG_MOBILE_STATION_ID, imei);

		// Stores the appliance in the field, looked up by the current stove name and user, which
		// is how saveToDB finds it later.
		mApplianceInfo = cdo.getApplianceInfoByName2(mStoveApplication.getCurrentStoveName(),
				mStoveApplication.getUserName()); // 获得当前电器的信息
		if (mApplianceInfo != null) {
			String strApplianceId = "" + mApplianceInfo.getApplianceId();
			String eSerails = mApplianceInfo.getESerials();

			sie.addElement(IEParseBase.MSG_TAG_DEVICE_NO, strApplianceId);
			sie.addElement(IEParseBase.MSG_TAG_DEVICE_ID, eSerails);

			/* construct spec ie and send to server. */
			sie.addElement(IEParseBase.MSG_TAG_CONTROL_ACTION, action);

			String sendMsg = sie.getStringElement();
			Log.d(TAG, "dbg+++ ,SendCommand, sendMsg =  " + sendMsg);			
			
			// Passes this activity as the IHttpOpResult, so the reply arrives in
			// httpOpResultFeedBack.
			HttpThreadPoolUtils.executeSendMessage(sendMsg, this); // 发送命令给服务器
		} else {
			// Without an appliance nothing is sent and mApplianceInfo stays null, so saveToDB also
			// does nothing.
			mToast = AlertDialogToast.showToast(this, mToast, "没有电器信息，请选择一个电器信息");
		}
	}
	
	// 处理服务端对烘干/消毒时间命令的应答，成功后保存到数据库
	private void proccessTimeSettingResp(int respCode, String respMsg){
		Log.d(TAG, "dbg+++ ,proccessTimeSettingResp, respCode =  " + respCode + ", respMsg = " + respMsg);
		// Any status other than 200 is reported as a send failure without parsing the body.
		if (respCode != HttpURLConnection.HTTP_OK) {
			mToast = AlertDialogToast.showToast(this, mToast, "发送命令失败，请数据连接后重新发送");
		} else { // 如果返回200
			// 根据服务器的返回，解析其中的命令返回部分
			MessageStream ms = new MessageStream(respMsg);
			String msgBody = ms.getMessageBody();

			// 解析命令字符串
			StoveOperAckParseProc stoveOpAck = new StoveOperAckParseProc(this, msgBody);
			stoveOpAck.stoveOperAckProc();

			// 操作成功
			if (stoveOpAck.isSuccess() || stoveOpAck.isExist13()) {
                // 发送命令的时候，保存到数据库，不一定可靠
				// 在这里保存到数据库
				Log.d(TAG, "dbg+++ ,proccessTimeSettingResp, control ok.");
				saveToDB();
				
				mToast = AlertDialogToast.showToast(this, mToast, "设置成功！");				
				mStoveApplication.sendBroadcastMsgToNotifyStoveStatusChanged(); // 通知电器状态已改变

				// utf8ToStr can throw UnsupportedEncodingException; that failure is only printed,
				// and by then the toast and broadcast have already gone out.
				try {
					logManager.printLog(CommStringUtils.utf8ToStr(mStoveApplication.getUserName()), 
							CommStringUtils.utf8ToStr(mStoveApplication.getCurrentStoveName()),
							"消毒烘干", 
							"成功"
							);
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				
			} else {
				mToast = AlertDialogToast.showToast(this, mToast, "操作失败！");
				
				try {
					logManager.printLog(CommStringUtils.utf8ToStr(mStoveApplication.getUserName()), 
							CommStringUtils.utf8ToStr(mStoveApplication.getCurrentStoveName()),
							"消毒烘干操作", 
							"失败"
							);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	private void saveToDB(){
		if (mApplianceInfo == null) {
			return;
		}
		int applianceId = mApplianceInfo.getApplianceId();
		Log.d(TAG, "dbg+++ ,saveTimeIntoDB, applianceId =  " + applianceId);
		// Without a stove row for this appliance there is nothing to update.
		Stove stoveInfo = cdo.getStoveInfoByApplianceId(applianceId);
		if (stoveInfo == null) {
			return;
		}
		
		Log.d(TAG, "trc saveToDB mTotalMinutes = " + mTotalMinutes);
		// Stored as the same lowercase hex string used in the command, so 120 minutes is stored as
		// "78". For any other type label no field changes, but the row is still updated.
		String setttingTime = String.format("%02x", mTotalMinutes);
		if (mStrTimeType.equals("消毒时间")) {
			stoveInfo.setDisinfectTotal(setttingTime);
		} else if (mStrTimeType.equals("烘干时间")) {
			stoveInfo.setDryingTotal(setttingTime);
		}
		
		cdo.updateStoveInfo(stoveInfo);
	}
	
	// 发送命令消息-----------------start------------------------------
	/**
	 * 服务器应答，实现 IHttpOpResult
	 */
	@Override
	public void httpOpResultFeedBack(int retCode, String result) {
		Log.d(TAG, "dbg+++ ,httpOpResultFeedBack, respCode =  " + retCode + ", respMsg = " + result);
		
		// A null result is dropped, so no toast, save or log happens for it.
		if (result != null) {
			Bundle bundle = new Bundle();
			bundle.putInt(EXTRA_RESPONSE_CODE, retCode);
			bundle.putString(EXTRA_MESSAGE_BODY, result);
			// Code and body are copied into a Bundle and posted, so proccessTimeSettingResp runs
			// on the handler's thread rather than the caller's.
			Message msg = handler.obtainMessage();
			msg.what = MSG_RESPONSE_FROM_SERVER;
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}

	/**
	 * Created without an explicit Looper, so it binds to the thread that constructs the activity,
	 * which is the Android main thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			int what = msg.what;
			switch (what) {
			case MSG_RESPONSE_FROM_SERVER:
				Bundle bundle = msg.getData();
				int respCode = bundle.getInt(EXTRA_RESPONSE_CODE);
				String respMsg = bundle.getString(EXTRA_MESSAGE_BODY);

				proccessTimeSettingResp(respCode, respMsg);
				break;
			default:
				break;
			}
		}
	};
	// 发送命令消息-----------------end-------------------------------

	@Override
	public void stopOperateCallback() {
		Log.d(TAG, "dbg+++ stopOperateCallback-0, Entry.");
		
		showRestartLoginDialog();
	}
	
	private void showRestartLoginDialog(){
		final AlertDialog.Builder alertBuild = new AlertDialog.Builder(this);
		alertBuild.setTitle(R.string.dialog_tip);
		alertBuild.setMessage(R.string.relogin_tip);
		alertBuild.setPositiveButton(R.string.relogin,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Both buttons return RESULT_CODE_223_EXIT_OR_LOGIN; the caller tells them
						// apart by the ACTIVITY_RESULT_ACTION extra, "relogin" or "exit".
						setActivityResult(Global.RESULT_CODE_223_EXIT_OR_LOGIN,
								"relogin");
						dialog.dismiss();

						DisinfectAndDryingTimeSettingActivity.this.finish();
					}
				});
		alertBuild.setNegativeButton(R.string.exit,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						setActivityResult(Global.RESULT_CODE_223_EXIT_OR_LOGIN,
								"exit");
						dialog.dismiss();

						DisinfectAndDryingTimeSettingActivity.this.finish();
					}
				});
		AlertDialog dialog = alertBuild.create();
		dialog.show();
	}	

	/**
	 * The result has to be set before finish for the calling activity to receive it.
	 */
	private void setActivityResult(int resultCode, String string) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString(Global.ACTIVITY_RESULT_ACTION, string);
		intent.putExtras(bundle);
		setResult(resultCode, intent);
	}
}
