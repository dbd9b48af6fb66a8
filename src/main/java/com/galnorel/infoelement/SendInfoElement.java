package com.galnorel.infoelement;

import android.util.Log;

import com.galnorel.activity.StoveApplication;

public class SendInfoElement {
	
	final String TAG="SendInfoElement";
	
	final String PROTOCOL_VERSION = "Homeconsole01.00";//the length of PROTOCOL_VERSION is 16 bytes.
	
	String strTransId="";
	
	public static final int MSG_OP_CODE_REGISTRATION = 0x0001;
	public static final int MSG_OP_CODE_REGISTRATION_ACK = 0x0002;
	public static final int MSG_OP_CODE_LOGIN = 0x0003;
	public static final int MSG_OP_CODE_LOGIN_ACK = 0x0004;
	public static final int MSG_OP_CODE_MODIFICATION = 0x0005;
	public static final int MSG_OP_CODE_MODIFICATION_ACK = 0x0006;
	public static final int MSG_OP_CODE_UINIOPERATION = 0x0007;
	public static final int MSG_OP_CODE_UINIOPERATION_ACK = 0x0008;
	public static final int MSG_OP_CODE_PWD_CHANGE = 0x000d;
	public static final int MSG_OP_CODE_PWD_CHANGE_ACK = 0x000e;
	public static final int MSG_OP_CODE_QUERY = 0x0010;
	public static final int MSG_OP_CODE_QUERY_ANSWER = 0x0011;

	public static final int MSG_OP_CODE_CONTROL = 0x0012;
	public static final int MSG_OP_CODE_CONTROL_ACK = 0x0013;
	
	String msgCode="";//the length of messageCode is 4 hex characters.
	long msgSeq=0;//message sequence number, written as 8 hex characters.
	private String strIE="";//the complete message: protocol version, sequence number, message code, length and sub IEs.
	
	private String strSubIE="";
	int ieLen=0;
	
	public SendInfoElement(int iMsgOPCode)
	{
		this.msgCode = String.format("%04x", iMsgOPCode);
		
		if (iMsgOPCode == MSG_OP_CODE_CONTROL)
		{
			strTransId += StoveApplication.getTransactionId();
			addElementForUSLen(IEParseBase.MSG_TAG_TRANSCATION_ID, strTransId.length(), strTransId);
		}
	}
	
	public SendInfoElement(String strOPCode)
	{
		this.msgCode = strOPCode;
		
		if (strOPCode.equals("0012"))
		{
			strTransId += StoveApplication.getTransactionId();
			addElementForUSLen(IEParseBase.MSG_TAG_TRANSCATION_ID, strTransId.length(), strTransId);
		}
	}
	
	/**
	 * Appends a sub IE whose value bytes are written as two hex characters each.
	 * The sub IE is the tag (4 hex characters), the length of the hex value string (4 hex characters) and the value.
	 * @param tagValue the tag of this sub IE.
	 * @param len the length of this tag's value (not used).
	 * @param value the content of this tag.
	 */
	public void addElementForUCLen(int tagValue, int len, int value[])
	{
		String strUnTagValue="";
		String strValue="";

		strUnTagValue = String.format("%04x", tagValue);
		for(int i=0;i<value.length;i++)
		{
			// Values must be 0..255 to stay two characters each.
			strValue+=String.format("%02x", value[i]);
		}
		// Length counts hex characters, twice the byte count: {0x01, 0xff} gives "01ff" and length
		// "0004".
		strUnTagValue += String.format("%04x", strValue.length());
		strUnTagValue += strValue;
		
		this.strSubIE+=strUnTagValue;
	}
	
	public void addElementForUSLen(int tagValue, int len, String valuetmp)
	{
		String strUnTagValue="";
		strUnTagValue = String.format("%04x", tagValue);
		// Length is the string's char count, not its encoded byte count.
		strUnTagValue += String.format("%04x", valuetmp.length());
		strUnTagValue += valuetmp;
		this.strSubIE+=strUnTagValue;
		
		Log.d(TAG, "wf+++ addElement-1, strIE-0 = " + strSubIE);

	}
	
	public String getStringElement()
	{
		msgSeq = StoveApplication.getMessageSequenceCode();
		
		this.strIE += PROTOCOL_VERSION;
		// Sequence 26 is written as "0000001a".
		this.strIE += String.format("%08x", msgSeq);
		this.strIE += msgCode;
		// Counts only the sub IE characters, not the header.
		this.strIE += String.format("%04x", this.strSubIE.length());
		// Each call appends another header and copy of the sub IEs to strIE and takes a new
		// sequence number, so build the message once per instance.
		this.strIE += this.strSubIE;
		return this.strIE;
	}
}
