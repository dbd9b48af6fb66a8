/*
 * Holds one stove's status fields in memory, each with a plain getter and setter that stores
 * values without checks. ContentValuesFactory reads these getters to fill the stove table columns,
 * whose integer and varchar(8) types match the int and String fields here. Appliance keeps its
 * Stoves apart by the appliance id. Time and total fields are kept as short strings with fixed
 * starting values rather than as numbers.
 */
package com.galnorel.database;

public class Stove {
	/**
	 * _id is the stove's own id and _appliance_id links it to an appliance; both stay -1 until
	 * set.
	 */
	private int _id = -1;
	/**
	 * Kept as a long, so Appliance.isStoveExist compares two primitive values with ==.
	 */
	private long _appliance_id = -1;
	private int  _powerStatus = 0;
	private int  _childrenLock = 0;
	private int  _cooking = 0;
	private int  _disinfect = 0;
	/**
	 * These string defaults stay in place until the matching setters run, and ContentValuesFactory
	 * writes them into the table unchanged.
	 */
	private String  _disinfectTotal = "5A";
	private String  _disinfectTime = "00";
	private int  _dryingState = 0;
	private String  _dryingTotal = "5A";
	private String  _dryingTime = "00";

	private int _disinfect_drying = 0;
	private int  _wind_mode = 0;
	private int  _lightState = 0;
	private String  _fanCloseDelayTime = "00";
	private String  _protectCloseTime = "00";
	private int  _autoChildLock = 0;
	private String  _version = "";
	private String  _closeWindTime = "00";
	private int  _fault_code = 0;
	private int  _smoke_a_temperature = 0;
	private int  _smoke_b_temperature = 0;
	
	public Stove() {
		
	}
	/**
	 * Sets the appliance id, not the stove id; the int widens to long and _id stays -1.
	 */
	public Stove(int id) {
		_appliance_id = id;
	}

	public void setStoveId(int stove_id) {
		_id = stove_id;
	}

	public int getStoveId() {
		return _id;
	}

	/**
	 * Changing this after the Stove is in an Appliance's list does not re-run the duplicate check
	 * there.
	 */
	public void setApplianceId(long appliance_id) {
		_appliance_id = appliance_id;
	}

	public long getApplianceId() {
		return _appliance_id;
	}

	public void setPowerStatus(int pwrStatus) {
		_powerStatus = pwrStatus;
	}

	/**
	 * ContentValuesFactory calls it to fill power_status.
	 */
	public int getPowetStatus() {
		return _powerStatus;
	}

	public void setChildrenLock(int childrenLock) {
		_childrenLock = childrenLock;
	}

	public int getChildrenLock() {
		return _childrenLock;
	}
	
	public void setCooking(int Cooking) {
		_cooking = Cooking;
		
	}

	public int getCooking() {
		return _cooking;
	}
	
	public void setDisinfect(int disinfect) {
		_disinfect = disinfect;
		
	}

	public int getDisinfect() {
		return _disinfect;
	}
	
	public void setDisinfectTime(String disinfectTime) {
		_disinfectTime = disinfectTime;
		
	}

	public String getDisinfectTime() {
		return _disinfectTime;
	}
	
	public void setDryingState(int dryingState) {
		_dryingState = dryingState;
		
	}

	public int getDryingState() {
		return _dryingState;
	}
	
	public void setDryingTime(String dryingTime) {
		_dryingTime = dryingTime;
		
	}

	public String getDryingTime() {
		return _dryingTime;
	}
	
	public void setDisinfectAndDrying(int disinfect_drying) {
		_disinfect_drying = disinfect_drying;
		
	}

	public int getDisinfectAndDrying() {
		return _disinfect_drying;
	}
	
	public void setWindMode(int wind_mode) {
		_wind_mode = wind_mode;
		
	}

	public int getWindMode() {
		return _wind_mode;
	}

	public void setLightState(int lightState) {
		_lightState = lightState;
		
	}

	public int getLightState() {
		return _lightState;
	}
	
	public void setFanCloseDelayTime(String delayCloseTime) {
		_fanCloseDelayTime = delayCloseTime;
		
	}

	public String getFanCloseDelayTime() {
		return _fanCloseDelayTime;
	}
	
	public void setProtectCloseTime(String protectCloseTime) {
		_protectCloseTime = protectCloseTime;
		
	}

	public String getProtectCloseTime() {
		return _protectCloseTime;
	}

	public void setAutoChildLock(int autoChildLock) {
		_autoChildLock = autoChildLock;
		
	}

	public int getAutoChildLock() {
		return _autoChildLock;
	}
	
	public void setVersion(String version) {
		_version = version;
		
	}

	public String getVersion() {
		return _version;
	}
	
	public void setCloseWindTime(String closeWindTime) {
		_closeWindTime = closeWindTime;
		
	}

	public String getCloseWindTime() {
		return _closeWindTime;
	}
	
	public void setFaultCode(int faultCode) {
		_fault_code = faultCode;
		
	}

	public int getFaultCode() {
		return _fault_code;
	}
	
	public void setSmokeATemperature(int temperature) {
		_smoke_a_temperature = temperature;
		
	}

	public int getSmokeATemperature() {
		return _smoke_a_temperature;
	}
	
	public void setSmokeBTemperature(int temperature) {
		_smoke_b_temperature = temperature;
		
	}

	public int getSmokeBTemperature() {
		return _smoke_b_temperature;
	}

	/**
	 * Returns the default string unless setDisinfectTotal has been called; the same holds for
	 * getDryingTotal below.
	 */
	public String getDisinfectTotal() {
		return _disinfectTotal;
	}
	
	public void setDisinfectTotal(String disinfectTotal) {
		 _disinfectTotal = disinfectTotal;
	}
	
	public String getDryingTotal() {
		return _dryingTotal;
	}
	
	public void setDryingTotal(String dryingTotal) {
		 _dryingTotal = dryingTotal;
	}
	
	/**
	 * Covers only the ids, power, lock, cooking, disinfect and drying fields; wind, light, timers,
	 * version, fault code and smoke temperatures are left out, so log output does not show them.
	 */
	@Override
	public String toString() {
		String stoveString;
		
		stoveString = "_id = " + _id + ",";
		stoveString += "_appliance_id = " + _appliance_id + ",";
		stoveString += "_powerStatus = " + _powerStatus + ",";
		stoveString += "_childrenLock = " + _childrenLock + ",";
		stoveString += "_cooking = " + _cooking + ",";
		stoveString += "_disinfect = " + _disinfect + ",";
		stoveString += "_disinfectTotal = " + _disinfectTotal + ",";
		stoveString += "_disinfectTime = " + _disinfectTime + ",";
		 stoveString += "_dryingTotal = " + _dryingTotal + ",";
		 stoveString += "_dryingTime = " + _dryingTime + ",";
		 stoveString += "_dryingState = " + _dryingState;
		 
		 return stoveString;
	}
}
