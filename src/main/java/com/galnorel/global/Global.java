/*
 * Holds app-wide constants: broadcast action and extra-key strings, activity request and result
 * codes, and a download folder name. It also holds a few mutable static fields that any class can
 * read and overwrite.
 */
package com.galnorel.global;

public class Global {
	
	public static final String APPLICATION_EXIT_MSG = "com.galnorel.EXIT";
	
	public static final String STOVE_STATUS_CHANGED = "com.galnorel.STOVE_STATUS_CHANGED";
	public static final String KEY_STATUS_CODE = "MESSAGE_STAUS_CODE";
	public static final String KEY_MSG_BODY    = "MESSAGE_BODY";
	
	/**
	 * The non-final statics below (versions, canLogin) are process-wide shared state with no
	 * synchronization.
	 */
	public static String userVersion = "0.0";
	
	public static int localVersion  = 0;
	public static int serverVersion = 0;
	
	public static String DOWNLOAD_DIR = "stove_download/";
	
	public static boolean canLogin = false;
	
	public static int  REQUEST_CODE_111 = 111;
	
	public static int  RESULT_CODE_222_TIME_SETTING = 222;
	public static int  RESULT_CODE_223_EXIT_OR_LOGIN = 223;
	public static int  RESULT_CODE_224_RELOGIN = 224;
	
	public static String ACTIVITY_RESULT_ACTION = "RESULT_ACTION";
}
