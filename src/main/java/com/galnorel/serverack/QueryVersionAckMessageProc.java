/*
 * Reads a version number from a version-query reply. After queryVersionAckProc runs on the stored
 * body, getVersionNo returns the value of the version-tag element, converted with
 * convertStrHex2Int.
 */
package com.galnorel.serverack;

import android.util.Log;

import com.fenvoro.android.commonlib.CommStringUtils;
import com.galnorel.infoelement.IEParseBase;
import com.galnorel.infoelement.InfoElement;

public class QueryVersionAckMessageProc extends IEParseBase {
	private static final String TAG = "QueryVersionAckMessageProc";
	String msgBody = "";
	/**
	 * Stays -1 when the body is empty or no version element is seen.
	 */
	int iVersionNo = -1;//版本号
	public QueryVersionAckMessageProc(String msg)
	{
		msgBody = msg;
	}
	
	public void queryVersionAckProc()
	{
		if(msgBody != null && msgBody.length()>0)
		{
			parseProc(msgBody);
		}
		else
		{
			Log.d(TAG,"wf+++ queryVersionAckProc: Message is invalid.");
		}
	}

	/**
	 * 解析IE.
	 * @param ie The IE to be parsed.
	 */
	@Override
	protected void parseIeProc(InfoElement ie) 
	{
		int tag = ie.getIntTag();
		switch(tag)
		{
		// Other tags are ignored; if the version tag appears more than once, the last one wins.
		case MSG_TAG_VERSION_NO:
			String value = ie.getValue();
			iVersionNo = CommStringUtils.convertStrHex2Int(value);
			Log.d(TAG,"wf+++ parseIeProc: iVersionNo = "+iVersionNo);
			break;
		}
	}
	public int getVersionNo()
	{
		return iVersionNo;
	}
}
