/*
 * Copies Account and Stove getter values into ContentValues maps keyed by the column names of the
 * account and stove tables that CustDBHelper creates, so each map lines up with one table row.
 * Each call builds a new map.
 */
package com.galnorel.database;

import android.content.ContentValues;

/**
 * this class is Creates ContentVlaues, using implicit types
 *
 */
public class ContentValuesFactory {
	/**
	 * Keys must match the account_table columns exactly; user_id is left out, so the table's
	 * autoincrement assigns it on insert. The assert only checks when assertions are enabled;
	 * otherwise a null account fails at the first getter call.
	 */
	public static ContentValues createAccountContentValues(Account account) {
		ContentValues cv = null;
		assert account != null;
		cv = new ContentValues();
		cv.put("user_name", account.getUserName());
		cv.put("password", account.getPassword());
		cv.put("imsi", account.getImsi());
		cv.put("msisdn", account.getMsisdn());
		cv.put("contact", account.getContact());
		cv.put("auto_login", account.getAutoLogin());
		cv.put("save_password", account.getSavePassword());
		cv.put("real_name", account.getRealName());
		cv.put("sex", account.getSex());
		cv.put("age", account.getAge());
		cv.put("star", account.getStar());
		cv.put("job", account.getJob());
		cv.put("company", account.getCompany());
		cv.put("email", account.getEmail());
		cv.put("use_flag", account.getUseFlag());
		return cv;
	}

	/**
	 * Keys follow the stove_table spelling, including "applicance_id" and "dyingTime", so renaming
	 * a column or a key on one side alone breaks the match; stove_id is omitted and left to
	 * autoincrement.
	 */
	public static ContentValues CreateStoveContentValues(Stove stove) {
		ContentValues cv = null;
		assert stove != null;
		cv = new ContentValues();
		cv.put("applicance_id", stove.getApplianceId());
		cv.put("power_status", stove.getPowetStatus());
		cv.put("childrenLock", stove.getChildrenLock());
		cv.put("cooking", stove.getCooking());
		cv.put("disinfect", stove.getDisinfect());
		cv.put("disinfectTotal", stove.getDisinfectTotal());
		cv.put("disinfectTime", stove.getDisinfectTime());
		cv.put("dryingState", stove.getDryingState());
		cv.put("dryingTotal", stove.getDryingTotal());
		cv.put("dyingTime", stove.getDryingTime());
		cv.put("disinfect_drying", stove.getDisinfectAndDrying());
		cv.put("wind_mode", stove.getWindMode());
		cv.put("lightState", stove.getLightState());
		cv.put("fanCloseDelayTime", stove.getFanCloseDelayTime());
		cv.put("protectCloseTime", stove.getProtectCloseTime());
		cv.put("autoChildLock", stove.getAutoChildLock());
		cv.put("version", stove.getVersion());
		cv.put("closeWindTime", stove.getCloseWindTime());
		cv.put("fault_code", stove.getFaultCode());
		cv.put("smoke_a_temp", stove.getSmokeATemperature());
		cv.put("smoke_b_temp", stove.getSmokeBTemperature());
		return cv;
	}
}
