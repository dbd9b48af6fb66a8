/*
 * Turns a room-query reply body into an in-memory House, with its Rooms, each Room's Appliances
 * and, for stove-type appliances, a Stove status. The body is a chain of info elements.
 * queryRoomInfoAckProc finds the house description, and each nested level is parsed by its own
 * method: house, room, device, then stove status. The nested methods do not return results; they
 * write into the shared curRoomInfo, curApplianceInfo and mStoveInfo fields, which the caller sets
 * up before the call and attaches afterwards. Stove fields are also copied onto any matching stove
 * record found in the database, and that record is written back.
 */
package com.galnorel.serverack;

import android.content.Context;
import android.util.Log;

import com.fenvoro.android.commonlib.CommStringUtils;
import com.galnorel.database.Appliance;
import com.galnorel.database.CustDBOperator;
import com.galnorel.database.House;
import com.galnorel.database.Room;
import com.galnorel.database.Stove;
import com.galnorel.infoelement.IEParseBase;
import com.galnorel.infoelement.InfoElement;

public class QueryRoomInfoAckMessageProc extends IEParseBase {
	 private final String TAG = "QueryRoomInfoAckMessageProc";
	 
	 private String msgBody = "";
	 private String userName;
	 /**
	  * Created up front, so getHousesInfo returns an empty House rather than null when the body is
	  * empty or cannot be parsed.
	  */
	 House houseInfo = new House();
	 /**
	  * The room, appliance and stove being filled at the moment; each is replaced by the enclosing
	  * parse step before the nested method that fills it is called.
	  */
	 Room curRoomInfo = null;
	 Appliance curApplianceInfo = null;
	 Stove mStoveInfo = null;
	 Context context = null;
	 /**
	  * Database helper used by parseStoveStatus to find the stored appliance and stove and to save
	  * the updated stove.
	  */
	 private CustDBOperator cdo = null;
	 
	 /**
	  * Set by any stove field that changes state; nothing here clears it, so once set it stays
	  * true for the rest of this object's parsing.
	  */
	 boolean isStoveStatusChanged = false;
	
	public QueryRoomInfoAckMessageProc(Context context,String msg)
	{
		msgBody = msg;
		
		this.context = context;
		cdo = new CustDBOperator(context);
	}
	
	/**
	 * Call before queryRoomInfoAckProc: the name becomes each appliance's owner and is part of the
	 * database lookup key in parseStoveStatus.
	 */
	public void setUserName(String userNa)
	{
		userName = userNa;
	}
	
	private void clearRoomInfo()
	{
		curRoomInfo = null;
	}
	
	private void clearDeviceInfo()
	{
		mStoveInfo = null;
	}

