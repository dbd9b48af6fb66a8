/*
 * Parses a server's login reply, a string of nested tagged info elements, into an Account, a user
 * type, a house count and a list of House objects. loginAckParseProc walks the top level and hands
 * each house element to parseHouseInfo. That hands room elements to parseRoomInfo, which hands
 * device elements to parseDeviceInfo, which hands status elements to parseStoveInfo. Each level
 * reads one element off the front of its remaining text and loops. Results build up in instance
 * fields that the getters return, so setUserName must come before loginAckParseProc if devices are
 * to get an owner, and the getters are read after it.
 */
package com.galnorel.serverack;

import android.content.Context;
import android.util.Log;

import com.fenvoro.android.commonlib.CommStringUtils;
import com.galnorel.database.Account;
import com.galnorel.database.Appliance;
import com.galnorel.database.House;
import com.galnorel.database.Room;
import com.galnorel.database.Stove;
import com.galnorel.infoelement.IEParseBase;
import com.galnorel.infoelement.InfoElement;

import java.util.ArrayList;
import java.util.List;

/**
 * Extends IEParseBase for getIE, the element reader, and for the inherited MSG_TAG constants that
 * every switch below compares against.
 */
public class LoginAckMessageProc extends IEParseBase {   

    private final String TAG="LoginAckMessageProc";
    private String msgBody = null;
    /**
     * Stays -1 if the reply holds no user type element.
     */
    private int userType = -1; 
    /**
     * Taken as the server states it; it is not checked against mHouseInfoList, which grows by one
     * for each house element instead.
     */
    private int houseNum = 0;
    private String userName = "";
    Context mContext;
    /**
     * Filled from the top-level personal elements; any field with no element in the reply keeps
     * the Account default.
     */
    Account mAccountInfo = new Account(); 
    /**
     * Gets a name only from houses that carry a name element, so it can be shorter than
     * mHouseInfoList and the two lists' indexes need not line up.
     */
    List<String> houseNameList = new ArrayList<String>();
    /**
     * One House per house element, in the order they appear in the reply.
     */
    List<House> mHouseInfoList = new ArrayList<House>();
    Room mRoomInfo= new Room();
    Appliance mApplianceInfo = new Appliance();
    Stove mStoveInfo = new Stove();
    
    /**
     * Only stores the body and context; nothing is parsed until loginAckParseProc runs.
     */
    public LoginAckMessageProc(Context context, String msg){
        msgBody = msg;
        mContext= context;
    }
 
    /**
     * Stored as the owner of every appliance found, so it has to be set before loginAckParseProc;
     * if it never is, owners are the empty string.
     */
    public void setUserName(String name){
        userName = name;
    }
    
    public int getUserType() {
        return userType;
    }

    public Account getAccountInfo(){
        return mAccountInfo;
    }

    
    public int getHouseNum() {
        return houseNum;
    }
    
    public List<String> getHouseNameList(){
        return houseNameList;
    }
    
    public List<House> getHouseInfoList(){
        return mHouseInfoList;
    }
    
