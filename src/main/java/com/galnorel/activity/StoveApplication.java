/*
 * Holds process-wide state for the stove app and drives the periodic device-status query loop.
 * Login details, the IMSI and the current stove name are persisted in SharedPreferences. SIM and
 * phone fields are read into one TelephoneInfo at startup, then refreshed or reset on each
 * connectivity broadcast. After setLoginSuccess(true) a query thread is started with this object,
 * and each non-null reply reaching httpOpResultFeedBack is passed to the main-thread handler. The
 * handler parses the reply, broadcasts a status change or an exit, and re-enables sending. A
 * 15-second watchdog is armed whenever sending is enabled and stopped when a reply is handled; if
 * sending is still off when it fires, it turns sending back on.
 */
package com.galnorel.activity;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.fenvoro.android.commonlib.CrashHandler;
import com.fenvoro.android.commonlib.IHttpOpResult;
import com.galnorel.database.Appliance;
import com.galnorel.database.CustDBOperator;
import com.galnorel.database.Stove;
import com.galnorel.global.Global;
import com.galnorel.global.MessageStream;
import com.galnorel.global.TelephoneInfo;
import com.galnorel.iface.IStopOperate;
import com.galnorel.runnable.ApplianceStatusRequeryRunnalbe;
import com.galnorel.serverack.PeriodicDeviceStatusQueryAckProc;

import java.net.HttpURLConnection;
import java.util.Timer;
import java.util.TimerTask;

/**
 * As the Application subclass, one instance lives for the whole process, and its fields are the
 * state shared between components.
 */
public class StoveApplication extends Application implements IHttpOpResult {
	
	private final String TAG = "StoveApplication";
	
	private Context mContext;
	private final String PREFER_APPLIANCE_NAME = "prefer_stove_name";
	private NetworkInfo netInfo;
	private ConnectivityManager mConnectivityManager;
	private TelephoneInfo telePhoneInfo;
	private String userName = "";
	private String passWord = "";
	private String houseName = "";
	private String _roomName = "";
	private CustDBOperator cdo = null;
	/**
	 * These two counters are static and shared process-wide. getTransactionId and
	 * getMessageSequenceCode return the current value and then increment it, so the first call of
	 * each yields 0 and the next yields 1.
	 */
	private static long transactionId = 0;
	private static long mMessageSequenceCode = 0;
	private IStopOperate mIStopOperateCallback;
	
	// 主页面界面对象
	private MainOperationViewFragment mMainOperfragment;
	
	public boolean getExitFlag() {
		return exitFlag;
	}
	public void setExitFlag(boolean exitFlag) {
		this.exitFlag = exitFlag;
	}

	private static final String QUERY_PERIOD  = "f";
	private boolean sendComplete = false;
	private boolean exitFlag = false;
	
	private final int  MSG_STARTUP_DEVICE_REQUEST = 0;
	private final int  MSG_PERIODIC_DEVICE_STATUS_QUERY_ACK = 1;
	private final int  MSG_SHOW_RESTART_LOGIN_DIALOG = 2;
	private final int  MSG_RESTART_LOGIN_ACTIVITY = 3;	
	
	private Thread mApplianceStatusRequeryThread = null;
	/**
	 * Gate for the periodic query loop. It is set through enableSendPeriodMessage and read through
	 * canSendPeriodMessage, and the watchdog task turns it back on when it finds it off.
	 */
	private boolean mCanSendPeriodMessage = false;

	// 是否需要设备的所有信息
	private boolean mNeedDeviceAllInfo = false;
	// 是否定时开始查询服务器
	private boolean mStartPeriodQuery = true;
	// 消毒时间是否变化了
	private boolean mDisinfectTimeChanged = false;
	// 烘干时间是否变化了
	private boolean mDryingTimeChanged = false;
	
	// 看门狗定时器
	private Timer mTimer = null;
	
	// 看门狗定时器任务
	private TimerTask mTimerTask = null;
	
	@Override
	public void onCreate() {
		super.onCreate();
		mContext = getApplicationContext();
		cdo = new CustDBOperator(mContext);
		
		Log.d(TAG, "wf+++ onCreate.");
		// The connectivity manager is fetched before the receiver is registered because
		// mNetReceiver.onReceive dereferences it on every broadcast.
		mConnectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(mNetReceiver, mFilter);
		// initGlobal also fills telePhoneInfo, so getTelephoneInfo already returns a populated
		// holder once onCreate has finished, before any connectivity broadcast.
		initGlobal();
		
		CrashHandler.getInstance().init(getApplicationContext());
	}
	