	/**
	 * Walks the top-level elements until it reaches the house description; everything before it is
	 * skipped, and parsing stops at the first element that cannot be read.
	 */
	public void queryRoomInfoAckProc()
	{
		String curBody = msgBody;
		Log.d(TAG, "wf+++  queryRoomInfoAckProc entry.");
				 
		// Every branch that does not return drops ie.length() characters from the front. For
		// example, a 40-character body whose first element is 8 long continues with the remaining
		// 32.
		while(curBody.length() > 0)
		{ 
			Log.d(TAG,"wf+++  queryRoomInfoAckProc-0: curBody = "+curBody);
			InfoElement ie = getIE(curBody);
			if(ie == null)
			{
				Log.d(TAG,"wf+++ queryRoomAckProc: parse ie failed!!!!");
				break;
			}
			
			int tag = ie.getIntTag();
			
			switch(tag)
			{
			// The house count is not stored; houseInfo holds a single house.
			case MSG_TAG_HOUSE_NUM:
				curBody = curBody.substring(ie.length());
				break;
			case MSG_TAG_HOUSE_DESC:
				// The house description ends the parsing of the message
				parseHouseDescIeProc(ie);
				// Returns rather than advancing, so only the first house description is parsed and
				// anything after it is ignored.
				return;
				
			default:
				curBody = curBody.substring(ie.length());	
				break;
			}
		}
	}
	
	 
	protected void parseHouseDescIeProc(InfoElement IE)
	{
    	Log.d(TAG, "wf+++ parseHouseDescIeProc entry.");
		if(IE != null)
		{
			if(IE.getIntTag() != MSG_TAG_HOUSE_DESC)
			{
				Log.d(TAG, "wf+++ parseHouseDescIeProc: No house description infomation element.");
			}
			else
			{
				// The description's value is itself a chain of nested elements, parsed with the
				// same front-trimming loop.
				String ieHexValue = IE.getValue();
		        String curValue = ieHexValue;
		        
		        while(curValue.length() > 0)
				{
		        	InfoElement ie = getIE(curValue);
		        	if(ie != null)
		        	{
			        	int tag = ie.getIntTag();
			        	
			        	switch(tag)
						{
						case MSG_TAG_HOUSE_NO:
							{
								String houseNo = ie.getValue();
								houseInfo.setNo(houseNo);
								
								curValue = curValue.substring(ie.length());
							}
							break;
							
						case MSG_TAG_HOUSE_NAME:
							{
								String houseName = ie.getValue();
								houseInfo.setName(houseName);
								
								curValue = curValue.substring(ie.length());
							}
							break;
							
						case MSG_TAG_HOUSE_INFO:
							{
								String house_info = ie.getValue();
								houseInfo.setComment(house_info);
								
								curValue = curValue.substring(ie.length());
							}
							break;
							
						case MSG_TAG_HOUSE_LOCATION:
							{
								String house_location = ie.getValue();
								houseInfo.setProvince(house_location);
								
								curValue = curValue.substring(ie.length());
							}
							break;
							
						case MSG_TAG_ROOM_NUM:
							{
								String houseRoomCnt = ie.getValue();
								// The stored room count comes from this element, not from the
								// number of room descriptions actually added.
								int roomNum = CommStringUtils.convertStrHex2Int(houseRoomCnt);
								houseInfo.setRoomCount(roomNum);
								
								curValue = curValue.substring(ie.length());
							}
							break;
							
						case MSG_TAG_ROOM_DESC:
							{
								// The room takes the house number already read, so the
								// house-number element must come before the room descriptions for
								// them to carry it.
								curRoomInfo = new Room(houseInfo.getNo(), "");
								parseRoomDescIeProc(ie);
								// Added only after parseRoomDescIeProc has filled in curRoomInfo.
								houseInfo.addRoom(curRoomInfo);
								
								curValue = curValue.substring(ie.length());
							}
							break;
	
						default:
							curValue = curValue.substring(ie.length());
							break;
						}
		        	}
		        	else
		        	{
		        		// On an unreadable element the rest is dropped, but rooms and fields
		        		// already parsed stay in houseInfo.
		        		break;
		        	}
				}
			}
		}
	}
	
