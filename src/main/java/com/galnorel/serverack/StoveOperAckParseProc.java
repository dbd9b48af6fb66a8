/*
 * Parses a stove control acknowledgement body made of tag-value info elements, resolves the
 * matching appliance and stove records, and records what the server reported. stoveOperAckProc
 * hands the body to the inherited parseProc, and parseIeProc handles each element it receives. The
 * device id element selects mApplianceInfo, the result elements set presence flags and may show a
 * toast, and the control action is unpacked by parseCtrlCommand into the stove record, the
 * appliance state or the injected response holders. The user name, appliance name and response
 * holders must be set before stoveOperAckProc, because the lookups and flags read them as elements
 * are handled. Callers then read the outcome through the getters.
 */
package com.galnorel.serverack;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.fenvoro.android.commonlib.CommStringUtils;
import com.galnorel.database.Appliance;
import com.galnorel.database.CustDBOperator;
import com.galnorel.database.Stove;
import com.galnorel.global.ErrorCode;
import com.galnorel.infoelement.IEParseBase;
import com.galnorel.infoelement.InfoElement;

public class StoveOperAckParseProc extends IEParseBase
{
    private final String TAG = "StoveOperAckParseProc";
    private Context context = null;
    private String msgBody = "";
    private String mStrOperateName = "";
    private CustDBOperator cdo = null;
	/**
	 * Set only by control subtag 8: true when the reported light value equals CTRL_RESP_TYPE_OPEN;
	 * read through isLightOpen.
	 */
	private boolean lightState = false;
	/**
	 * Presence flags for the server-result and control-result elements; they are set when those
	 * elements are seen and never cleared by this class, so one instance serves one message.
	 */
	private boolean mIsExist_13 = false;
	private boolean mIsExist_14 = false;
	/**
	 * Server result code parsed from hex; 0 stays quiet, and any positive value is shown to the
	 * user as a toast.
	 */
	private int iCtrlRsultCode = 0;
	private int windSpeed = 0;
	/**
	 * Loaded when a control action element is handled; parseCtrlCommand writes the reported stove
	 * settings into it.
	 */
	Stove stoveInfo;
	/**
	 * Starts as an empty Appliance, so the null checks below only catch a device-id lookup that
	 * returned null.
	 */
	Appliance mApplianceInfo;
	/**
	 * Optional holders supplied by the caller; when null, parseCtrlCommand still sets the
	 * operation name and isSuccess but records no response flags.
	 */
	HasCtrlMsgResp mHasCtrlMsgResp = null;
	CCtrlProvisonalRespMsg mCCtrlProvisonalRespMsg = null;
	String _applianceName;
	String _userName;
	
    public StoveOperAckParseProc(final Context context, final String messageBody)
    {
    	this.context = context;
    	this.msgBody = messageBody;
    	mApplianceInfo = new Appliance();
    	cdo = new CustDBOperator(this.context);
    }
    
    public void stoveOperAckProc()
    {
    	// Clears response flags left over from an earlier message, so the holder reflects only
    	// this body.
    	if (mCCtrlProvisonalRespMsg != null) {
    		mCCtrlProvisonalRespMsg.resetAll();
    	}
    	// An empty body is only logged; no flags or records change.
    	if (this.msgBody.length() > 0)
    	{
    		parseProc(msgBody);
    	} else
    	{
    		Log.d(TAG, "wf+++  stoveOperAckProc message is null.");
    	}
    }
    
	/**
	 * 用于查询设备信息的用户名
	 */
	public void setUserName(String name) {
		// Must be non-empty before parsing, or the device-id lookup is skipped and mApplianceInfo
		// stays the empty placeholder.
		_userName = name;
	}

	/**
	 * 用于查询设备信息的设备名
	 */
	public void setApplianceName(String applianceName) {

		// Used together with the user name in the control-action case to override the appliance
		// id; ignored if either name is empty.
		_applianceName = applianceName;
	}
    
