/*
 * Shows a tip dialog whose content is either a default layout with an OK button or a layout id
 * given by the caller. Clicks on the default OK button are forwarded to the optional
 * CustTipDialogListener, and the dialog does not dismiss itself.
 */
package com.galnorel.custcontrols;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.galnorel.R;

public class TipDialog extends AlertDialog implements View.OnClickListener{

	
	/**
	 * Values of 0 or below, including the -1 kept by the first two constructors, select the
	 * default layout.
	 */
	int layoutId = -1;
	Button btnOk =null;
	
	
    public TipDialog(Context context) {
        super(context);
    }
    public TipDialog(Context context, int theme) {
        super(context, theme);
    }
    public TipDialog(Context context, int theme, int layoutId,
            CustTipDialogListener custTipDialogListener) {
        super(context, theme);
        this.layoutId = layoutId;
        this.custTipDialogListener = custTipDialogListener;
    }

    CustTipDialogListener custTipDialogListener;
    public static interface CustTipDialogListener { 
        public void onClick(View v);
    }     	
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        if(layoutId<=0)
        {
        	setContentView(R.layout.tip_dialog_default_layout);
        	btnOk = (Button)findViewById(R.id.btn_ok);
        	btnOk.setOnClickListener(this);
        }else
        {
    		// No click listener is attached for a caller layout, so onClick fires only for views
    		// the caller wires to this dialog.
    		setContentView(layoutId);
        }		
	}
	@Override
	public void onClick(View view) {
		// dialogs built without a listener ignore the click
		if (custTipDialogListener != null) {
			custTipDialogListener.onClick(view);
		}
	}
	
	
}