	/**
	 * Fills curRoomInfo, which must already be set by the caller; room-level setters would fail on
	 * a null room.
	 */
	protected void parseRoomDescIeProc(InfoElement IE)
	{
		Log.d(TAG, "wf+++ parseRoomDescIeProc entry.");
		
		if(IE == null)
		{
			return;
		}
		
		if(IE.getIntTag() != MSG_TAG_ROOM_DESC)
		{
			Log.d(TAG, "wf+++ parseRoomDescIeProc: No ROOM description infomation element.");
			return;
		}
		
		String roomValue = IE.getValue();
		String curValue = roomValue;
		
		while(curValue.length() > 0)
		{
			InfoElement ie = getIE(curValue);
			if(ie == null)
			{
				Log.d(TAG, "wf+++ parseRoomDescIeProc: Current ie is null.");
				break;
			}
			
			// The tag is converted from its string form here, not read with getIntTag as at the
			// house level.
			int tag = CommStringUtils.convertStrHex2Int(ie.getTag());
			
			switch(tag)
			{
				case MSG_TAG_ROOM_NO:
					String roomNo = ie.getValue();
					curRoomInfo.setRoomNo(roomNo);
					curValue = curValue.substring(ie.length());	
					break;
					
				case MSG_TAG_ROOM_NAME:
					{
						String roomName = ie.getValue();
						curRoomInfo.setRoomName(roomName);
						curValue = curValue.substring(ie.length());	
					}
					break;
					
				case MSG_TAG_ROOM_TYPE:
					{
						String roomType = ie.getValue();
						int iRoomType = CommStringUtils.convertStrHex2Int(roomType);
						curRoomInfo.setType(iRoomType);
						curValue = curValue.substring(ie.length());	
					}
					break;
					
				case MSG_TAG_DEVICE_NUM:
				{
					String deviceNum = ie.getValue();
					int iDeviceNum = CommStringUtils.convertStrHex2Int(deviceNum);
					curRoomInfo.setDeviceCount(iDeviceNum);
					curValue = curValue.substring(ie.length());	
				}
				break;
				
				case MSG_TAG_DEVICE_DESC:
					// A fresh Appliance is set before the device is parsed so
					// parseDeviceDescIeProc can write into it; the owner is set afterwards from
					// userName.
					curApplianceInfo = new Appliance();
					parseDeviceDescIeProc(ie);
					curApplianceInfo.setOwner(userName);
					curRoomInfo.addAppliance(curApplianceInfo);
					
					curValue = curValue.substring(ie.length());	
					break;
					
				default:
					curValue = curValue.substring(ie.length());	
					break;
			}
		}
	}
	
	/**
	 * Fills curApplianceInfo from the device element's nested values. The order matters: name and
	 * type must come before the status element, because the status step reads both.
	 */
	protected void parseDeviceDescIeProc(InfoElement IE)
	{
		Log.d(TAG, "wf+++ parseDeviceDescIeProc-0 entry.");
		
		if(IE == null)
		{
			return;
		}
		
		if(IE.getIntTag() != MSG_TAG_DEVICE_DESC)
		{
			Log.d(TAG, "wf+++ parseDeviceDescIeProc-1: No device description infomation element.");
			return;
		}
		
		clearDeviceInfo();   /*Clear the stove information of the previous device*/
		
		String deviceValue = IE.getValue();
		String curValue = deviceValue; 
		while(curValue.length() > 0)
		{
			InfoElement ie = getIE(curValue);
			if(ie == null)
			{
				Log.d(TAG, "wf+++ parseDeviceDescIeProc: Current ie is null.");
				break;
			}
			
			int tag = CommStringUtils.convertStrHex2Int(ie.getTag());
			
			switch(tag)
			{
				case MSG_TAG_DEVICE_NO:
					{
						String deviceNo = ie.getValue();
						curApplianceInfo.setDeviceNo(deviceNo);
						curValue = curValue.substring(ie.length());	
					}
					break;
					
				case MSG_TAG_DEVICE_NAME:
					{
						String name = ie.getValue();
						curApplianceInfo.setName(name);
						
						curValue = curValue.substring(ie.length());	
					}
					break;
					
				case MSG_TAG_DEVICE_VENDOR:
					{
						String vendor = ie.getValue();
						curApplianceInfo.setVendor(vendor);
						
						curValue = curValue.substring(ie.length());	
					}
					break;
					
				case MSG_TAG_DEVICE_TYPE:
					{
						String prefixApplianceType = ie.getValue();
						// The type string chooses the stove path when the status element arrives,
						// so it must be parsed before that element.
						curApplianceInfo.setType(prefixApplianceType);
						Log.d(TAG, "wf+++ parseDeviceDescIeProc-2: prefixApplianceType = "+prefixApplianceType);
						curValue = curValue.substring(ie.length());	
					}
					break;
					
				case MSG_TAG_DEVICE_VERSION:
					{
						String version = ie.getValue();
						curApplianceInfo.setModel(version);
						
						curValue = curValue.substring(ie.length());	
					}
					break;
	
				case MSG_TAG_DEVICE_ID:
					{
						String serials = ie.getValue();
						curApplianceInfo.setESerials(serials);
						
						curValue = curValue.substring(ie.length());	
					}
					break;
				case MSG_TAG_DEVICE_STATUS:
				{
					String status = ie.getValue();
					String applianceType = curApplianceInfo.getType();
					if(applianceType != null && applianceType.length() > 0)
					{
						Log.d(TAG, "wsy parseDeviceDescIeProc-4, applianceType = "+applianceType);
						// Only types beginning with "00" get a Stove: for "0012" a Stove is built
						// and attached; for "0100" the status value is skipped.
						if(applianceType.startsWith("00"))
						{
							mStoveInfo =  new Stove();
							parseStoveStatus(status);
							// Attached after parseStoveStatus so the appliance receives the
							// filled-in stove.
							curApplianceInfo.addStove(mStoveInfo);
						}
					}
					
					curValue = curValue.substring(ie.length());	
				}
				break;
					
				case MSG_TAG_DEVICE_STATE:
				{   
					 
					Log.i(TAG,"wsy parseDeviceDescIeProc device state");
					
					String strConnected = ie.getValue();
					// Unlike the other numeric fields, this value is read as decimal: empty gives 0
					// and any other non-digit text -1.
					int connected = CommStringUtils.convertStrDec2Int(strConnected);
					Log.i(TAG,"wsy connected = "+connected);
					// Both this element and stove field 0 set the appliance state, and whichever
					// comes later in the body wins.
					curApplianceInfo.setState(connected);
		
					curValue = curValue.substring(ie.length());	
					break;
				}
				
				default:
					curValue = curValue.substring(ie.length());	
					break;
			}
		}
	}
	
