/*
 * Walks a unified-operation acknowledgement body element by element and records whether it
 * confirms adding a house or a room, plus the house and room numbers it carries. It loops over the
 * elements itself, cutting each one off the front of the body, so parseIeProc is left empty.
 */
package com.galnorel.serverack;

import android.util.Log;

import com.galnorel.infoelement.IEParseBase;
import com.galnorel.infoelement.InfoElement;

public class UnifiedOperationAckMessageProc extends IEParseBase
{
	private final String TAG = "UnifiedOperationAckMessageProc";
	private String msgBody = "";
	private boolean isAddHouse = false;
	private String houseNo = "";
	private boolean isAddRoom = false;
	private String roomNo = "";
	public UnifiedOperationAckMessageProc(final String msgBody)
	{
		this.msgBody = msgBody;
	}
	
	public void unifiedOperationAckProc()
	{	
		String restMsgBody = msgBody;
		Log.d(TAG, "wf+++  unifiedOperationAckProc-0: restMsg = " + restMsgBody);
		// Stops when the body is used up or no element can be read from what remains.
		while (restMsgBody != null && restMsgBody.length() > 0)
		{
			InfoElement ie = getIE(restMsgBody);
			if (ie == null)
			{
				break;
			}
			
			int tag = ie.getIntTag();
			String value = ie.getValue();
			Log.d(TAG, "wf+++  unifiedOperationAckProc-1: tag = " + tag + ", value = " + value);
			if (tag == MSG_TAG_SERVER_OP_RESULT) {
				updateResult(value);
			} else if (tag == MSG_TAG_UNIFIED_CODE) {
				// Only code "0" or "3" sets a flag; other codes leave both false.
				if (value.equals("0")) {
					isAddHouse = true;
				} else if (value.equals("3")) {
					isAddRoom = true;
				} 
			} else if (tag == MSG_TAG_HOUSE_NO) {
				houseNo = value;
			} else if (tag == MSG_TAG_ROOM_NO) {
				roomNo = value;
			}
			// Drops exactly the consumed element, so the next pass starts at the following one.
			restMsgBody = restMsgBody.substring(ie.length());
		}
	}
	
	public boolean isAddHouseAck() {
		return isAddHouse;
	}
	
	public String getHouseNo() {
		return houseNo;
	}
	
	public boolean isAddRoomAck() {
		return isAddRoom;
	}
	
	public String getRoomNo() {
		return roomNo;
	}

	@Override
	protected void parseIeProc(InfoElement ie) {
	}
}
