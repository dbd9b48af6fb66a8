/*
 * Limits the length of an EditText's content according to the field type. The constructor looks up
 * a maximum from maxLens by type, and beforeTextChanged saves the text before each edit.
 * onTextChanged converts the new text with CommStringUtils.strToUtf8; if the result is longer than
 * the limit, it shows a toast and puts the saved text back. The toast states the limit as a count
 * of Chinese characters plus leftover characters, or only as plain characters for fields that take
 * no Chinese.
 */
package com.galnorel.global;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.Toast;

import com.fenvoro.android.commonlib.AlertDialogToast;
import com.fenvoro.android.commonlib.CommStringUtils;

import java.io.UnsupportedEncodingException;

public class MyTextWatcher implements TextWatcher {
	private Context mContext;
	private EditText mEditText;
	private String oldValue;
	private Toast mToast = null;
	
	public static final int TYPE_REGISTER_USERNAME   = 0;
	public static final int TYPE_REGISTER_PASSWORD   = 1;
	public static final int TYPE_REGISTER_PHONENUMBER= 2;
	public static final int TYPE_WIFI_AP_SSID        = 3;
	public static final int TYPE_WIFI_AP_PASSWORD    = 4;
	public static final int TYPE_STOVE_NAME          = 5;
	public static final int TYPE_USERINFO_EDIT_NAME  = 6;
	public static final int TYPE_AFTERSALE_COMMENT   = 7;
	
	private static final int TYPE_UNKNOWN  = -1;
	private static final int TYPE_COUNT    = 8;
	
	/**
	 * This divisor is used only by getReadableString to express a limit as a count of Chinese
	 * characters.
	 */
	private static final int SIZE_IN_UTF8_PER_HANZI = 3 * 3;
	
	public static final int MAX_LEN_REGISTER_USERNAME    = 128;
	public static final int MAX_LEN_REGISTER_PASSWORD    = 32;
	public static final int MAX_LEN_REGISTER_PHONENUMBER = 16;
	
	private static final int MAX_LEN_INVALID  = 0;
	private static final int MAX_LEN_WIFI_AP_SSID  = 32;
	private static final int MAX_LEN_WIFI_AP_PASSWORD  = 32;
	private static final int MAX_LEN_STOVE_NAME  = 128;
	private static final int MAX_LEN_USERINFO_EDIT_NAME  = 64;
	private static final int MAX_LEN_AFTERSALE_COMMENT  = 1024;
	/**
	 * The array is indexed by the TYPE_* value, so its order must follow those constants and its
	 * length must equal TYPE_COUNT.
	 */
	private static final int[] maxLens = new int[] {
					MAX_LEN_REGISTER_USERNAME, MAX_LEN_REGISTER_PASSWORD, MAX_LEN_REGISTER_PHONENUMBER, MAX_LEN_WIFI_AP_SSID, MAX_LEN_WIFI_AP_PASSWORD, MAX_LEN_STOVE_NAME, MAX_LEN_USERINFO_EDIT_NAME, MAX_LEN_AFTERSALE_COMMENT};
	
	private int mType = TYPE_UNKNOWN;
	private int mMaxLen = MAX_LEN_INVALID;
	
	public MyTextWatcher(Context context, EditText editText, int type) {
		mContext  = context;
		mEditText = editText;
		mType = type;
		
		// A type outside 0..7 leaves mMaxLen at 0, so any converted text longer than zero
		// characters is rejected.
		if (type > TYPE_UNKNOWN && type < TYPE_COUNT) {
			mMaxLen = maxLens[type];
		}
	}
	
	@Override
	public void afterTextChanged(Editable editable) {
		
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		oldValue = s.toString();
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		try {
			String input = s.toString(); /**获取当前的输入框里的字符*/
			String strNew = CommStringUtils.strToUtf8(input); /**转化为UTF-8*/
			if (isInputTooLong(strNew)) {
				String hint = getReadableString(mMaxLen);
				mToast = AlertDialogToast.showToast(mContext, mToast, hint);
				// Restoring the previous text fires this watcher again with the old value, which
				// passes the check if it was within the limit.
				mEditText.setText(oldValue);/** 提示错误，则交给用户重新操作*/
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	private boolean isInputTooLong(String strUTF8) {
		boolean isTooLong = (strUTF8.length() > mMaxLen);
		return isTooLong;
	}
	
	private boolean isHanziPermitted() {
		boolean isHanziPermitted = ((mType != TYPE_REGISTER_PHONENUMBER) && (mType != TYPE_REGISTER_PASSWORD) && (mType != TYPE_WIFI_AP_PASSWORD));
		return isHanziPermitted;
	}
	
	/**
	 * Example with 9 as the divisor: a limit of 128 gives 14 Chinese characters plus 2 characters,
	 * and 64 gives 7 plus 1. A multiple of 9 drops the remainder part.
	 */
	private String getReadableString(int maxLenUTF8) {
		int firstLevel = maxLenUTF8 / SIZE_IN_UTF8_PER_HANZI;
		int secondLevel = maxLenUTF8 % SIZE_IN_UTF8_PER_HANZI;
		String strHint = null;
		
		if (isHanziPermitted() == false) {
			strHint = "最多可以输入" + maxLenUTF8 + "个字符.";
		} else {
		
			if (secondLevel == 0) {
				strHint = "最多可以输入" + firstLevel + "个汉字或者" + maxLenUTF8 + "个字符.";
			} else {
				strHint = "最多可以输入" + firstLevel + "个汉字+" + secondLevel + "个字符或者" + maxLenUTF8 + "个字符.";
			}
		}
		return strHint;
	}
}
