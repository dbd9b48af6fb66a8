/*
 * Null-tolerant cancel helpers: a TimerTask is cancelled so it won't run again; a Timer is
 * cancelled, which drops its scheduled tasks and ends its thread, then purged.
 */
package com.fenvoro.android.commonlib;

import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

public class TimerTaskUtil
{
    private static final String TAG = "TimerTaskUtil";

    public static void safeRemove(TimerTask object)
    {
        if (object == null)
        {
            Log.d(TAG, "fenvoro TimerTask is null.");
        }
        else
        {
            Log.d(TAG, "fenvoro TimerTask = " + object);
            object.cancel();
        }
    }
    
    public static void safeRemove(Timer object)
    {
        if (object == null)
        {
            Log.d(TAG, "fenvoro Timer is null.");
        }
        else
        {
            Log.d(TAG, "fenvoro Timer = " + object);
            object.cancel();
            // purge removes cancelled tasks from the timer's queue and returns how many it
            // removed; that count is ignored here.
            object.purge();
        }
    }
}