    /**
     * Each pass reads one element from the front, routes it by tag, then drops ie.length()
     * characters so the next element starts the remaining text. Tags not in the switch are skipped
     * but still consumed. A null element stops parsing and keeps whatever was filled so far, and a
     * null or empty body does nothing. Calling it again appends the houses and names a second
     * time.
     */
    public void loginAckParseProc(){
        String restMsg=msgBody;
        // The message body is a sequence of tagged info elements.
        while(restMsg != null && restMsg.length() > 0){  
            Log.d(TAG, "wf+++  loginAckParseProc-0: restMsg = " + restMsg);
            InfoElement ie = getIE(restMsg);
            if(null == ie){
                Log.d(TAG, "wf+++ loginAckParseProc: parse ie failed!!!!");
                break;
            }
            int tag = ie.getIntTag();
            String value = ie.getValue();
            switch(tag){
            // Both result tags go to the inherited updateResult with the raw value.
            case MSG_TAG_LOGIN_RESULT:
            case MSG_TAG_SERVER_OP_RESULT:
                updateResult(value);
                break;
            case MSG_TAG_REAL_NAME:
                mAccountInfo.setRealName(value);
                break;                
            case MSG_TAG_SEX:
                mAccountInfo.setSex(value);
                break;
            case MSG_TAG_AGE:
                // Age is read as decimal, while the user type and house count below are read as
                // hex.
                mAccountInfo.setAge(CommStringUtils.convertStrDec2Int(value));
                break;
            case MSG_TAG_STAR:
                mAccountInfo.setStar(value);
                break;
            case MSG_TAG_JOB:
                mAccountInfo.setJob(value);
                break;
            case MSG_TAG_COMPANY:
                mAccountInfo.setCompany(value);
                break;
            case MSG_TAG_PHONE_NUMBER:
                mAccountInfo.setContact(value);
                break;
            case MSG_TAG_E_MAIL:
                mAccountInfo.setEmial(value);
                break;
            case MSG_TAG_USER_TYPE:
                userType = CommStringUtils.convertStrHex2Int(ie.getValue());
                break;
            case MSG_TAG_HOUSE_NUM:
                houseNum = CommStringUtils.convertStrHex2Int(ie.getValue());
                break;
            // The house element's value holds its own nested elements, and each one adds exactly
            // one House.
            case MSG_TAG_HOUSE_DESC:
                parseHouseInfo(ie);
                break;
            }
            restMsg = restMsg.substring(ie.length());                
        }
        return;
    }
    
    /**
     * Re-checks the tag, so only a house element is parsed; anything else is logged and adds
     * nothing. The House is appended after the inner loop even when no inner tag was recognised,
     * so an empty or unreadable house still shows up as a blank entry.
     */
    void parseHouseInfo(InfoElement IE){
        int tag = IE.getIntTag();
        Log.d(TAG, "wf+++ parseHouseInfo tag " + tag);
        if(tag == MSG_TAG_HOUSE_DESC){
            String restMsg = IE.getValue();
            
            House houseInfo = new House();
            
            // restMsg holds only this house's value, so the inner loop cannot read past the house
            // element into the next top-level one.
            while(restMsg.length() > 0){
                Log.d(TAG, "wf+++ parseHouseInfo, restMsg = " + restMsg);
                InfoElement ie = getIE(restMsg);
                if(ie == null){
                    break;
                }
                tag = ie.getIntTag();              
                switch(tag){
                case MSG_TAG_HOUSE_NO:{
                    String houseNo = ie.getValue();
                    houseInfo.setNo(houseNo);                    
                    break;
                }
                case MSG_TAG_HOUSE_NAME:{
                    String houseName = ie.getValue();
                    houseInfo.setName(houseName);
                    houseNameList.add(houseName);
                    break;
                }
                case MSG_TAG_HOUSE_LOCATION:{
                    String houseLoc = ie.getValue();
                    houseInfo.setLocation(houseLoc);
                    break;
                }
                // Each room element is parsed straight into this house, so one house can hold
                // several rooms.
                case MSG_TAG_ROOM_DESC:{
                    String roomDesc = ie.getValue();
                    parseRoomInfo(houseInfo, roomDesc);
                    break;
                }
                }    
                
                restMsg = restMsg.substring(ie.length());                
            }
            
            mHouseInfoList.add(houseInfo);  
        } 
        else{
            Log.d(TAG, "wf+++ parseHouseInfo, invalid tag " + tag);
        }

        return;
    }
    
