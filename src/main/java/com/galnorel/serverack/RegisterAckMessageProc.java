package com.galnorel.serverack;

import android.util.Log;

import com.fenvoro.android.commonlib.CommStringUtils;
import com.galnorel.infoelement.IEParseBase;
import com.galnorel.infoelement.InfoElement;

public class RegisterAckMessageProc extends IEParseBase {
	private static final String TAG = "RegisterAckMessageProc";
	String msgBody = "";
	public RegisterAckMessageProc(String msg)
	{
		msgBody = msg;
	}
	
	public void registerAckProc()
	{
		if(msgBody != null && msgBody.length()>0)
		{
			parseProc(msgBody);
		}
		else
		{
			Log.d(TAG,"wf+++ registerAckParseProc: Message is invalid.");
		}
	}
	
	/**
	 * Update the result of registration according to the value in IE.
	 * @param strValue The String value of the IE.
	 */
	@Override
	protected void updateResult(String strValue)
	{
		mErrCode = CommStringUtils.convertStrHex2Int(strValue);
		// Registration counts as successful only when the result value is 0x03. Any other value,
		// including 0, is a failure, and the raw value stays in mErrCode.
		if (mErrCode == 0X03) {
			this.isSuccess = true;
		} else {
			this.isSuccess = false;
		}
	}

	/**
	 * Parse the IE value.
	 * @param ie The IE to be parsed.
	 */
	@Override
	protected void parseIeProc(InfoElement ie) 
	{
		int tag = ie.getIntTag();
		switch(tag)
		{
		// Only tag 3 carries the result. If it is absent, updateResult is never called here and
		// isSuccess is left unchanged.
		case MSG_TAG_REGISTER_RC:
			updateResult(ie.getValue());
			break;

		default:
			break;
		}
	}
}