	/**
	 * Both version fields come from this package's own PackageInfo. If that lookup throws, the
	 * exception is only logged and the telephone info is still read afterwards.
	 */
	public void initGlobal() {
		try {
			Global.localVersion = getPackageManager().
					getPackageInfo(getPackageName(), 0).versionCode;
			Global.userVersion = getPackageManager().
					getPackageInfo(getPackageName(), 0).versionName;
			Log.d(TAG, "wf+++ initGlobal" + 
					",  localVersion = " + Global.localVersion + 
					", userVersion = " + Global.userVersion);			
			
			// 首先设置服务器版本号为1
			Global.serverVersion = 1;									
		} catch (Exception e) {
			Log.d(TAG, "wf+++ initGlobal" + 
					", Exception = " + e);
		}
		getTelephoneInfoFromCard();
	}
	
	/**
	 * Created while the Application is constructed, so it binds to the main thread's looper. Query
	 * replies posted here are therefore parsed, and the flag and watchdog updated, on one thread
	 * rather than on the HTTP caller's thread.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			int what = msg.what;
			Log.d(TAG, "wf+++ handleMessage-0, "
					+ " what = " + what);		
			switch (what) {
				// Only MSG_PERIODIC_DEVICE_STATUS_QUERY_ACK is posted within this class; this case
				// and MSG_SHOW_RESTART_LOGIN_DIALOG consume the message without acting.
				case MSG_STARTUP_DEVICE_REQUEST: {
					// 处理灶具开机请求的回应内容
					break;
				}
				
				case MSG_PERIODIC_DEVICE_STATUS_QUERY_ACK: {
					// 周期性数据查询请求的回复
					Bundle bundle = msg.getData();
					// These keys match the ones httpOpResultFeedBack writes into the bundle.
					int statusCode = bundle.getInt(Global.KEY_STATUS_CODE);
					String respMsg = bundle.getString(Global.KEY_MSG_BODY);
					PeriodicDevStatusQueryAckProc(statusCode, respMsg);
					break;
				}				
				
				case MSG_SHOW_RESTART_LOGIN_DIALOG: {
					break;
				}	
				
				case MSG_RESTART_LOGIN_ACTIVITY: {
					startLoginActivity();
					break;
				}				
				
				default: {
					break;
				}
			}
		}
	};
	
	// 广播接受者
	private BroadcastReceiver mNetReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
		    // A null active network and an unavailable one are handled alike: the SIM fields are
		    // reset and the disconnected toast is shown. Only an available network re-reads the
		    // card.
		    netInfo = mConnectivityManager.getActiveNetworkInfo();
		    if (netInfo != null) {
		    	if (netInfo.isAvailable()) {
		    		Log.d(TAG, "wf+++ ,network connection.");
		    		Toast.makeText(context,"网络已连接！", Toast.LENGTH_SHORT).show();
		    		getTelephoneInfoFromCard();
		    	} else {
		    		Log.d(TAG, "wf+++ ,network disconnection.");
		    		Toast.makeText(context,"网络已断开！", Toast.LENGTH_SHORT).show();
		    		resetTelephoneInfoFromCard();
		    	}
		    } else {
		    	resetTelephoneInfoFromCard();
		    	Toast.makeText(context,"网络已断开！", Toast.LENGTH_SHORT).show();
		    }
		}
		
	};
	
	/**
	 * Creates the single shared TelephoneInfo lazily and overwrites every field on each call, so a
	 * caller holding the object from getTelephoneInfo sees the refreshed values.
	 */
	public void getTelephoneInfoFromCard() {
		TelephonyManager tm = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
		
		// 获取相关的手机卡信息, 默认分配完所有字段
		if (telePhoneInfo == null) {
			telePhoneInfo = new TelephoneInfo();
		}
		telePhoneInfo.setNetWorkType(tm.getNetworkType());	
		telePhoneInfo.setPhoneType(tm.getPhoneType());
		telePhoneInfo.setCountryIso(tm.getSimCountryIso());
		telePhoneInfo.setOperatorName(tm.getSimOperator());
		telePhoneInfo.setSerialsNumber(tm.getSimSerialNumber());

		String imei = tm.getDeviceId();
		telePhoneInfo.setImei(tm.getDeviceId());
		Log.d(TAG, "wf+++ ,getTelephoneInfoFromCard" + 
				", imei = " + imei);
		
		telePhoneInfo.setSimState(tm.getSimState());
		telePhoneInfo.setImsi(tm.getSubscriberId());
	}
	