    /**
     * Builds one Room from the nested elements and adds it to houseInfo only if at least one room
     * tag was seen, so a room element made only of unknown tags adds nothing. Device elements are
     * parsed into the room before the room itself is added.
     */
    void parseRoomInfo(House houseInfo, String roomDesc){
        boolean hasRoomInfo = false;
        Log.d(TAG, "wf+++  parseRoomInfo-0, roomDesc = " + roomDesc);
        Room roomInfo = new Room();
        
        String restMsg = roomDesc;
        while(restMsg.length() > 0){
            InfoElement ie = getIE(restMsg);
            if(ie == null){
                break;
            }
            int tag = ie.getIntTag();            
            switch(tag){
            case MSG_TAG_ROOM_NO:{
                String roomNo = ie.getValue();
                roomInfo.setRoomNo(roomNo);
                hasRoomInfo=true;
                break;
            }
            case MSG_TAG_ROOM_NAME:{
                String roomName = ie.getValue();
                roomInfo.setRoomName(roomName);
                hasRoomInfo=true;
                break;
            }
            case MSG_TAG_ROOM_TYPE:{
                // Room type and device count are decimal, and the device count is stored as sent,
                // not counted from the device elements.
                int roomType = CommStringUtils.convertStrDec2Int(ie.getValue());
                roomInfo.setType(roomType);
                hasRoomInfo=true;
                break;
            }
            case MSG_TAG_DEVICE_NUM:{
                int deviceNum = CommStringUtils.convertStrDec2Int(ie.getValue());
                roomInfo.setDeviceCount(deviceNum);
                hasRoomInfo=true;
                Log.d(TAG, "wsy parseRoomInfo deviceNum = "+deviceNum);
                break;
            }
            case MSG_TAG_DEVICE_DESC:{
                String deviceDesc = ie.getValue();
                parseDeviceInfo(roomInfo, deviceDesc);
                hasRoomInfo=true;
                break;
            }
            }    
            
            restMsg = restMsg.substring(ie.length());                
        }
        if(hasRoomInfo){
            houseInfo.addRoom(roomInfo);
        }

        return;
    }
    
    /**
     * Builds one Appliance from the nested elements. A Stove is created only when a device type
     * element is seen, whatever the type value is, and that stove is what the status element is
     * parsed into, so the type element has to come before the status element. The appliance is
     * added to the room, with userName as owner, only if some known tag was seen.
     */
    void parseDeviceInfo(Room roomInfo, String deviceDesc){
        boolean hasAppliancInfo = false;
        Log.d(TAG, "wf+++  parseDeviceInfo-0, deviceDesc = " + deviceDesc);
        Appliance applianceInfo = new Appliance();
        Stove stoveInfo = null;
        String restMsg = deviceDesc;
        while(restMsg.length() > 0){
            InfoElement ie = getIE(restMsg);
            if(ie == null){
                break;
            }
            int tag = ie.getIntTag();   
            String value = ie.getValue();
            switch(tag){
            case MSG_TAG_DEVICE_NO:{
                Log.d(TAG, "wf+++ parseDeviceInfo-1 = " + value );
                applianceInfo.setDeviceNo(value);
                hasAppliancInfo= true;
                break;
            }
            case MSG_TAG_DEVICE_NAME:{
                Log.d(TAG, "wf+++ parseDeviceInfo-2 = " + value );
                applianceInfo.setName(value);
                hasAppliancInfo= true;
                break;
            }
            case MSG_TAG_DEVICE_VENDOR:{
                Log.d(TAG, "wf+++ parseDeviceInfo-3 = " + value );
                applianceInfo.setVendor(value);
                hasAppliancInfo= true;
                break;
            }
            case MSG_TAG_DEVICE_TYPE:{
                Log.d(TAG, "wf+++ parseDeviceInfo-4 = " + value );
                applianceInfo.setType(value);
                hasAppliancInfo= true;
                Log.d(TAG, "wf+++ parseDeviceInfo MSG_TAG_DEVICE_TYPE-0 = " + value );
                Log.d(TAG, "wf+++ parseDeviceInfo MSG_TAG_DEVICE_TYPE-1 = " + value );
                // A repeated type element reuses the first stove instead of making a new one.
                if(null == stoveInfo){
                    stoveInfo = new Stove();
                    Log.d(TAG, "wf+++ parseDeviceInfo MSG_TAG_DEVICE_TYPE-2 new a stoveinfo instance." );
                }
                break;
            }
            case MSG_TAG_DEVICE_VERSION:{
                Log.d(TAG, "wf+++ parseDeviceInfo-5 = " + value );
                applianceInfo.setModel(value);
                hasAppliancInfo= true;
                break;
            }
            case MSG_TAG_DEVICE_ID:{
                Log.d(TAG, "wf+++ parseDeviceInfo-6 = " + value );
                applianceInfo.setESerials(value);
                hasAppliancInfo= true;
                break;
            }
            // The status value is itself a nested element list, parsed into both the appliance and
            // the stove.
            case MSG_TAG_DEVICE_STATUS:{
                Log.d(TAG, "wf+++ parseDeviceInfo-7 = " + value );
                parseStoveInfo(applianceInfo, stoveInfo, value);
                hasAppliancInfo= true;
                break;
            }
            case MSG_TAG_DEVICE_STATE:{
                Log.d(TAG, "wf+++ parseDeviceInfo-8 = " + value );
                Log.i(TAG,"wsy parseDeviceInfo MSG_TAG_DEVICE_STATE");
                // Read as decimal like 276 and 288: empty gives 0 and text with a non-digit -1,
                // so the rest of the login reply is still parsed.
                int connected = CommStringUtils.convertStrDec2Int(value);
                Log.i(TAG,"wsy connected = " + connected);
                applianceInfo.setState(connected);
                hasAppliancInfo= true;
                break;
            }
            }    
            
            restMsg = restMsg.substring(ie.length());                
        }
        // A device element with only unknown tags adds nothing to the room.
        if(hasAppliancInfo){
            if(stoveInfo!=null){
                Log.d(TAG, "wf+++ parseDeviceInfo-9, add stove into applainceName = " + applianceInfo.getName());
                applianceInfo.addStove(stoveInfo);
            }else{
                Log.d(TAG, "wf+++ parseDeviceInfo-10,  Stove is null,Not add stove into applaince. ");
            }
            Log.d(TAG, "wsy+ wf-1 parseDeviceInfo-11 over applianceInfo = " + applianceInfo);
            applianceInfo.setOwner(userName);
            roomInfo.addAppliance(applianceInfo);
            if(stoveInfo!=null){
                Log.d(TAG, "wsy+ wf-2 parseDeviceInfo-12 applianceInfo " );
            }
            
        }
        return;
    }
    
