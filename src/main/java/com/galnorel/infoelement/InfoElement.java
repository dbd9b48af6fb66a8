/*
 * Holds one parsed tag-length-value entry as its three raw hex-text fields, with helpers that read
 * the tag and length as numbers. IEParseBase.getIE fills the fields, and parsers use length() to
 * know how many characters to drop before reading the next entry. equals and hashCode both work on
 * the same three strings, so an entry built by hand can be compared with a parsed one. The TYPE_
 * constants are message type codes passed to InfoElementBuilder.
 */
package com.galnorel.infoelement;

import android.text.TextUtils;

import com.fenvoro.android.commonlib.CommStringUtils;

import java.util.Arrays;

public class InfoElement {
    private static final String TAG = "InfoElement";
	private String _tag = null;
	private String _len = null;
	private String _value = null;

	/**
	 * 消息类型
	 */
	/** 用户注册 */
	public static final int TYPE_REGISTRATION = 0x01;
	/** 用户注册确认 */
	public static final int TYPE_REGISTRATION_ACK = 0x02;
	/** 登陆 */
	public static final int TYPE_LOGIN = 0x03;
	/** 登陆确认 */
	public static final int TYPE_LOGIN_ACK = 0x04;
	/** 信息修改 */
	public static final int TYPE_MODIFICATION = 0x05;
	/** 信息修改确认 */
	public static final int TYPE_MODIFICATION_ACK = 0x06;
	/** 统一操作 */
	public static final int TYPE_UINIOPERATION = 0x07;
	/** 统一操作确认 */
	public static final int TYPE_UINIOPERATION_ACK = 0x08;
	/** 密码修改 */
	public static final int TYPE_PWD_CHANGE = 0x0D;
	/** 密码修改确认 */
	public static final int TYPE_PWD_CHANGE_ACK = 0x0E;
	/** 信息查询 */
	public static final int TYPE_QUERY = 0x10;
	/** 信息查询应答 */
	public static final int TYPE_QUERY_ANSWER = 0x11;
	/** 控制请求 */
	public static final int TYPE_CONTROL = 0x12;
	/** 控制确认 */
	public static final int TYPE_CONTROL_ACK = 0x13;
	
	/**
	 * Returns -1 when no tag is set; otherwise the tag is read as hex, so "000C" gives 12.
	 */
	public int getIntTag() {
		int tag = -1;
		if (_tag != null && _tag.length() > 0) {
			tag = CommStringUtils.convertStrHex2Int(_tag);
		}
		
		return tag;
	}
	
	public String getTag() {
		return _tag;
	}

	public void setTag(final String tag) {
		this._tag = tag;
	}

	public int getIntLen() {
		int len = -1;
		if (_len != null && _len.length() > 0) {
			len = CommStringUtils.convertStrHex2Int(_len);
		}
		
		return len;
	}

	public String getLen() {
		return _len;
	}

	public void setLen(final String len) {
		this._len = len;
	}

	public String getValue() {
		return _value;
	}

	public void setValue(final String value) {
		this._value = value;
	}

	/**
	 * Counts the characters of all three fields, which must all be set; for "000C", "0001" and "1"
	 * the result is 9.
	 */
	public int length() {
		return _tag.length() + _len.length() + _value.length();
	}
	@Override
	public boolean equals(final Object o) {
		boolean result = false;
		
		if (o instanceof InfoElement) {
			InfoElement ieObj = (InfoElement)o;
			// TextUtils.equals treats two nulls as equal, so fields left unset on both sides still
			// match.
			if (TextUtils.equals(ieObj._tag, this._tag) &&
					TextUtils.equals(ieObj._len, this._len) &&
					TextUtils.equals(ieObj._value, this._value)) {
				result = true;
			}
		}
		
		return result;
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(new String[] {_tag, _len, _value});
	}
}