	public void resetTelephoneInfoFromCard() {
		// 重置相关的手机卡信息, 默认分配完所有字段
		if (telePhoneInfo == null) {
			telePhoneInfo = new TelephoneInfo();
		}
	
		// Writes 255 into the three numeric fields and empty strings into the text fields. The
		// object is kept rather than dropped, so getTelephoneInfo never returns null once this has
		// run.
		telePhoneInfo.setNetWorkType(255);	
		telePhoneInfo.setPhoneType(255);
		telePhoneInfo.setCountryIso("");
		telePhoneInfo.setOperatorName("");
		telePhoneInfo.setSerialsNumber("");
		telePhoneInfo.setImei("");
		
		telePhoneInfo.setSimState(255);
		telePhoneInfo.setImsi("");
	}

	/**
	 * Does nothing when isLoginOk is false. On success it sets the query flag, arms the watchdog
	 * through enableSendPeriodMessage, and starts the query thread only when no thread is
	 * recorded, passing this for both constructor arguments.
	 */
	public void setLoginSuccess(boolean isLoginOk) {
		Log.d(TAG, "wf+++ setLoginSuccess-0 entry.");
		if (isLoginOk) {
			startPeriodQuery(true);
			enableSendPeriodMessage(true);
			
			Log.d(TAG, "wf+++ setLoginSuccess-1" + 
					" = " + mApplianceStatusRequeryThread);
			// startPeriodQuery(false) clears this reference, so a later successful login creates
			// and starts a new thread.
			if (mApplianceStatusRequeryThread == null) {
				// 启动设备状态周期性查询线程
				mApplianceStatusRequeryThread 
						= new Thread(new ApplianceStatusRequeryRunnalbe(this,
																		this));
				Log.d(TAG, "wf+++ setLoginSuccess-2" + 
						", 启动设备状态周期性查询, 当前的用户是 = " + getUserName());
				mApplianceStatusRequeryThread.start();
			} else {
				Log.d(TAG, "wf+++ setLoginSuccess-3.");
			}
		}
	}

	
	
	// 设置当前灶具名称
	public void setCurrentStoveName(String applianceName) {
		// 保存当前灶具名称
		SharedPreferences sp = getSharedPreferences("current_stove_name", 
				MODE_PRIVATE);
		// commit writes synchronously, so a getCurrentStoveName call made right after sees the new
		// name. With nothing stored, the getter returns an empty string.
		sp.edit().putString(PREFER_APPLIANCE_NAME, applianceName).commit();
	}
	
	// 获取当前灶具名信息
	public String getCurrentStoveName() {
		// 获取当前灶具名称
		SharedPreferences sp = getSharedPreferences("current_stove_name", 
				MODE_PRIVATE);
		return sp.getString(PREFER_APPLIANCE_NAME, "");
	}
	
	// 获取剔除背景信息的灶具名字
	public String getApplianceNameTrimmed() {
		String applianceName = getCurrentStoveName();
		// Strips one leading "0000": "0000Kitchen" becomes "Kitchen" and "00000A" becomes "0A". A
		// name without the prefix, or the empty default, is returned unchanged.
		if (applianceName.startsWith("0000")) {
			applianceName = applianceName.substring(4);
		}		
		return applianceName;
	}

	// 返回当前手机卡信息
	public TelephoneInfo getTelephoneInfo() {
		return telePhoneInfo;
	}

	public static long getTransactionId() {
		return transactionId++;		
	}
	
	public static long getMessageSequenceCode() {
		return mMessageSequenceCode++;		
	}

