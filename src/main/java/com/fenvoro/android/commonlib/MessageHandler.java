/*
 * Sends an empty message whose what field is the given type code to an Android Handler, and only
 * logs when the handler is null.
 */
package com.fenvoro.android.commonlib;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

public class MessageHandler
{
    private static final String TAG = "MessageHandler";
    
    static public void sendMsgTo(Handler handler, int msgType)
    {
        Message msg;
                
        if (handler == null)
        {
            Log.d(TAG, "fenvoro sendMsgTo handler is null.");
        }
        else
        {
            msg = handler.obtainMessage(msgType);
            handler.sendMessage(msg);
        }
    }

}
