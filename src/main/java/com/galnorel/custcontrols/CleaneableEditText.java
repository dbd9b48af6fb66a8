package com.galnorel.custcontrols;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The login screen's text fields.
 */
public class CleaneableEditText extends EditText {

	public CleaneableEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
