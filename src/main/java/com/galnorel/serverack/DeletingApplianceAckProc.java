/*
 * Reads the server's reply to deleting an appliance. process() returns early on a null or empty
 * body and otherwise hands it to the inherited parseProc. parseIeProc logs each element it
 * receives and forwards only the operation result to updateResult.
 */
package com.galnorel.serverack;

import android.util.Log;

import com.galnorel.infoelement.IEParseBase;
import com.galnorel.infoelement.InfoElement;

public class DeletingApplianceAckProc extends IEParseBase {
	static final String TAG = "DeletingApplianceAckProc";
	
	private String msgBody = "";
	
	public DeletingApplianceAckProc(String msgBody) {
		this.msgBody = msgBody;
	}
	
	public void process() {
		// Both null and zero-length bodies are rejected here, before parseProc can see them.
		if(msgBody == null || msgBody.length() <= 0) {
			Log.d(TAG, "wf+++ deletingApplianceApkProc:  null message body!!!");
			return;
		}
		else{
			parseProc(msgBody);
		}
	}
	
	@Override
	protected void parseIeProc(InfoElement ie) {
		int tag = ie.getIntTag();
		Log.d(TAG, "wf+++ parseIeProc:: tag = " + tag + ", len = " + ie.getIntLen() + ", value = " + ie.getValue());
		
		switch(tag) {
		case MSG_TAG_SERVER_OP_RESULT:
			updateResult(ie.getValue());
			break;
		default:
			break;
		}
	}
	
}
