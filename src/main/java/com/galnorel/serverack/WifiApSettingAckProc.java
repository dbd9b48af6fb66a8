/*
 * Parses a Wi-Fi access point setting acknowledgement, logging each element and passing the server
 * operation result to the inherited updateResult; the device id element is only logged.
 */
package com.galnorel.serverack;

import android.content.Context;
import android.util.Log;

import com.fenvoro.android.commonlib.CommStringUtils;
import com.galnorel.infoelement.IEParseBase;
import com.galnorel.infoelement.InfoElement;

public class WifiApSettingAckProc extends IEParseBase {
	private static final String TAG = "WifiApSettingAckProc";
	private Context mContext;
	private String mMsgBody;
	public WifiApSettingAckProc(final Context context, final String msgBody) {
		mContext = context;
		mMsgBody = msgBody;
	}

	public void wifiApOperAckProc()
	{
		Log.d(TAG, "wifiApOperAckProc msgBody = " + mMsgBody);
    	// An empty body is logged and nothing is parsed.
    	if (this.mMsgBody.length() > 0)
    	{
    		parseProc(mMsgBody);
    	} else
    	{
    		Log.d(TAG, "wsy wifiApOperAckProc message is null.");
    	}
	}

	@Override
	protected void parseIeProc(InfoElement ie) {
		String tag = ie.getTag();
		String value = ie.getValue();
		// Tag text is hex: "127" is MSG_TAG_DEVICE_ID (295) and "13" is MSG_TAG_SERVER_OP_RESULT (19).
		int Tag = CommStringUtils.convertStrHex2Int(tag);
		Log.d(TAG, "wf+++  parseIeProc-0, Tag = " + Tag + " ,value = " + value);
		
		// Tags other than these two are ignored without logging beyond the line above.
		switch (Tag) {
		case MSG_TAG_DEVICE_ID:
			Log.d(TAG, "wsy WifiAp MSG_TAG_DEVICE_ID, value = " + value);

			break;
		case MSG_TAG_SERVER_OP_RESULT:
			Log.d(TAG, "wsy WifiAp MSG_TAG_SERVER_OP_RESULT, value = " + value);
			
			updateResult(value);
			break;
		}

	}
}