    @Override
    protected void parseIeProc(InfoElement ie)
    {
		String tag = ie.getTag();
		// Tags arrive as hex text: "127" is MSG_TAG_DEVICE_ID, "13" MSG_TAG_SERVER_OP_RESULT,
		// "14" MSG_TAG_CTL_RESULT, "12" MSG_TAG_CONTROL_ACTION.
		int Tag = CommStringUtils.convertStrHex2Int(tag);

		String value = ie.getValue();
		Log.d(TAG, "wf+++  parseIeProc-0, Tag = " + Tag + " ,value = " + value);
		switch (Tag) {
        case MSG_TAG_DEVICE_ID:
            Log.d(TAG, "wf+++  parseIeProc-1, value = " + value);
            if (!TextUtils.isEmpty(_userName)) {
                // The lookup may return null, which later makes the control-result and
                // control-action cases skip their appliance work.
                mApplianceInfo = cdo.getApplianceInfoByEserials(value, _userName);	
			}
            
            break;
            
        case MSG_TAG_SERVER_OP_RESULT:
            Log.d(TAG, "wf+++  parseIeProc-2, value = " + value);
            // Parsed as hex, so "0a" gives 10 and raises a toast; 0 means no error.
            iCtrlRsultCode = CommStringUtils.convertStrHex2Int(value);
            mIsExist_13 = true;
			
			if (iCtrlRsultCode > 0) {
				String errMsg = ErrorCode.getStringOperator(iCtrlRsultCode);
				Toast.makeText(context, errMsg, Toast.LENGTH_SHORT).show();
			}
		
            break;
            
        case MSG_TAG_CTL_RESULT:
            Log.d(TAG, "wf+++  parseIeProc-3, value = " + value);
            mIsExist_14 = true;
            updateResult(value);
            
            // Compared as text, so only exactly "0" marks the appliance state 1 and writes it to
            // the database; "00" would not.
            if (value.equals("0") && mApplianceInfo != null) {
				mApplianceInfo.setState(1);
				cdo.updateAplianceInfo(mApplianceInfo);
			 }
            
        	break;
        case MSG_TAG_CONTROL_ACTION:
            Log.d(TAG, "wf+++  parseIeProc-4, value = " + value);
            if (mApplianceInfo!= null) {
            	// Default id from the device-id lookup; replaced below when both names resolve an
            	// appliance by name.
            	int applianceId = mApplianceInfo.getApplianceId();
            	String user = _userName;
    		 	String appliance_name = _applianceName;
    		 	
    		 	Log.d(TAG,"wsy appliance_name = " + appliance_name);
    			Log.d(TAG,"wsy user = " + user);
    		 	
    		 	if (!TextUtils.isEmpty(appliance_name) && !TextUtils.isEmpty(user)) {
    				Appliance ap = cdo.getApplianceInfoByName2(appliance_name, user);
    				if (ap != null) {
    					applianceId = ap.getApplianceId();
    				}
    				
    			}
            	// The stove record must exist, because parseCtrlCommand writes into stoveInfo for
            	// most subtags.
            	stoveInfo = cdo.getStoveInfoByApplianceId(applianceId);
            	
            	Log.d(TAG,"wsy applianceId = " + applianceId);
            	Log.d(TAG,"wsy stoveInfo = " + stoveInfo);
            	if (stoveInfo != null) {
            		parseCtrlCommand(value, cdo);
				} else {
					Log.d(TAG, "wf+++  parseIeProc, Failed to get Stove Info.");
				}
			} else {
				Log.d(TAG, "wf+++  parseIeProc, can not get appliance info by device Id.");
			}
       
           break;
		}
    }
    
