package com.galnorel.serverack;

import android.text.TextUtils;
import android.util.Log;

import com.fenvoro.android.commonlib.CommStringUtils;
import com.galnorel.infoelement.IEParseBase;
import com.galnorel.infoelement.InfoElement;

public class ResetPasswordAckMessageProc extends IEParseBase {
	private static final String TAG = "ResetPasswordAckMessageProc";
	private String msgBody = "";

	public ResetPasswordAckMessageProc(String msg) {
		this.msgBody = msg;
	}

	/**
	 * Reset password Ack Message parsing procedure
	 */
	public void resetPasswordProc() {
		// TextUtils.isEmpty is true for both null and empty, so neither reaches the parser.
		if (!TextUtils.isEmpty(msgBody)) {
			parseProc(msgBody);
		} else {
			Log.d(TAG, "ResetPasswordAckMessageProc: Message is invalid.");
		}
	}

	/**
	 * Update the result of the password reset according to the value in IE.
	 * 
	 * @param strValue
	 *            The String value of the IE.
	 */
	@Override
	protected void updateResult(String strValue) {
		mErrCode = CommStringUtils.convertStrHex2Int(strValue);
		// Here a result of 0 means success, unlike RegisterAckMessageProc where success is 0x03.
		// The raw value stays in mErrCode.
		if (mErrCode == 0) {
			this.isSuccess = true;
		} else {
			this.isSuccess = false;
		}
	}

	/**
	 * Parse the IE value.
	 * 
	 * @param ie
	 *            The IE to be parsed.
	 */
	@Override
	protected void parseIeProc(InfoElement ie) {
		int tag = ie.getIntTag();
		switch (tag) {
		// Only tag 19 carries the result. Without it, isSuccess is left unchanged.
		case MSG_TAG_SERVER_OP_RESULT:
			updateResult(ie.getValue());
			break;

		default:
			break;
		}
	}
}
