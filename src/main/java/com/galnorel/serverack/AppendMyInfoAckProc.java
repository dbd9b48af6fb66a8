/*
 * Reads the server's reply to an append-my-info request. Each element is logged, and only the
 * operation result is acted on, through the inherited updateResult. Other tags are ignored.
 */
package com.galnorel.serverack;

import android.util.Log;

import com.galnorel.infoelement.IEParseBase;
import com.galnorel.infoelement.InfoElement;

public class AppendMyInfoAckProc extends IEParseBase {

	static final String TAG = "AppendMyInfoAckProc";

	private String mMsgBody;

	public AppendMyInfoAckProc(String msgBody) {
		mMsgBody = msgBody;
	}

	/**
	 * append my info ack parse function.
	 */
	public void appendMyInfoAckProc() {
		// A null or empty body skips parsing entirely, so updateResult is never called for this
		// message.
		if (mMsgBody != null && mMsgBody.length() > 0) {
			parseProc(mMsgBody);
		}
	}

	/**
	 * The real parsing function.
	 */
	@Override
	protected void parseIeProc(InfoElement ie) {
		int tag = ie.getIntTag();
		String value = ie.getValue();
		Log.d(TAG, "wf+++ parseIeProc:: tag = " + tag + ", len = "
				+ ie.getIntLen() + ", value = " + ie.getValue());

		switch (tag) {
		case MSG_TAG_SERVER_OP_RESULT:
			updateResult(value);
			break;

		default:
			break;
		}
	}
}