    /**
     * Copies the appliance id, as set so far, onto the stove first, then fills the stove from
     * numbered sub-elements. Tag 0 sets the appliance state read as hex, while the device state
     * element in parseDeviceInfo sets it read as decimal, so whichever comes later in the reply
     * wins. The stove is attached to the appliance at the end only if some tag set statusChanged.
     */
    void  parseStoveInfo(Appliance applianceInfo, Stove stoveInfo,String stoveStatus){
        boolean statusChanged = false;
        int applianceId = applianceInfo.getApplianceId();
        stoveInfo.setApplianceId(applianceId);
        Log.d(TAG, "wf+++  parseStoveInfo-0, applianceId = " + applianceId+", stoveStatus = "+stoveStatus);
        String restMsg = stoveStatus;
        while(restMsg.length() > 0){
            InfoElement ie = getIE(restMsg);
            if(ie == null){
                break;
            }
            int tag = ie.getIntTag();   
            String v = ie.getValue();
            
            switch(tag){
            case 0:{
                int state = CommStringUtils.convertStrHex2Int(v);
                Log.d(TAG, "wf+++  parseStoveInfo-1, state = " + state);
                applianceInfo.setState(state);
                statusChanged = true;
                break;
            }
            case 1:{
                int pwrStatus = CommStringUtils.convertStrDec2Int(v);
                Log.d(TAG, "wf+++  parseStoveInfo-2, pwrStatus = " + pwrStatus);
                stoveInfo.setPowerStatus(pwrStatus);
                statusChanged = true;
                break;
            }
            case 2:{
                int childrenLock = CommStringUtils.convertStrDec2Int(v);
                Log.d(TAG, "wf+++  parseStoveInfo-3, childLock = " +childrenLock);
                stoveInfo.setChildrenLock(childrenLock);
                statusChanged = true;
                break;
            }
            case 3:{
                int disinfect = CommStringUtils.convertStrDec2Int(v);
                Log.d(TAG, "wf+++  parseStoveInfo-4, disinfect = " + disinfect);
                stoveInfo.setDisinfect(disinfect);
                statusChanged = true;
                break;
            }
            case 4:{
                int dryingState = CommStringUtils.convertStrDec2Int(v);
                Log.d(TAG, "wf+++  parseStoveInfo-5, dryingState = " + dryingState);
                stoveInfo.setDryingState(dryingState);
                statusChanged = true;
                break;
            }
            case 5:{
                int disinfect_drying = CommStringUtils.convertStrDec2Int(v);
                Log.d(TAG, "wf+++  parseStoveInfo-6, disinfect_drying = " + disinfect_drying);
                stoveInfo.setDisinfectAndDrying(disinfect_drying);
                statusChanged = true;
                break;
            }
            // Tags 6 and 9 only log their value, yet still count as a status change, so they alone
            // are enough to attach the stove.
            case 6:{
                Log.d(TAG, "wf+++  parseStoveInfo-7, v = " + v);
                statusChanged = true;
                break;
            }
            case 7:
                {
                    int windMode = CommStringUtils.convertStrDec2Int(v);
                    Log.d(TAG, "wf+++  parseStoveInfo-8, windMode = " + windMode);
                    stoveInfo.setWindMode(windMode);
                    statusChanged = true;
                    break;
                }
            case 8:{
                int lightState = CommStringUtils.convertStrDec2Int(v);
                Log.d(TAG, "wf+++  parseStoveInfo-9, lightState = " + lightState);
                stoveInfo.setLightState(lightState);
                statusChanged = true;
                break;
            }
            case 9:{
                String userOpResult = v;
                Log.d(TAG, "wf+++  parseStoveInfo-10, userOpResult = " + userOpResult);
                statusChanged = true;
                break;
            }
            // Tags 10 and 20 both set the disinfect time, and tags 11 and 21 both set the drying
            // time; when both appear, the later element in the text wins.
            case 10:{
                String disinfectTime = v;
                Log.d(TAG, "wf+++  parseStoveInfo-11, disinfectTime = " + disinfectTime);
                stoveInfo.setDisinfectTime(disinfectTime);
                statusChanged = true;
                break;
            }
            case 11:{
                String dryingTime = v;
                Log.d(TAG, "wf+++  parseStoveInfo-12, dryingTime = " + dryingTime);
                stoveInfo.setDryingTime(dryingTime);
                statusChanged = true;
                break;
            }
            case 12:{
                String fanDelayTime = v;
                Log.d(TAG, "wf+++  parseStoveInfo-13, fanDelayTime = " + fanDelayTime);
                stoveInfo.setFanCloseDelayTime(fanDelayTime);
                statusChanged = true;
                break;
            }
            case 13:{
                String timingProtectedCloseTime = v;
                Log.d(TAG, "wf+++  parseStoveInfo-14, timingProtectedCloseTime = " + timingProtectedCloseTime);
                stoveInfo.setProtectCloseTime(timingProtectedCloseTime);
                statusChanged = true;
                break;
            }
            case 14:{
                String autoChildLock = v;
                int iAutoChildLock = CommStringUtils.convertStrDec2Int(autoChildLock);
                Log.d(TAG, "wf+++  parseStoveInfo-15, autoChildLock = " + iAutoChildLock);
                stoveInfo.setAutoChildLock(iAutoChildLock);
                statusChanged = true;
                break;
            }
            case 15:{
                String version = v;
                Log.d(TAG, "wf+++  parseStoveInfo-16, version = " + version);
                stoveInfo.setVersion(version);
                statusChanged = true;
                break; 
            }
            case 16:{
                String closeWindTime = v;
                Log.d(TAG, "wf+++  parseStoveInfo-17, closeWindTime = " + closeWindTime);
                stoveInfo.setCloseWindTime(closeWindTime);
                statusChanged = true;
                break; 
            }
            // The fault code is read as hex like tag 0; the other numeric tags here are decimal.
            case 17:{
                int  faultCode = CommStringUtils.convertStrHex2Int(v);
                Log.d(TAG, "wf+++  parseStoveInfo-18, faultCode = " + faultCode);
                stoveInfo.setFaultCode(faultCode);
                statusChanged = true;
                break; 
            }
            case 18:{
                String strCooking = v;
                int iCooking = CommStringUtils.convertStrDec2Int(strCooking);
                Log.d(TAG, "wf+++  parseStoveInfo-19, strCooking = " + iCooking);
                stoveInfo.setCooking(iCooking);
                statusChanged = true;
                break;
            }
            case 19:{
                // Two hex bytes: smoke temperature A followed by smoke temperature B.
                String smokeTemp = v;
                // A value such as 1A2B splits into 1A for A and 2B for B. Any other length, for
                // example three characters, sets neither temperature and does not count as a
                // change.
                if(4 == smokeTemp.length()){
                    String smokeATemp  = smokeTemp.substring(0, 2);
                    int iSmokeATemp = CommStringUtils.convertStrHex2Int(smokeATemp);
                    Log.d(TAG, "wsy parseStoveInfo, smokeATemp = " + smokeATemp+", iSmokeATemp ="+iSmokeATemp);
                    stoveInfo.setSmokeATemperature(iSmokeATemp);
                    smokeATemp = smokeTemp.substring(2, 4);
                    iSmokeATemp = CommStringUtils.convertStrHex2Int(smokeATemp);
                    Log.d(TAG, "wsy parseStoveInfo, smokeBTemp = " + smokeATemp+", iSmokeBTemp ="+iSmokeATemp);
                    stoveInfo.setSmokeBTemperature(iSmokeATemp);
                    statusChanged = true;
                }else{
                    Log.d(TAG, "wsy parseStoveInfo, Invlaid smokeTemp = " + smokeTemp);
                }
                
                break;
            }
            case 20:{
               String disinfect_Time = v;
               Log.d(TAG, "wsy parseStoveInfo, disinfect_Time = " + disinfect_Time);
               statusChanged = true;
               stoveInfo.setDisinfectTime(disinfect_Time);
               break;
            }
            case 21:{
               String drying_Time = v;
               Log.d(TAG, "wsy parseStoveInfo, dryingTime = " + drying_Time);
               statusChanged = true;
               stoveInfo.setDryingTime(drying_Time);
               break;
            }
            // Unknown tags are dropped but still consumed by the substring below.
            default:
                break;
            }

            restMsg = restMsg.substring(ie.length());                
        }  
        
        // The getter logs show what was read; only a stove that received some status is attached
        // here.
        if(statusChanged){
            Log.d(TAG, "wf+++  parseStoveInfo-20, getPowetStatus = " + stoveInfo.getPowetStatus());
            Log.d(TAG, "wf+++  parseStoveInfo-20, getChildrenLock = " + stoveInfo.getChildrenLock());
            Log.d(TAG, "wf+++  parseStoveInfo-20, getCooking = " + stoveInfo.getCooking());
            Log.d(TAG, "wf+++  parseStoveInfo-20, getDisinfect = " + stoveInfo.getDisinfect());
            Log.d(TAG, "wsy    parseStoveInfo-20, getDisinfectTotal = " + stoveInfo.getDisinfectTotal());
            Log.d(TAG, "wf+++  parseStoveInfo-20, getDisinfectTime = " + stoveInfo.getDisinfectTime());
            Log.d(TAG, "wf+++  parseStoveInfo-20, getDryingState = " + stoveInfo.getDryingState());
            Log.d(TAG, "wsy    parseStoveInfo-20, getDryingTotal = " + stoveInfo.getDryingTotal());
            Log.d(TAG, "wf+++  parseStoveInfo-19, getDryingTime = " + stoveInfo.getDryingTime());
            applianceInfo.addStove(stoveInfo);
        }else{
            Log.d(TAG, "wf+++  parseStoveInfo-20, No stove status changed.");
        }
        return;
    }

    /**
     * Left empty; this class walks the elements itself through getIE in the parse methods above.
     */
    @Override
    protected void parseIeProc(InfoElement ie) {
    }

}
