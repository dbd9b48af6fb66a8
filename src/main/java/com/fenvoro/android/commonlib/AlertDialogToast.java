/*
 * Shows user messages either as a modal alert dialog with an alert icon, a fixed title and a
 * single OK button, or as a short toast; showToast reuses a Toast the caller keeps so repeated
 * calls update one toast.
 */
package com.fenvoro.android.commonlib;

import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

public class AlertDialogToast {

    private static final String TAG = "AlertDialogToast";
	
	public static void showAlertDialog(Context context,String msg){
		
		AlertDialog.Builder ab = new AlertDialog.Builder(context);
		ab.setIcon(android.R.drawable.ic_dialog_alert);
		ab.setTitle("提示");					
		ab.setMessage(msg);
		ab.setPositiveButton(android.R.string.ok, null);
		ab.create().show();
	}
    
    /**
     * Pass null the first time, then keep the returned Toast and pass it back so later calls only
     * change its text.
     */
    public static Toast showToast(Context context, Toast toast, String text) {
        
        Toast t = toast;
        Log.d(TAG, "showToast toast = " + toast);
        
        if (t != null) {
            t.setText(text);
        } else {
            t = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        }
        
        t.show();
        return t;
    }
}