	/**
	 * Reads stove fields from the status value into mStoveInfo. Any stove record already stored
	 * for this appliance gets the same values, and it is saved once the loop ends.
	 */
	void parseStoveStatus(String status)
	{
		Stove stoveInfo = null;
		Log.d(TAG,"wf+++ parseStoveStatus, Entry status = " + status);
		
		String applianceName = curApplianceInfo.getName();
		Log.d(TAG,"wf+++ parseStoveStatus, applianceName = "+applianceName);
		Appliance applianceInfo = null;
		int applianceId = 0;
		if(applianceName != null && applianceName.length() > 0)
		{
			// Looks up by the appliance name already parsed plus userName. If the name is empty or
			// no appliance is found, stoveInfo stays null, and only the in-memory mStoveInfo is
			// updated.
			applianceInfo = cdo.getApplianceInfoByName2(applianceName, userName);
			Log.d(TAG,"wf+++ parseStoveStatus, applianceInfo = "+applianceInfo);
			if(applianceInfo != null)
			{
				applianceId = applianceInfo.getApplianceId();
				stoveInfo = cdo.getStoveInfoByApplianceId(applianceId);
			}
		}
		
		Log.d(TAG,"wf+++ parseStoveStatus, stoveInfo = "+stoveInfo);
		
		String curValue = status; 
		
		while(curValue != null && curValue.length() > 0)
		{
			InfoElement ie = getIE(curValue);
			if(ie == null)
			{
				break;
			}
			String Tag = ie.getTag();
			String v = ie.getValue();
			// Stove field tags are small numbers read from the tag string; tag 17, and any tag
			// without a case, falls through the switch unchanged.
			int tag = CommStringUtils.convertStrHex2Int(Tag);
			Log.d(TAG, "wf+++  parseStoveStatus-0, Tag = "+Tag+", tag = "+tag+", v = "+v);
			switch(tag)
			{
				case 0:
					{
						// Field 0 writes to the appliance, not to the stove.
						isStoveStatusChanged = true;
						int state = CommStringUtils.convertStrHex2Int(v);
						Log.d(TAG, "wf+++  parseStoveStatus-1, state = "+state);
						curApplianceInfo.setState(state);
					}
					break;
					
				case 1:
					{
						isStoveStatusChanged = true;
						int pwrStatus = CommStringUtils.convertStrHex2Int(v);
						Log.d(TAG, "wf+++  parseStoveStatus-2, pwrStatus = "+pwrStatus);
						mStoveInfo.setPowerStatus(pwrStatus);
						if(stoveInfo != null)
						{
							stoveInfo.setPowerStatus(pwrStatus);
						}
					}
					break;
					
				case 2:
					{
						isStoveStatusChanged = true;
						int childrenLock = CommStringUtils.convertStrHex2Int(v);
						Log.d(TAG, "wf+++  parseStoveStatus-3, childLock = "+childrenLock);
						mStoveInfo.setChildrenLock(childrenLock);
						if(stoveInfo != null)
						{
							stoveInfo.setChildrenLock(childrenLock);
						}
					}
					break;
					
				case 3:
					{
						int disinfect = CommStringUtils.convertStrHex2Int(v);
						Log.d(TAG, "wf+++  parseStoveStatus-4, disinfect = "+disinfect);
						
						isStoveStatusChanged = true;
						mStoveInfo.setDisinfect(disinfect);
						if(stoveInfo != null)
						{
							stoveInfo.setDisinfect(disinfect);
						}
					}
					break;
					
				case 4:
					{
						int dryingState = CommStringUtils.convertStrHex2Int(v);
						Log.d(TAG, "wf+++  parseStoveStatus-5, dryingState = "+dryingState);
						isStoveStatusChanged = true;
						
						mStoveInfo.setDryingState(dryingState);
						if(stoveInfo != null)
						{
							stoveInfo.setDryingState(dryingState);
						}
					}
					break;
					
				case 5:
					{
						int disinfect_drying = CommStringUtils.convertStrHex2Int(v);
						Log.d(TAG, "wf+++  parseStoveStatus-6, disinfect_drying = "+disinfect_drying);
						isStoveStatusChanged = true;

						mStoveInfo.setDisinfectAndDrying(disinfect_drying);
						if(stoveInfo != null)
						{
							stoveInfo.setDisinfectAndDrying(disinfect_drying);
						}
					}
					break;
					
				case 6:
					{
						// Fields 6 and 9 are only logged; they do not set the change flag or touch
						// either stove.
						Log.d(TAG, "wf+++  parseStoveStatus-7, v = "+v);
					}
					break;
					
				case 7:
					{
						int windMode = CommStringUtils.convertStrHex2Int(v);
						Log.d(TAG, "wf+++  parseStoveStatus-8, windMode = "+windMode);
						isStoveStatusChanged = true;
						mStoveInfo.setWindMode(windMode);
						if(stoveInfo != null)
						{
							stoveInfo.setWindMode(windMode);
						}
					}
					break;
					
				case 8:
					{
						int lightState = CommStringUtils.convertStrHex2Int(v);
						Log.d(TAG, "wf+++  parseStoveStatus-9, lightState = "+lightState);
						isStoveStatusChanged = true;
						
						mStoveInfo.setLightState(lightState);
						if(stoveInfo != null)
						{
							stoveInfo.setLightState(lightState);
						}
					}
					break;
					
				case 9:
					{
						String userOpResult = v;
						Log.d(TAG, "wf+++  parseStoveStatus-10, userOpResult = "+userOpResult);
						
					}
					break;
					
				case 10:
					{
						String disinfectTime = v;
						Log.d(TAG, "wf+++  parseStoveStatus-11, disinfectTime = "+disinfectTime);
						isStoveStatusChanged = true;
						mStoveInfo.setDisinfectTime(disinfectTime);
						if(stoveInfo != null)
						{
							stoveInfo.setDisinfectTime(disinfectTime);
						}
						else
						{
							Log.d(TAG, "wf+++  parseStoveStatus-11-1, stoveInfo is null.");
						}
					}
					break;
					
				case 11:
					{
						String dryingTime = v;
						Log.d(TAG, "wf+++  parseStoveStatus-12, dryingTime = "+dryingTime);
						isStoveStatusChanged = true;
						
						mStoveInfo.setDryingTime(dryingTime);
						if(stoveInfo != null)
						{
							stoveInfo.setDryingTime(dryingTime);
						}
						else
						{
							Log.d(TAG, "wf+++  parseStoveStatus-12-1, stoveInfo is null.");
						}
					}
					break;
					
				case 12:
					{
						String fanDelayTime = v;
						Log.d(TAG, "wf+++  parseStoveStatus-13, fanDelayTime = "+fanDelayTime);
						isStoveStatusChanged = true;
						
						mStoveInfo.setFanCloseDelayTime(fanDelayTime);
						if(stoveInfo != null)
						{
							stoveInfo.setFanCloseDelayTime(fanDelayTime);
						}
					}
					break;
					
				case 13:
					{
						String timingProtectedCloseTime = v;
						Log.d(TAG, "wf+++  parseStoveStatus-14, timingProtectedCloseTime = "+timingProtectedCloseTime);
						isStoveStatusChanged = true;
						mStoveInfo.setProtectCloseTime(timingProtectedCloseTime);
						if(stoveInfo != null)
						{
							stoveInfo.setProtectCloseTime(timingProtectedCloseTime);
						}
					}
					break;
					
				case 14:
					{
						String autoChildLock = v;
						Log.d(TAG, "wf+++  parseStoveStatus-15, autoChildLock = "+autoChildLock);
						int iAutoChildLock = CommStringUtils.convertStrHex2Int(autoChildLock);
						isStoveStatusChanged = true;
						mStoveInfo.setAutoChildLock(iAutoChildLock);
						if(stoveInfo != null)
						{
							stoveInfo.setAutoChildLock(iAutoChildLock);
						}
					}
					break;
					
				case 15:
					{
						String version = v;
						Log.d(TAG, "wf+++  parseStoveStatus-16, version = "+version);
						isStoveStatusChanged = true;
						mStoveInfo.setVersion(version);
						if(stoveInfo != null)
						{
							stoveInfo.setVersion(version);
						}
					}
					break;
					
				case 16:
					{
						String closeWindTime = v;
						Log.d(TAG, "wf+++  parseStoveStatus-17, closeWindTime = "+closeWindTime);
						
						mStoveInfo.setCloseWindTime(closeWindTime);
						isStoveStatusChanged = true;
						if(stoveInfo != null)
						{
							stoveInfo.setCloseWindTime(closeWindTime);
						}
					}
					break;
					
				case 18:
					{
						String cooking = v;
						Log.d(TAG, "wf+++  parseStoveStatus-18, cooking = "+cooking);
						int iCooking = CommStringUtils.convertStrHex2Int(cooking);
						isStoveStatusChanged = true;
						mStoveInfo.setCooking(iCooking);
						if(stoveInfo != null)
						{
							stoveInfo.setCooking(iCooking);
						}
					}
					break;
			}
			// The element is dropped for every tag, listed or not, so unknown fields are skipped
			// rather than stopping the loop.
			curValue = curValue.substring(ie.length());	
			Log.d(TAG, "wf+++  parseStoveStatus-18, restMsg = "+curValue);
		}
		
		// Saved only when a stored stove was found and some field set the flag; because the flag
		// is never cleared, a later stove in the same reply is also saved once any earlier stove
		// set it.
		if(stoveInfo != null && isStoveStatusChanged)
		{
			Log.d(TAG, "wf+++  parseStoveStatus-end, update new stove info into DB.");
			cdo.updateStoveInfo(stoveInfo);
		}
		else
		{
			Log.d(TAG, "wf+++  parseStoveStatus-end, Not update new stove info into DB.");
		}
		
	}

	public House getHousesInfo()
	{
		return houseInfo;
	}
	
	public boolean IsStoveStatusChanged()
	{
		return isStoveStatusChanged;
	}
	
	@Override
	protected void parseIeProc(InfoElement ie) {
		return;
	}
}
