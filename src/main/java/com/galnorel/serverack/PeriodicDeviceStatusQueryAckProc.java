/*
 * Parses a server's periodic device-status reply, a string of tag-length-value elements read with
 * getIE, and writes what it finds into the local appliance and stove tables through
 * CustDBOperator. PeriodicDeviceStatusAckProc walks the top level. It keeps the server result code
 * and hands each device-description element to parseDeviceDesc. That method records the serial,
 * online state and controller name, and passes the stove-status element on to parseStoveStatus.
 * Every database lookup is keyed on serial plus user name, so setUserName must be called before
 * parsing, and the device-ID element must come before the status element. Callers read the results
 * afterwards through the getters.
 */
package com.galnorel.serverack;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.fenvoro.android.commonlib.CommStringUtils;
import com.fenvoro.android.commonlib.LogManager;
import com.galnorel.R;
import com.galnorel.database.Appliance;
import com.galnorel.database.CustDBOperator;
import com.galnorel.database.Stove;
import com.galnorel.infoelement.IEParseBase;
import com.galnorel.infoelement.InfoElement;

import java.io.UnsupportedEncodingException;

public class PeriodicDeviceStatusQueryAckProc extends IEParseBase {

    private final String TAG = "PeriodicDeviceQueryAckProc";

    Context mContext = null;
    String mMsgBody = "";
	/**
	 * Set true by any stove field change or by a device-state element. Each parseStoveStatus call
	 * resets it to false first. Read through IsStoveStatusChanged.
	 */
	boolean mIsStoveStatusChanged = false;
	private CustDBOperator cdo = null;
	/**
	 * Controller name from the current device description. It serves only as the actor in
	 * operation-log lines, and parseDeviceDesc empties it on entry, so it must arrive before the
	 * status element to be logged.
	 */
	String mControllerName = "";
	/**
	 * Created lazily when a device-description element is seen. parseDeviceDesc and every serial
	 * lookup dereference it, so it must exist before they run.
	 */
	Appliance mApplianceInfo = null;
	Stove mStoveInfo = null;
	/**
	 * Joined with the serial as the lookup key. While it is empty, no lookup runs and no database
	 * row is read or written.
	 */
	String _userName = "";
	String _applianceName = "";
	/**
	 * Becomes true once a disinfect or drying remaining-time element is parsed, and nothing in
	 * this class sets it back to false.
	 */
	private boolean isReportTime = false;
	/**
	 * Cleared by a disinfect state of 0, by a disinfect time of "00" or by a nonzero drying time.
	 * So at most one of the two timer flags is set by a remaining-time element.
	 */
	private boolean isDisinfectTimeChanging = false;
	private boolean isDryingTimeChanging = false;
	private boolean needStopPeriodQuery = false;
	private boolean isDeviceOnline = false;
	/**
	 * Stays -1 until a server result element is parsed.
	 */
	private int errCode = -1;
	private LogManager logManager;

    /**
     * Only stores the context and raw body. Nothing is parsed until PeriodicDeviceStatusAckProc is
     * called.
     */
    public PeriodicDeviceStatusQueryAckProc(Context context, String msgBody) {
        super();
        this.mContext = context;
        this.mMsgBody = msgBody;

        cdo = new CustDBOperator(mContext);
        // The log manager used for the operation-log lines is built with the application name
        // string resource.
        logManager = new LogManager(
				mContext,
				mContext.getResources().getString(
						R.string.app_name));
    }
    
    /**
     * Must be set before parsing for any appliance or stove row to be found and updated.
     */
    public void setUserName(String userName) {
		_userName = userName;
	}
    
    public void setApplianceName(String applianceName) {
    	_applianceName = applianceName;
    }
    
	public int getErrorCode() {
		return errCode;
	}
	
