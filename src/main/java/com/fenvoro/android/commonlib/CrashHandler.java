/*
 * Installs one process-wide uncaught-exception handler that logs the failing thread and exception,
 * then ends the process. getInstance lazily creates the shared instance, and init must be called
 * with a Context to register it as the default handler.
 */
package com.fenvoro.android.commonlib;

import android.content.Context;
import android.util.Log;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
	
	public static final String TAG = "CrashHandler";
	private static CrashHandler crashHandler;

	private Context mContext;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {

		return (CrashHandler.crashHandler != null) ? crashHandler
				: (crashHandler = new CrashHandler());
	}

	public void init(Context context) {
		this.mContext = context;
		// 将该CrashHandler作为系统默认的异常处理器
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.d(TAG, "uncaughtException thread:" + thread
                   + ", name = " + thread.getName() 
                   + ", id = " + thread.getId()
				   + ", exception = " + ex);
		
		String threadName = thread.getName();
		
		if( "main".equals(threadName)){   
			Log.d(TAG, "Main thread hanppens exception.");
			
		}else{
			Log.d(TAG, "Sub thread hanppens exception.");	
			
		}
		
		//kill掉进程
		android.os.Process.killProcess(android.os.Process.myPid());  
		System.exit(0);	
		
	}
}
