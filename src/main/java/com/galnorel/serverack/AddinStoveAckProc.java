/*
 * Reads the server's reply to adding a stove: proccess() passes a non-empty body to the inherited
 * parseProc, and the elements that reach parseIeProc fill the fields. The caller reads the results
 * through the getters after proccess(). If the body is empty or an element is absent, they return
 * "", 0 or null.
 */
package com.galnorel.serverack;

import android.text.TextUtils;
import android.util.Log;

import com.galnorel.database.Stove;
import com.galnorel.infoelement.IEParseBase;
import com.galnorel.infoelement.InfoElement;

public class AddinStoveAckProc extends IEParseBase {
	private static final String TAG = "AddinStoveAckProc";

	private String msgBody = null;
	
	private String deviceNo = "";
	private Stove   mStove = null;
	private int connected = 0;

	public AddinStoveAckProc(String msgBody) {
		this.msgBody = msgBody;
	}

	public void proccess() {
		if (TextUtils.isEmpty(msgBody)) {
			Log.d(TAG, "wsy proccess msgBody empty");
		}
		else {
			parseProc(msgBody);
		}
	}

	@Override
	protected void parseIeProc(InfoElement ie) {
		int tag = ie.getIntTag();

		switch (tag) {
		case MSG_TAG_SERVER_OP_RESULT:
			updateResult(ie.getValue());
			break;
		case MSG_TAG_DEVICE_NO:
			deviceNo = ie.getValue();
			Log.d(TAG, "wf+++ parseIeProc:  deviceNo = " + deviceNo);
			break;
		case MSG_TAG_DEVICE_STATE:
			// Any device-state value other than "1" counts as not connected.
			if(ie.getValue().equals("1")) {
				connected = 1;
			}
			else {
				connected = 0;
			}
			break;			
		case MSG_TAG_DEVICE_STATUS:
			String stoveMsg = ie.getValue();
			// A later status element replaces the Stove built from an earlier one.
			mStove = parse_stove_status(stoveMsg);
			break;
		default:
			Log.d(TAG, "wf+++ registerAckParseProc: Message code is invalid, msgCode = " + tag);
			break;
		}
	}
	
	public String getDeviceNo() {
		return deviceNo;
	}
	
	public int getDeviceState() {
		return connected;
	}

	public Stove getStove() {
		return mStove;
	}
}
