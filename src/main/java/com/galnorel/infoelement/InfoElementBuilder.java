/*
 * Assembles an outgoing message as hex text: addElement appends tag-length-value entries to a
 * body, and getStringElement prefixes that body with the protocol version, an eight-digit hex
 * sequence number, the four-digit message code and the body length.
 */
package com.galnorel.infoelement;

import android.text.TextUtils;
import android.util.Log;

import com.galnorel.activity.StoveApplication;

public class InfoElementBuilder {

	private final String TAG = "SendInfoElement";

	private final String PROTOCOL_VERSION = "Homeconsole01.00";

	private String strTransId = "";
	private String msgCode = "";

	private long msgSeq = 0;

	private String strIE = "";
	private String strSubIE = "";

	public InfoElementBuilder(final int commandType) {
		// The command type becomes four hex digits, so 0x12 gives "0012"; a control message also
		// gets a transaction-id entry as its first entry.
		msgCode = String.format("%04x", commandType);
		if (InfoElement.TYPE_CONTROL == commandType) {
			strTransId = "" + StoveApplication.getTransactionId();
		    addElement(IEParseBase.MSG_TAG_TRANSCATION_ID, strTransId);
		}
	}

	public void addElement(final int tagValue, final int[] value) {
		String tag = String.format("%04x", tagValue);
		String valueString = "";

		for (int i = 0; i < value.length; i++) {
			// Each int becomes two hex digits, so {1, 255} gives "01ff" with length "0004"; the
			// length counts characters, not bytes.
			valueString += String.format("%02x", value[i]);
		}

		String len = String.format("%04x", valueString.length());

		strSubIE += tag + len + valueString;
	}

	public void addElement(final int tagValue, final String strValue) {
		// Null or empty values add no entry at all.
		if (TextUtils.isEmpty(strValue)) {
			return;
		}
		else {
			String tag = String.format("%04x", tagValue);
			String len = String.format("%04x", strValue.length());

			strSubIE += tag + len + strValue;
		}
		
		Log.d(TAG, "wsy addElementForUSLen,strSubIE = " + strSubIE);
	}

	public String getStringElement() {
		msgSeq = StoveApplication.getMessageSequenceCode();
		strIE += PROTOCOL_VERSION + String.format("%08x", msgSeq) + msgCode;
		// The length covers only the body built so far, so every addElement call must come before
		// this one.
		String subIELen = String.format("%04x", strSubIE.length());
		strIE += subIELen + strSubIE;
		return strIE;
	}
}
