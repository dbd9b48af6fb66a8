/*
 * Reads the server's reply to a validation-code request. A non-empty body is parsed through the
 * inherited parseProc, and only the operation-result element is forwarded to updateResult. Other
 * tags are ignored, and an empty body is just logged.
 */
package com.galnorel.serverack;

import android.text.TextUtils;
import android.util.Log;

import com.galnorel.infoelement.IEParseBase;
import com.galnorel.infoelement.InfoElement;

public class GetValidateCodeAckMessageProc extends IEParseBase {
	private static final String TAG = "GetValidateCodeAckMessageProc";

	private String msgBody = "";

	public GetValidateCodeAckMessageProc(String msgBody) {
		this.msgBody = msgBody;
	}

	public void getValidateCodeAckProc() {
		// TextUtils.isEmpty covers both null and "" bodies.
		if (!TextUtils.isEmpty(msgBody)) {
			parseProc(msgBody);
		} else {
			Log.d(TAG, "getValidateCodeAckProc: Message is invalid.");
		}
	}

	@Override
	protected void parseIeProc(InfoElement ie) {
		int tag = ie.getIntTag();

		switch (tag) {
		case MSG_TAG_SERVER_OP_RESULT:
			updateResult(ie.getValue());
			break;
		default:
			break;
		}
	}
}