    /**
     * Reads only the first info element nested in the control-action value, and its hex tag picks
     * the setting: tag text "12" gives 18, the cooking case, and "a" gives 10, the disinfect
     * total. It resets the operation name to the generic label, sets isSuccess true for handled
     * subtags and false for unknown ones, and changes stoveInfo only in memory.
     */
    void parseCtrlCommand(String value, CustDBOperator cdo) {
    	
		InfoElement ie = IEParseBase.getIE(value);
		String Tag = ie.getTag();
		String v = ie.getValue();
		
		int tag = CommStringUtils.convertStrHex2Int(Tag);
		
		Log.d(TAG, "wf+++  parseOpStatus-0, Tag = " + Tag + ", v = " + v);
		
		mStrOperateName = "操作命令";
		switch (tag)
		{
		// Subtag 0 is the only one that persists anything: the appliance state is saved right
		// away.
		case 0:
			int state = CommStringUtils.convertStrHex2Int(v);
			Log.d(TAG, "wf+++  parseOpStatus-1, state = " + state);
			mApplianceInfo.setState(state);
			cdo.updateAplianceInfo(mApplianceInfo);
			break;
		// Power, child lock, disinfect and dry (subtags 1 to 4) and cooking (18) share one
		// pattern: the has-response flag is set, then cleared again with type UNKNOW if the value
		// is neither CLOSE nor OPEN; only 1 to 4 also rename the operation.
		case 1:
			int pwrAction = CommStringUtils.convertStrHex2Int(v);
			Log.d(TAG, "wf+++  parseOpStatus-2, pwrAction = " + pwrAction);
			if (mCCtrlProvisonalRespMsg != null) {
				mCCtrlProvisonalRespMsg.setHasPowerResp(true);
				if (pwrAction == CCtrlProvisonalRespMsg.CTRL_RESP_TYPE_CLOSE) {
					mStrOperateName = "关闭电源";
					mCCtrlProvisonalRespMsg.setPowerOpType(CCtrlProvisonalRespMsg.CTRL_RESP_TYPE_CLOSE);
				} else if (pwrAction == CCtrlProvisonalRespMsg.CTRL_RESP_TYPE_OPEN) {
					mStrOperateName = "打开电源";
					mCCtrlProvisonalRespMsg.setPowerOpType(CCtrlProvisonalRespMsg.CTRL_RESP_TYPE_OPEN);
				} else {
					mCCtrlProvisonalRespMsg.setHasPowerResp(false);
					mCCtrlProvisonalRespMsg.setPowerOpType(CCtrlProvisonalRespMsg.CTRL_RESP_TYPE_UNKNOW);
				}
			}
			// isSuccess is set even when no response holder was injected.
			isSuccess = true;
			break;
		case 2:
			int childrenLockAction = CommStringUtils.convertStrHex2Int(v);
			Log.d(TAG, "wf+++  parseOpStatus-3, childrenLockAction = " + childrenLockAction);
			if (mCCtrlProvisonalRespMsg != null) {
				mCCtrlProvisonalRespMsg.setHasChildLockResp(true);
				if (childrenLockAction == CCtrlProvisonalRespMsg.CTRL_RESP_TYPE_CLOSE) {
					mStrOperateName = "关闭童锁";
					mCCtrlProvisonalRespMsg.setChildLockOpType(CCtrlProvisonalRespMsg.CTRL_RESP_TYPE_CLOSE);
				} else if (childrenLockAction == CCtrlProvisonalRespMsg.CTRL_RESP_TYPE_OPEN) {
					mStrOperateName = "打开童锁";
					mCCtrlProvisonalRespMsg.setChildLockOpType(CCtrlProvisonalRespMsg.CTRL_RESP_TYPE_OPEN);
				} else {
					mCCtrlProvisonalRespMsg.setHasChildLockResp(false);
					mCCtrlProvisonalRespMsg.setChildLockOpType(CCtrlProvisonalRespMsg.CTRL_RESP_TYPE_UNKNOW);
				}
			}
			isSuccess = true;
			break;
		case 3:
			int disinfectAction = CommStringUtils.convertStrHex2Int(v);
			Log.d(TAG, "wf+++  parseOpStatus-4, disinfectAction = " + disinfectAction);
			if (mCCtrlProvisonalRespMsg != null) {
				mCCtrlProvisonalRespMsg.setHasDisinfectResp(true);
				if (disinfectAction == CCtrlProvisonalRespMsg.CTRL_RESP_TYPE_CLOSE) {
					mStrOperateName = "关闭消毒";
					mCCtrlProvisonalRespMsg.setDisinfectOpType(CCtrlProvisonalRespMsg.CTRL_RESP_TYPE_CLOSE);
				} else if (disinfectAction == CCtrlProvisonalRespMsg.CTRL_RESP_TYPE_OPEN) {
					mStrOperateName = "打开消毒";
					mCCtrlProvisonalRespMsg.setDisinfectOpType(CCtrlProvisonalRespMsg.CTRL_RESP_TYPE_OPEN);
				} else {
					mCCtrlProvisonalRespMsg.setHasDisinfectResp(false);
					mCCtrlProvisonalRespMsg.setDisinfectOpType(CCtrlProvisonalRespMsg.CTRL_RESP_TYPE_UNKNOW);
				}
			}
			isSuccess = true;
			break;
		case 4:
			int dryAction = CommStringUtils.convertStrHex2Int(v);
			Log.d(TAG, "wf+++  parseOpStatus-5, dryAction = " + dryAction);
			if (mCCtrlProvisonalRespMsg != null) {
				mCCtrlProvisonalRespMsg.setHasDryResp(true);
				if (dryAction == CCtrlProvisonalRespMsg.CTRL_RESP_TYPE_CLOSE) {
					mStrOperateName = "关闭烘干";
					mCCtrlProvisonalRespMsg.setDryOpType(CCtrlProvisonalRespMsg.CTRL_RESP_TYPE_CLOSE);
				} else if (dryAction == CCtrlProvisonalRespMsg.CTRL_RESP_TYPE_OPEN) {
					mStrOperateName = "打开烘干";
					mCCtrlProvisonalRespMsg.setDryOpType(CCtrlProvisonalRespMsg.CTRL_RESP_TYPE_OPEN);
				} else {
					mCCtrlProvisonalRespMsg.setHasDryResp(false);
					mCCtrlProvisonalRespMsg.setDryOpType(CCtrlProvisonalRespMsg.CTRL_RESP_TYPE_UNKNOW);
				}
			}
			isSuccess = true;
			break;
		case 5:
			int disinfect_drying = CommStringUtils.convertStrHex2Int(v);
			Log.d(TAG, "wf+++  parseOpStatus-6, disinfect_drying = " + disinfect_drying);
			stoveInfo.setDisinfectAndDrying(disinfect_drying);
			if (mHasCtrlMsgResp != null) {
				mHasCtrlMsgResp.setHasDisinfectAndDryingCtrlResp(true);
			}
			isSuccess = true;
			break;
		// Subtag 6 is only logged and leaves isSuccess as it was.
		case 6:
			Log.d(TAG, "wf+++  parseOpStatus-7, v = " + v);
			break;
		case 7:
			int windMode = CommStringUtils.convertStrHex2Int(v);
			Log.d(TAG, "wf+++  parseOpStatus-8, windMode = " + windMode);
			stoveInfo.setWindMode(windMode);
			isSuccess = true;
			break;

		case 8:
			// This local shadows the field; the field receives its boolean form below.
			int lightState = CommStringUtils.convertStrHex2Int(v);
			Log.d(TAG, "wf+++  parseOpStatus-9, lightState = " + lightState);
			stoveInfo.setLightState(lightState);
			this.lightState = lightState == CCtrlProvisonalRespMsg.CTRL_RESP_TYPE_OPEN;
			isSuccess = true;
			break;
			
		case 9:
			String userOpResult = v;
			Log.d(TAG, "wf+++  parseOpStatus-10, userOpResult = " + userOpResult);
			isSuccess = true;
			break;
		// Subtags 10 to 13, 15 and 16 store the raw text unconverted, while 14 is parsed as hex
		// first.
		case 10:
			String disinfectTotal = v;
			Log.d(TAG, "wsy parseOpStatus-11, disinfectTotal = " + disinfectTotal);
			stoveInfo.setDisinfectTotal(disinfectTotal);
			isSuccess = true;
			break;
		case 11:
			String dryingTotal = v;
			Log.d(TAG, "wsy parseOpStatus-12, dryingTotal = " + dryingTotal);
			stoveInfo.setDryingTotal(dryingTotal);
			isSuccess = true;
			break;	
			
		case 12:
			String fanDelayTime = v;
			Log.d(TAG, "wf+++  parseOpStatus-13, fanDelayTime = " + fanDelayTime);
			stoveInfo.setFanCloseDelayTime(fanDelayTime);
			isSuccess = true;
			break;
			
		case 13:
			String timingProtectedCloseTime = v;
			Log.d(TAG, "wf+++  parseOpStatus-14, timingProtectedCloseTime = " + timingProtectedCloseTime);
			stoveInfo.setProtectCloseTime(timingProtectedCloseTime);
			isSuccess = true;
			break;
		case 14:
			String autoChildLock = v;
			Log.d(TAG, "wf+++  parseOpStatus-15, autoChildLock = " + autoChildLock);
			int iAutoChildLock = CommStringUtils.convertStrHex2Int(autoChildLock);
			stoveInfo.setChildrenLock(iAutoChildLock);
			isSuccess = true;
			break;
		case 15:
			String version = v;
			Log.d(TAG, "wf+++  parseOpStatus-16, version = " + version);
			stoveInfo.setVersion(version);
			isSuccess = true;
			break;
		case 16:
			String closeWindTime = v;
			Log.d(TAG, "wf+++  parseOpStatus-17, closeWindTime = " + closeWindTime);
			stoveInfo.setCloseWindTime(closeWindTime);
			isSuccess = true;
			break;
		case 18:
			String strCooking = v;
			int cookAction = CommStringUtils.convertStrHex2Int(strCooking);
			Log.d(TAG, "wf+++  parseOpStatus-18, cookAction = " + cookAction);
			if (mCCtrlProvisonalRespMsg != null) {
				mCCtrlProvisonalRespMsg.setHasCookResp(true);
				if (cookAction == CCtrlProvisonalRespMsg.CTRL_RESP_TYPE_CLOSE) {
					mCCtrlProvisonalRespMsg.setCookOpType(CCtrlProvisonalRespMsg.CTRL_RESP_TYPE_CLOSE);
				} else if (cookAction == CCtrlProvisonalRespMsg.CTRL_RESP_TYPE_OPEN) {
					mCCtrlProvisonalRespMsg.setCookOpType(CCtrlProvisonalRespMsg.CTRL_RESP_TYPE_OPEN);
				} else {
					mCCtrlProvisonalRespMsg.setHasCookResp(false);
					mCCtrlProvisonalRespMsg.setCookOpType(CCtrlProvisonalRespMsg.CTRL_RESP_TYPE_UNKNOW);
				}
			}
			isSuccess = true;
			break;
		// Any other subtag, including 17, marks the parse as failed.
		default: 
			isSuccess = false;
			break;
		}    	
    }
    
