/*
 * Parses a received text message with a fixed layout: a 16-character version string and an
 * 8-character sequence (24 characters of head), then a 4-character message code, a 4-character
 * body length, and the body. Each getter cuts its field out at these fixed offsets from the start
 * of the stream. In the MSG_CODE_* list, each reply code is its request code plus one.
 */
package com.galnorel.global;

import android.util.Log;

import com.fenvoro.android.commonlib.CommStringUtils;

public class MessageStream {
	private final String TAG = "MessageStream";
	
	public static final int MSG_CODE_REGISTER              = 1;
	public static final int MSG_CODE_REGISTER_ACK          = 2;
	public static final int MSG_CODE_LOGIN                 = 3;
	public static final int MSG_CODE_LOGIN_ACK             = 4;
	public static final int MSG_CODE_ACCOUNT_MOD           = 5;
	public static final int MSG_CODE_ACCOUNT_MOD_ACK       = 6;
	public static final int MSG_CODE_UNIFIED_OPER          = 7;
	public static final int MSG_CODE_UNIFIED_OPER_ACK      = 8;
	public static final int MSG_CODE_CHANGE_PASSWORD       = 13;
	public static final int MSG_CODE_CHANGE_PASSWORD_ACK       = 14;
	public static final int MSG_CODE_QUERY                 = 16;
	public static final int MSG_CODE_QUERY_ACK             = 17;
	public static final int MSG_CODE_CONTROL_DEV           = 18;
	public static final int MSG_CODE_CONTROL_DEV_ACK       = 19;
	public static final int MSG_CODE_APK_VERSION_QUERY     = 35;
	public static final int MSG_CODE_APK_VERSION_ACK       = 36;
	
	private String msgStream = "";
	
	private final String MESSAGE_VERSION  = "Homeconsole01.00";
	
	private final String MESSAGE_SEQUENCE = "00000000";
	private final String MESSAGE_HEAD     = MESSAGE_VERSION + MESSAGE_SEQUENCE;
	
	private final int ACCESS_CODE_LEN = 4;
	
	
	
	public MessageStream(String msgStream) {
		this.msgStream = msgStream;
	}
	
	/**
	 * Returns -1 when the version marker is absent, which separates an unparseable stream from a
	 * parsed code. Otherwise the four characters are converted with
	 * CommStringUtils.convertStrHex2Int.
	 */
	public int getMessageCode() {
		int msgCode = -1;
		String strMsgCode = parseMessageCode();
		
		if (strMsgCode != null)
		{
			msgCode = CommStringUtils.convertStrHex2Int(strMsgCode);
		}
		else
		{
			Log.d(TAG, "wf+++ getMessageCode: null message code.");
		}
		
		return msgCode;
	}
	
	/**
	 * The body starts at index 24 + 4 + 4 = 32; a shorter stream makes substring throw
	 * StringIndexOutOfBoundsException.
	 */
	public String getMessageBody() {
		return msgStream.substring(MESSAGE_HEAD.length() + ACCESS_CODE_LEN + 4);
	}
	
	public int getTotoalMsgBodyLen() {
		int len = -1;
		
		// Only the empty stream is caught here; a non-empty stream shorter than 32 characters
		// still throws from substring.
		if (msgStream.length() == 0) {
			Log.d(TAG, "wf+++ getTotoalMessageLen: Message Stream is null");
			return len;
		}
		
		String lenStr = msgStream.substring(MESSAGE_HEAD.length() + ACCESS_CODE_LEN, MESSAGE_HEAD.length() + ACCESS_CODE_LEN + 4);
		len = CommStringUtils.convertStrHex2Int(lenStr);
		
		return len;
	}
	
	private String parseMessageCode() {
		String strMsgCode = null;
		
		// The do/while(false) lets the version check break out and leave strMsgCode null without a
		// second return.
		do {
			String strMsg = msgStream;
			
			if (strMsg != null) {
				// The marker is accepted anywhere in the stream, and the code is then read at
				// indexes 24 to 28 counted from the start.
				if (strMsg.contains(MESSAGE_VERSION) == false) {
					
					Log.d(TAG, "wf+++ parseMessageCode: error message version");
					break;
				}
				
				int msgHeadLen = MESSAGE_HEAD.length();
				
				strMsgCode = strMsg.substring(msgHeadLen, msgHeadLen + ACCESS_CODE_LEN);
				Log.d(TAG, "wf+++ parseMessageCode: msgCode = " + strMsgCode);
			}
		} while(false);
		
		return strMsgCode;
	}
}