	public static String getQueryPeriod() {
		return QUERY_PERIOD;
	}

	
	// 设置是否能发送周期性数据包到服务成器
	synchronized public void enableSendPeriodMessage(boolean canSendMsg) {
		Log.d(TAG, "wf+++ enableSendPeriodMessage-1" + 
				", canSendMsg = " + canSendMsg);
		mCanSendPeriodMessage = canSendMsg;
		Log.d(TAG, "wf+++ enableSendPeriodMessage-2" + 
				", mCanSendPeriodMessage = " + mCanSendPeriodMessage);		
		// Only enabling arms the watchdog, and disabling leaves any pending timer running. A
		// second enable while a timer is pending does not restart its 15 s count, because
		// startWatchdogTimer keeps an existing Timer.
		if (mCanSendPeriodMessage) {
			startWatchdogTimer();
		}
	}

	// 是否能发送周期性数据包到服务成器
	public boolean canSendPeriodMessage() {
		return mCanSendPeriodMessage;
	}

	public void setSendCompleteFlag(boolean sendComplete) {
		this.sendComplete = sendComplete;
	}

	public boolean getSendCompleteFlag() {
		return sendComplete;
	}
	
	// 设置是否需要把设备的所有参数都更新
	public void needAllDeviceInfo(boolean isNeedDeviceAllInfo) {
		mNeedDeviceAllInfo = isNeedDeviceAllInfo;
	}
	
	// 是否需要把设备的所有参数都更新
	public boolean isNeedDeviceAllInfo() {
		return mNeedDeviceAllInfo;
	}
	
	// 用来重新设置灶的信息(重置灶的所有信息)
	public void ResetStoveInfo() {
		Log.d(TAG, "wf+++ ResetStoveInfo-0, Entry.");		
		// Looks up the appliance by the stored stove name and user name, then its stove row. It
		// writes back a new Stove carrying only the two ids, so every other column takes the value
		// of a freshly constructed Stove; a missing appliance or stove is only logged.
		String stoveName = getCurrentStoveName();
		// 获取当前灶具对应的设备信息
		Appliance applianceInfo = cdo.getApplianceInfoByName2(stoveName, 
														getUserName());	
		if (applianceInfo != null) {
			Stove stoveInfo;				
			int applianceId = applianceInfo.getApplianceId();
			stoveInfo = cdo.getStoveInfoByApplianceId(applianceId);
			Log.d(TAG, "wf+++ ResetStoveInfo-1.");	
			if (stoveInfo != null) {
				Stove tmpStoveInfo = new Stove();
				tmpStoveInfo.setStoveId(stoveInfo.getStoveId());
				tmpStoveInfo.setApplianceId(stoveInfo.getApplianceId());
				cdo.updateStoveInfo(tmpStoveInfo);
				Log.d(TAG, "wf+++ ResetStoveInfo-2.");				
			} else {
				Log.d(TAG, "wf+++ ResetStoveInfo-3.");							
			}
		} else {
			Log.d(TAG, "wf+++ ResetStoveInfo-4.");					
		}
	}
	
	// 注册当前子fragment的操作回调接口
	public void registerCurrentActivityCallback(IStopOperate cb) {
		mIStopOperateCallback = cb;
	}

	// 设置当前成功登录的用户名
	public void setUserName(String userName) {
		// The user name and the IMSI share this preferences file, while the password and the
		// remember flag live in a separate one. The getters fall back to "" or false when nothing
		// was saved.
		SharedPreferences sp = getSharedPreferences("current_username_file",
				MODE_PRIVATE);
		sp.edit().putString("current_username", userName).commit();		
	}
	
	// 获取当前成功登录的用户名
	public String getUserName() {
		SharedPreferences sp = getSharedPreferences("current_username_file",
				MODE_PRIVATE);
		// The preference is re-read on every call and cached in the userName field.
		userName = sp
				.getString("current_username", "");					
		return userName;
	}
	
	// 保存当前手机卡的imsi
	public void saveImsi(String imsi) {
		SharedPreferences sp = getSharedPreferences("current_username_file",
				MODE_PRIVATE);
		sp.edit().putString("imsi", imsi).commit();		
	}
	
	// 获取保存的imsi
	public String getSavedImsi() {
		SharedPreferences sp = getSharedPreferences("current_username_file",
				MODE_PRIVATE);
		return sp.getString("imsi", "");
		
	}
	
	// 设置当前成功登录的密码
	public void setPassword(String password) {
		SharedPreferences sp = getSharedPreferences("current_password_file",
				MODE_PRIVATE);		
		sp.edit().putString("current_password", password).commit();	
	}

	// 获取当前成功登录的密码
	public String getPassword() {
		SharedPreferences sp = getSharedPreferences("current_password_file",
				MODE_PRIVATE);
		passWord = sp
				.getString("current_password", "");		
		return passWord;
	}	
	