    public String getOperatorString()
    {
    	// Holds the generic label until a power, child lock, disinfect or dry subtag with an OPEN
    	// or CLOSE value names the action; empty if no control action was parsed.
    	return mStrOperateName;
    }
    
    public int getCtrlResultCode()
    {
    	return iCtrlRsultCode;
    }
    
    public boolean isExist13()
    {
    	return mIsExist_13;
    }
    
	public boolean isExist14()
	{
		return mIsExist_14;
	}
	
	public void injectHasCtrlMsgResp(HasCtrlMsgResp hasCtrlMsgResp) {
		mHasCtrlMsgResp = hasCtrlMsgResp;
	}
	
	public void injectCtrlProvisonalRespMsg(CCtrlProvisonalRespMsg ctrlProvisonalRespMsg) {
		mCCtrlProvisonalRespMsg = ctrlProvisonalRespMsg;
		// Resetting on injection discards any flags the caller set on the holder beforehand.
		mCCtrlProvisonalRespMsg.resetAll();
	}
	
	public CCtrlProvisonalRespMsg getCCtrlProvisonalRespMsg() {
		return mCCtrlProvisonalRespMsg;
	}
	
	HasCtrlMsgResp getHasCtrlMsgResp() {
		return mHasCtrlMsgResp;
	}
	
	public boolean isLightOpen() {
		return lightState;
	}
	
	public int getWindSpeed() {
		return windSpeed;
	}
}