	/**
	 * Runs when a device reports offline. It zeroes power, child lock, cooking, disinfect and
	 * drying in the stored stove row, leaving the other stove fields as they are.
	 */
	private void resetApplianceStatus() {
		Appliance appliance = null;
		// Uses the serial already parsed into mApplianceInfo, so it needs the device-ID element to
		// come before the state element.
		if (!TextUtils.isEmpty(_userName)) {
			appliance = cdo.getApplianceInfoByEserials(mApplianceInfo.getESerials(), _userName);
		} 
		
		if (appliance == null) {
			Log.d(TAG, "wsy deleteOneAppliance: Failed to get appliance info.");
			return;
		}
		
		int applianceId = appliance.getApplianceId();
		
    	Log.d(TAG, "wsy resetApplianceStatus applianceId = " + applianceId);
    	
    	// A negative id is treated as no valid row, and nothing is reset.
    	if (applianceId < 0) {
    		return;
    	}

		Stove stove = cdo.getStoveInfoByApplianceId(applianceId);

		if (stove != null) {
			// 重置开关机状态
			stove.setPowerStatus(0);
			stove.setChildrenLock(0);
			stove.setCooking(0);
			stove.setDisinfect(0);
			stove.setDryingState(0);

			// Writes all five cleared fields back in one update.
			cdo.updateStoveInfo(stove);
		}
	}

	//处理查询类应答消息
    public void PeriodicDeviceStatusAckProc(){
    	
    	// A null or empty body parses nothing, so errCode stays -1 and every flag stays false.
    	if (mMsgBody == null || mMsgBody.length() <= 0) {
    		Log.d(TAG, "wf+++  PeriodicDeviceStatusAckProc-2: Invalid message.");
    		return;
    	}
    	
    	String restMsg = mMsgBody;

    	Log.d(TAG, "wsy PeriodicDeviceStatusAckProc restMsg = " + restMsg);
    	// Each pass reads one element from the front of restMsg, acts on its tag and then cuts it
    	// off, until the string is used up or an element can't be read.
    	while (restMsg.length()>0){
    		Log.d(TAG, "wsy PeriodicDeviceStatusAckProc restMsg2 = " + restMsg);
            InfoElement ie = getIE(restMsg);
            if (ie != null) {
            	int tag = ie.getIntTag();
            	Log.i(TAG, "wsy PeriodicDeviceStatusAckProc tag = " + tag);
            	Log.i(TAG, "wsy value = " + ie.getValue());
            	if(tag == MSG_TAG_USER_TYPE){
            	  // The user-type value is only logged.
            	  String v = ie.getValue();
            	  Log.d(TAG, "wf+++  PeriodicDeviceStatusAckProc-0: v = " + v);
            	} else if (tag == MSG_TAG_SERVER_OP_RESULT) {
            		// 错误码
            		String v = ie.getValue();
            		// The hex-string value becomes the error code that getErrorCode returns. A
            		// later result element overwrites an earlier one.
            		int value = CommStringUtils.convertStrHex2Int(v);
            		errCode = value;
              	   	Log.d(TAG, "wsy PeriodicDeviceStatusAckProc-0: value = " + value);
            	} else if(tag == MSG_TAG_DEVICE_DESC){
            		// 设备描述
            		if (mApplianceInfo == null) {
            			// Reused across several description elements, so a later one overwrites
            			// fields an earlier one set.
            			mApplianceInfo = new Appliance();
            		}

            		String deviceMsg = ie.getValue();
            		parseDeviceDesc(deviceMsg);
            	}
            	// A zero length would never shorten restMsg and would loop forever. A length past
            	// the remainder would make substring throw. Either case stops parsing and keeps
            	// what was already applied.
            	if (ie.length() <= 0 || ie.length() > restMsg.length()) {
            		Log.d(TAG, "wsy PeriodicDeviceStatusAckProc: Invalid element length.");
            		break;
            	}
            	restMsg =restMsg.substring(ie.length());
            } else {
            	Log.d(TAG, "wsy PeriodicDeviceStatusAckProc: Failed to parse element.");
            	break;
            }
    	}
    }
    