	// 设置是否需要保存密码
	public void needRememberPassword(boolean rememberPassword) {
		SharedPreferences sp = getSharedPreferences("current_password_file",
				MODE_PRIVATE);		
		sp.edit().putBoolean("need_remember_password", rememberPassword).commit();
	}
	
	// 是否需要记住密码
	public boolean IsRememberPassword() {
		SharedPreferences sp = getSharedPreferences("current_password_file",
				MODE_PRIVATE);
		
		return sp.getBoolean("need_remember_password", false);
	}	
	
	public void setHouseName(String houseName) {
		// House and room names are held only in memory, unlike the user name and password.
		this.houseName = houseName;
	}

	public String getHouseName() {
		return houseName;
	}
	
	public void setRoomName(String roomName) {
		this._roomName = roomName;
	}

	public String getRoomName() {
		return _roomName;
	}	

	
	
	
	public void setMainOperFragmentHandle(MainOperationViewFragment handle) {
		mMainOperfragment = handle;
	}
	
	// 设置消毒时间是否在修改
	public void setDisinfectTimeChanging(boolean changing) {
		mDisinfectTimeChanged = changing;
	}
	
	// 消毒时间是否在修改
	public boolean isDisinfectTimeChanging() {
		return mDisinfectTimeChanged;
	}
	
	// 设置烘干时间是否在修改
	public void setDryingTimeChanging(boolean changing) {
		mDryingTimeChanged = changing;
	}
	
	// 烘干时间是否在修改
	public boolean isDryingTimeChanging() {
		return mDryingTimeChanged;
	}
	
	// 开始定时查询
	public void startPeriodQuery(boolean start) {
		// Passing false clears the thread reference but sends nothing to the running thread;
		// passing true only sets the flag.
		mStartPeriodQuery = start;
		if (mStartPeriodQuery == false && mApplianceStatusRequeryThread != null) {
			mApplianceStatusRequeryThread = null;
			Log.d(TAG, "wf+++ startPeriodQuery, interrupt thread.");
		}
	}
	
	// 是否开始定时查询
	public boolean isStartPeriodQuery() {
		return mStartPeriodQuery;
	}
	
	// 处理周期性数据查询的回应内容(状态码+响应报文)
	void PeriodicDevStatusQueryAckProc(int statusCode, String respMsg) {
		// Runs on the handler's thread for each non-null reply. The watchdog is stopped first so
		// it cannot fire while the reply is handled. Every path except error 205 ends by
		// re-enabling sending, which arms a fresh 15 s watchdog for the next query.
		String userName = getUserName();
		
		Log.d(TAG, "PeriodicDevStatusQueryAckProc" + 
				", statusCode = " + statusCode);
		Log.d(TAG, "PeriodicDevStatusQueryAckProc" + 
				", respMsg = " + respMsg);
		
		// 停止看门狗定时器
		stopWatchdogTimer();
		
		// Any status other than 200 skips parsing, yet the exchange still counts as finished and
		// sending is re-enabled below.
		if (statusCode == HttpURLConnection.HTTP_OK) {
			MessageStream ms = new MessageStream(respMsg);
			String msgBody = ms.getMessageBody();
			PeriodicDeviceStatusQueryAckProc queryAck = 
							new PeriodicDeviceStatusQueryAckProc(this, msgBody);
			// 设置用户名
			queryAck.setUserName(userName);
			// 设置当前操作的灶具名
			queryAck.setApplianceName(getCurrentStoveName());
			// 开始处理设备周期性状态上报的回应内容
			queryAck.PeriodicDeviceStatusAckProc();
			if (queryAck.getErrorCode() == 205) {
				// 错误码205: 停止定时查询并广播退出
				Log.d(TAG, "wsy getErrorCode");
				startPeriodQuery(false);
				Intent intent = new Intent(Global.APPLICATION_EXIT_MSG);  
				sendBroadcast(intent); 
				// Returning here skips enableSendPeriodMessage(true). After error 205 no watchdog
				// is armed, and the periodic query flag stays false.
				return;
			}	
			
			// 状态是否改变
			boolean isStoveStatusChanged = queryAck.IsStoveStatusChanged();
			
			// 当灶具的状态发送改变的时候就通知
			if (isStoveStatusChanged) {
				// 当是自动上报周期性报文时
				if (queryAck.isReportingTime()) {
					// 消毒时间是否变化了
					setDisinfectTimeChanging(queryAck.isDisinfectTimeChanging());
					// 烘干时间是否变化了
					setDryingTimeChanging(queryAck.isDryingTimeChanging());
					
				}
				// The online state is only logged; the broadcast sent next carries no extras.
				boolean bDeviceOnline = queryAck.isDeviceOnline();
				Log.d(TAG, "wsy PeriodicDevStatusQueryAckProc deviceState = " + bDeviceOnline);
				sendBroadcastMsgToNotifyStoveStatusChanged();	
			} else {
				Log.d(TAG, "wf+++ PeriodicDevStatusQueryAckProc-0, "
						+ "stove status not changed!");
			}
			if (queryAck.IsNeedStopPeriodQuery()) {
				Log.d(TAG, "wf+++ PeriodicDevStatusQueryAckProc-1.");
			}
		} else {
			Log.d(TAG, "wf+++ PeriodicDevStatusQueryAckProc-3," + 
					"网络目前异常" + "( " + statusCode + ").");	
		}
		Log.d(TAG, "wf+++ PeriodicDevStatusQueryAckProc-4.");		
		enableSendPeriodMessage(true);
		Log.d(TAG, "wf+++ PeriodicDevStatusQueryAckProc-5.");	
	}

	// 起动登陆界面
	void startLoginActivity() {
		Intent intent = new Intent(mContext, 
				LoginActivity.class);			
		startActivity(intent);
	}	

	// 广播方式通知其它组件(Activity)灶具的状态信息发生改变
	synchronized public void sendBroadcastMsgToNotifyStoveStatusChanged() {
		Log.d(TAG, "wf+++ sendBroadcastMsgToNotifyStoveStatusChanged.");
		Intent intent = new Intent(Global.STOVE_STATUS_CHANGED);
		sendBroadcast(intent);
	}	

	@Override
	public void httpOpResultFeedBack(int retCode, String result) {
		Log.d(TAG, "wf+++ httpOpResultFeedBack"
				+ ", 我回来了！ ，"
				+ " retCode = " + retCode);	
		// 根据状态码来处理不同的分支
		if (result != null) {
			Message msg = handler.obtainMessage();
			// 周期性数据查询请求的回复
			msg.what = MSG_PERIODIC_DEVICE_STATUS_QUERY_ACK;
			Bundle bundle = new Bundle();
			bundle.putInt(Global.KEY_STATUS_CODE, retCode);
			bundle.putString(Global.KEY_MSG_BODY, result);
			msg.setData(bundle);
			handler.sendMessage(msg);
		}				
	}

	
	// 开始看门狗定时器
	void startWatchdogTimer() {
		// This method is not synchronized itself, but in this class it is reached only from the
		// synchronized enableSendPeriodMessage. Example: enabling at t=0 schedules the task for
		// t=15 s; an ack at t=3 s stops it, and re-enabling then schedules a new one for t=18 s.
		if (mTimerTask == null) {
			mTimerTask = new TimerTask() {
	            @Override
	            public void run() {				
	            	// Runs once on the Timer thread 15 s after scheduling. It is the only path
	            	// that turns sending back on when no acknowledgement arrives, because nothing
	            	// here sets the flag to false. The spent timer is cleared, and while a query is
	            	// still unanswered sending is turned on through enableSendPeriodMessage, which
	            	// arms a new watchdog for the next query.
	            	stopWatchdogTimer();
	            	if (!mCanSendPeriodMessage) {
	            		enableSendPeriodMessage(true);
	            	}
	            }
	        };
		}
        
		
		// 如果定时器不存在,则创建定时器
		if (mTimer == null) {
			Log.d(TAG, "wsy new a timer.");
			// Each arming creates a new Timer, because stopWatchdogTimer cancels and nulls the old
			// one and a cancelled Timer cannot schedule again.
			mTimer = new Timer();
	        mTimer.schedule(mTimerTask, 15 * 1000);
		}
	}
	
	// 停止看门狗定时器
	synchronized void stopWatchdogTimer() {
		// The null checks make repeated calls do nothing. When called from inside the running
		// task, Timer.cancel lets that run finish before the Timer thread ends.
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		
		if (mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null;
		}		
	}
}