    /**
     * Walks the nested elements of one device description. It reads through mApplianceInfo, which
     * the top-level loop creates before calling it.
     */
    public void parseDeviceDesc(String deviceMsg) {
    	mControllerName = "";
    	
    	Log.i(TAG, "wsy parseDeviceDesc,entry deviceMsg = " + deviceMsg);
    	
    	if (deviceMsg == null || deviceMsg.length() <= 0) {
    		return;
    	}

    	String restMsg = deviceMsg;
    	while (restMsg.length() > 0) {
    		InfoElement ie = getIE(restMsg);
            if (ie != null) {
            	int tag = ie.getIntTag();
            	Log.i(TAG, "wsy parseDeviceDesc tag = " + tag);

            	if(tag == MSG_TAG_DEVICE_ID){
            		String eSerials = ie.getValue();
            		// This serial is the lookup key for the state and status handling below, so it
            		// must precede them in the message.
            		mApplianceInfo.setESerials(eSerials);
        		} else if (tag == MSG_TAG_DEVICE_STATUS) {
        			String stoveMsg = ie.getValue();
            		parseStoveStatus(stoveMsg);
            	} else if (tag == MSG_TAG_DEVICE_STATE) {
            		Log.i(TAG, "wsy parseDeviceDesc device state");

            		String strValue = ie.getValue();
            		try {
            			// The value is parsed as decimal. 1 means online, and any other integer
            			// counts as offline and triggers resetApplianceStatus. A non-numeric value
            			// is logged and leaves both the database and isDeviceOnline unchanged.
            			int state = Integer.parseInt(strValue);
            			Log.i(TAG, "wsy state = " + state);
                	
            			mApplianceInfo.setState(state);
            			// The appliance row's state is written before the stove reset, and both
            			// use the same serial and user lookup.
            			updateDeviceState(state == 1 ? true :false);
                	
            			isDeviceOnline = state == 1 ? true : false;
            			// Marks a change even when no stove field moved. If a status element
            			// follows, parseStoveStatus resets this flag, so it then reflects only
            			// stove changes.
            			mIsStoveStatusChanged = true;
                	
            			if(!isDeviceOnline) {
            				resetApplianceStatus();
                		
            			}
            		} catch (NumberFormatException e) {
            			Log.d(TAG, "wsy parseDeviceDesc: Invalid device state = " + strValue);
            		}
            		
    			}else if (tag == MSG_TAG_CONTROLLER_NAME) {
    				mControllerName = ie.getValue();
    			}

            	Log.d(TAG, "restMsg 11111 = " + restMsg);
            	Log.d(TAG, "restMsg ie.length= " + ie.length());
            	// Advances by the value length plus the fixed tag and length-field widths instead
            	// of ie.length(). For example, a 6-character value drops 6 + IE_TAG_LEN +
            	// IE_VALUE_LEN characters.
            	int consumed = ie.getValue().length() + IE_TAG_LEN + IE_VALUE_LEN;
            	if (consumed > restMsg.length()) {
            		Log.d(TAG, "wsy parseDeviceDesc: Invalid element length.");
            		break;
            	}
            	restMsg = restMsg.substring(consumed);
            	Log.d(TAG, "restMsg 22222 = " + restMsg);
            } else {
            	Log.d(TAG, "wsy parseDeviceDesc: Failed to parse element.");
            	break;
            }
    	}
    }	

	public boolean isDeviceOnline() {
		return isDeviceOnline;
	}

	/**
	 * Sets the stored appliance state to 1 for online or 0 for offline. It does nothing when the
	 * user name is empty or no row matches the serial.
	 */
	private void updateDeviceState(boolean bOnline) {
		Log.d(TAG, "wsy udpateDeviceState state = " + bOnline);
		
		Appliance appliance = null;
		if (!TextUtils.isEmpty(_userName)) {
			appliance = cdo.getApplianceInfoByEserials(mApplianceInfo.getESerials(), _userName);
		} 
		
		if (appliance == null) {
			Log.d(TAG, "wsy updateDeviceState: Failed to get appliance info.");
			return;
		}

		appliance.setState(bOnline ? 1 : 0);
		cdo.updateAplianceInfo(appliance);
	}
    /**
     * The abstract per-element hook from IEParseBase is left empty. This class parses through its
     * own loops instead.
     */
    @Override
    protected void parseIeProc(InfoElement ie) {
    }
    
    /***
     * 解析灶具状态并保存到本地数据库
     */
    public void parseStoveStatus(String stoveMsg) {

    	// Reset on every call, so after parsing the flag covers only this status block.
    	mIsStoveStatusChanged = false;
    	
    	if (TextUtils.isEmpty(stoveMsg)) {
    		Log.d(TAG, "wsy parseStoveStatus stoveMsg is empty.");
    		return;
    	}
    	
    	Appliance appliance = null;
		if (!TextUtils.isEmpty(_userName)) {
			// The stove row is reached through the appliance id. An empty user name, unknown
			// serial or missing stove row ends parsing before any element is read.
			appliance = cdo.getApplianceInfoByEserials(mApplianceInfo.getESerials(), _userName);
		} 
		
		if (appliance == null) {
			Log.d(TAG, "wf+++  parseStoveStatus: Failed to get appliance info.");
			return;
		}
		
		Log.d(TAG, "wf+++  parseStoveStatus: ApplianceState = " + appliance.getState());
		int applianceId = appliance.getApplianceId();
		
		// Loads the current row so only fields present in the message are overwritten. Fields that
		// are absent keep their stored values.
		mStoveInfo = cdo.getStoveInfoByApplianceId(applianceId);

		if (mStoveInfo == null) {
			Log.d(TAG, "wf+++  parseStoveStatus: Failed to get Stove Info.");
			return;
		}
		
		Log.d(TAG, "wf+++ parseStoveStatus ++: powerStatus="
			+ mStoveInfo.getPowetStatus() + ", childrenLock="
			+ mStoveInfo.getChildrenLock() + ", cooking ="
			+ mStoveInfo.getCooking() + ",disinfect="
			+ mStoveInfo.getDisinfect() + ",dryingState="
			+ mStoveInfo.getDryingState() + ",applianceId = " + applianceId);

		String restMsg = stoveMsg;
		while (restMsg.length() > 0) {
			
			InfoElement ie = getIE(restMsg);
			if (ie != null) {

				String v = ie.getValue();
				int tag = ie.getIntTag();

				Log.d(TAG, "wf+++  parseStoveStatus-0, tag = " + tag
						+ ", v = " + v);

				// Tags are numbered stove fields. Most values are hex strings converted with
				// convertStrHex2Int, while times and the version are stored as raw strings. Tags 6
				// and 9 and unknown tags are only logged and leave the change flag alone.
				switch (tag) {
				case 1: { // 开关状态
					

					mIsStoveStatusChanged = true;
					
					int pwrStatus = CommStringUtils.convertStrHex2Int(v);
					Log.d(TAG, "wf+++  parseStoveStatus-2, pwrStatus = "
							+ pwrStatus);
					mStoveInfo.setPowerStatus(pwrStatus);
					mStoveInfo.setPowerStatus(pwrStatus);
					
					// An operation-log line is written only when a controller name was parsed
					// earlier in the same description. If UTF-8 conversion fails, only the stack
					// trace is printed and the power update still stands.
					if (!TextUtils.isEmpty(mControllerName)) {
						try {
							logManager.printLog(CommStringUtils.utf8ToStr(mControllerName),
									CommStringUtils.utf8ToStr(appliance.getNameString()), "开关", 
									pwrStatus == 0 ? "关闭" : "打开");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}
					
				}
					break;

				case 2: { // 童锁
					mIsStoveStatusChanged = true;
					int childrenLock = CommStringUtils.convertStrHex2Int(v);
					Log.d(TAG, "wf+++  parseStoveStatus-3, childLock = "
							+ childrenLock);

					mStoveInfo.setChildrenLock(childrenLock);
					mStoveInfo.setChildrenLock(childrenLock);
					
					if (!TextUtils.isEmpty(mControllerName)) {
						try {
							logManager.printLog(CommStringUtils.utf8ToStr(mControllerName),
									CommStringUtils.utf8ToStr(appliance.getNameString()), 
									"童锁", 
									childrenLock == 0 ? "关闭" : "打开");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}
				}
					break;

				case 3: { // 消毒状态
					int disinfect = CommStringUtils.convertStrHex2Int(v);
					Log.d(TAG, "wf+++  parseStoveStatus-4, disinfect = "
							+ disinfect);

					mIsStoveStatusChanged = true;

					mStoveInfo.setDisinfect(disinfect);
					// Disinfect off also ends the disinfect countdown flag. An active state leaves
					// the flag as the time elements set it.
					if (disinfect == 0)  {
						isDisinfectTimeChanging = false;
						Log.d(TAG, "wf+++  parseStoveStatus-4-1, isDisinfectTimeChanging = "
								+ isDisinfectTimeChanging);
					}
					
					if (!TextUtils.isEmpty(mControllerName)) {
						try {
							logManager.printLog(CommStringUtils.utf8ToStr(mControllerName),
									CommStringUtils.utf8ToStr(appliance.getNameString()), 
									"消毒", 
									disinfect == 0 ? "关闭" : "打开");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}
				}
					break;
				case 4: { // 烘干状态
					int dryingState = CommStringUtils.convertStrHex2Int(v);
					Log.d(TAG, "wf+++ parseStoveStatus-5, dryingState = "
							+ dryingState);

					mIsStoveStatusChanged = true;
					mStoveInfo.setDryingState(dryingState);
					// Drying off ends the drying countdown flag, mirroring the disinfect case.
					if (dryingState == 0) {
						isDryingTimeChanging = false;
					}
					
					if (!TextUtils.isEmpty(mControllerName)) {
						try {
							logManager.printLog(CommStringUtils.utf8ToStr(mControllerName),
									CommStringUtils.utf8ToStr(appliance.getNameString()), 
									"烘干", 
									dryingState == 0 ? "关闭" : "打开");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}
				}
					break;
				case 5: { // 消毒烘干
					int disinfect_drying = CommStringUtils.convertStrHex2Int(v);
					Log.d(TAG,
							"wf+++ parseStoveStatus-6, disinfect_drying = "
									+ disinfect_drying);

					mIsStoveStatusChanged = true;
					// The combined disinfect-and-drying value is stored on its own and does not
					// touch the separate flags or timers.
					mStoveInfo.setDisinfectAndDrying(disinfect_drying);
				}
					break;

				case 6: {
					Log.d(TAG, "wf+++  parseStoveStatus-7, v = " + v);
				}
					break;

				case 7: { // 风量模式
					int windMode = CommStringUtils.convertStrHex2Int(v);
					Log.d(TAG, "wf+++  parseStoveStatus-8, windMode = "
							+ windMode);

					mIsStoveStatusChanged = true;
					mStoveInfo.setWindMode(windMode);
				}
					break;

				case 8: { // 照明状态
					int lightState = CommStringUtils.convertStrHex2Int(v);
					Log.d(TAG,
							"wf+++  parseStoveStatus-9, lightState = "
									+ lightState);

					mIsStoveStatusChanged = true;
					mStoveInfo.setLightState(lightState);
				}
					break;

				case 9: { // 用户操作结果，仅记录日志
					String userOpResult = v;
					Log.d(TAG,
							"wf+++  parseStoveStatus-10, userOpResult = "
									+ userOpResult);
				}
					break;
				case 10: { // 消毒总时间
					String disinfectTotal = v;
					Log.d(TAG, "wsy parseStoveStatus, disinfectTotal = " + disinfectTotal);
					mIsStoveStatusChanged = true;

					// Kept as the raw string, with no numeric conversion.
					mStoveInfo.setDisinfectTotal(disinfectTotal);
				}
					break;
				case 11: { // 烘干总时间
					String dryingTotal = v;
					Log.d(TAG, "wsy parseStoveStatus, dryingTotal = " + dryingTotal);
					mIsStoveStatusChanged = true;

					mStoveInfo.setDryingTotal(dryingTotal);
				}
					break;
				case 12: { // 烟机延迟关机时间
					String fanDelayTime = v;
					Log.d(TAG, "wf+++  parseStoveStatus-13, fanDelayTime = " + fanDelayTime);
					mIsStoveStatusChanged = true;
					mStoveInfo.setFanCloseDelayTime(fanDelayTime);
					mStoveInfo.setFanCloseDelayTime(fanDelayTime);
				}
					break;
				case 13: { // 定时保护关机时间
					String timingProtectedCloseTime = v;
					Log.d(TAG, "wf+++  parseStoveStatus-14, timingProtectedCloseTime = " + timingProtectedCloseTime);

					mIsStoveStatusChanged = true;
					
					mStoveInfo.setProtectCloseTime(timingProtectedCloseTime);
				}
					break;

				case 14: { // 自动童锁
					String autoChildLock = v;
					Log.d(TAG, "wf+++  parseStoveStatus-15, autoChildLock = " + autoChildLock);
					int iAutoChildLock = CommStringUtils.convertStrHex2Int(autoChildLock);

					mIsStoveStatusChanged = true;
					
					mStoveInfo.setAutoChildLock(iAutoChildLock);
				}
					break;
				case 15: { // 版本号
					String version = v;
					Log.d(TAG, "wf+++  parseStoveStatus-16, version = " + version);

					mIsStoveStatusChanged = true;
					
					mStoveInfo.setVersion(version);
					mStoveInfo.setVersion(version);
				}
					break;
				case 16: { // 关风时间
					String closeWindTime = v;
					Log.d(TAG, "wf+++  parseStoveStatus-17, closeWindTime = " + closeWindTime);

					mIsStoveStatusChanged = true;
					
					mStoveInfo.setCloseWindTime(closeWindTime);
				}
					break;

				case 17: { // 故障码
					int faultCode = CommStringUtils.convertStrHex2Int(v);
					Log.d(TAG, "wf+++  parseStoveStatus-18, faultCode = "
							+ faultCode);

					// The fault code is stored like any other field, and the change flag is set
					// after the setter.
					mStoveInfo.setFaultCode(faultCode);

					mIsStoveStatusChanged = true;
				}
					break;
				case 18: { // 工作状态
					String cooking = v;
					Log.d(TAG, "wf+++  parseStoveStatus-19, cooking = " + cooking);
					int iCooking = CommStringUtils.convertStrHex2Int(cooking);

					mIsStoveStatusChanged = true;
					mStoveInfo.setCooking(iCooking);
				}
					break;
				case 19: {
					String smokeTemp = v;
					
					// The value must be exactly 4 characters. The break here leaves only the
					// switch, so neither temperature nor the change flag is updated, and the loop
					// goes on to the next element.
					if (smokeTemp.length() != 4) {
						Log.d(TAG, 
						"wf+++  parseStoveStatus-20-1, Invlaid smokeTemp = " + smokeTemp);
						
						break;
					}
					
					//项目1, 烟气温度传感器检测值
					String smokeATemp = smokeTemp.substring(0, 2);
					int iSmokeATemp = CommStringUtils.convertStrHex2Int(smokeATemp);
					Log.d(TAG, "wf+++  parseStoveStatus-20, smokeATemp = " + smokeATemp + ", iSmokeATemp =" + iSmokeATemp);
					mStoveInfo.setSmokeATemperature(iSmokeATemp);
						
					//项目2, 烟气温度传感器检测值
					String smokeBTemp = smokeTemp.substring(2, 4);
					int iSmokeBTemp = CommStringUtils.convertStrHex2Int(smokeBTemp);
					Log.d(TAG, "wf+++  parseStoveStatus-21, smokeBTemp = " + smokeBTemp + ", iSmokeBTemp =" + iSmokeBTemp);
					mStoveInfo.setSmokeBTemperature(iSmokeBTemp);
					
					mIsStoveStatusChanged = true;
				}
					break;

					
				case 20: // 消毒剩余时间
				{
					String disinfect_Time= v;
					Log.d(TAG, "wf+++  parseStoveStatus-21, disinfect_Time = " + disinfect_Time);

					mIsStoveStatusChanged = true;
					
					mStoveInfo.setDisinfectTime(disinfect_Time);
					
					// The check is a string comparison with "00". So "0" or "000" counts as a
					// running countdown, and a running disinfect timer clears the drying flag.
					if (disinfect_Time.equals("00")) {
						isDisinfectTimeChanging = false;
					} else {
						isDisinfectTimeChanging = true;
						isDryingTimeChanging = false;
					}
					
					isReportTime = true;
				}
				break;
				case 21: // 烘干剩余时间
				{
					String drying_Time= v;
					Log.d(TAG, "wf+++  parseStoveStatus-22, dryingTime = " + drying_Time);

					mIsStoveStatusChanged = true;
					
					mStoveInfo.setDryingTime(drying_Time);
					// Same rule for drying: a nonzero time sets the drying flag and clears the
					// disinfect flag.
					if (drying_Time.equals("00")) {
						isDryingTimeChanging = false;
					} else {
						isDryingTimeChanging = true;
						isDisinfectTimeChanging = false;
					}
					
					isReportTime = true;
				}
				break;
				default:
				break;
				}

				// Same guard as the top-level loop: a zero or overlong element length stops
				// parsing, but fields set so far are still saved below.
				if (ie.length() <= 0 || ie.length() > restMsg.length()) {
					Log.d(TAG, "wf+++  parseStoveStatus: Invalid element length.");
					break;
				}
				restMsg = restMsg.substring(ie.length());
				Log.d(TAG, 
					"wf+++  parseStoveStatus-23, restMsg = " + restMsg);
			} else {
				Log.d(TAG, "wf+++  parseStoveStatus: Failed to parse element.");
				break;
			}
		}

		if (mStoveInfo != null) {
			if (mIsStoveStatusChanged) {
				Log.d(TAG, 
					"wf+++  parseStoveStatus-end, update new stove info into DB.");
				// Saves the whole row only when some element changed it, then reads it back so the
				// log shows what was stored.
				cdo.updateStoveInfo(mStoveInfo);
				mStoveInfo = cdo.getStoveInfoByApplianceId(applianceId);
				
				Log.d(TAG, 
						"wf+++  parseStoveStatus --: powerStatus="
						+ mStoveInfo.getPowetStatus() + ", childrenLock="
						+ mStoveInfo.getChildrenLock() + ", cooking ="
						+ mStoveInfo.getCooking() + ",disinfect="
						+ mStoveInfo.getDisinfect() + ",dryingState="
						+ mStoveInfo.getDryingState() + ",applianceId = " + applianceId);
				
			} else {
				Log.d(TAG, 
						"wf+++  parseStoveStatus-end, Not update new stove info into DB.");
			}
		}
    }
    
    /**
     * True once any remaining-time element was parsed by this instance.
     */
    public boolean isReportingTime() {
    	return isReportTime;
    }
    
    public  boolean isDisinfectTimeChanging() {
    	return isDisinfectTimeChanging;
    }
    
    public  boolean isDryingTimeChanging() {
    	return isDryingTimeChanging;
    }
    
    /**
     * Reflects the last parseStoveStatus call plus any later device-state element.
     */
    public boolean IsStoveStatusChanged(){
    	return mIsStoveStatusChanged;
    }
    
    public boolean IsNeedStopPeriodQuery() {
    	return needStopPeriodQuery;
    }
}
