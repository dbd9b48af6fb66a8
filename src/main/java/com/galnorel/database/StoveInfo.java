/*
 * Plain state record for one stove, holding power, lock, cooking, disinfect, drying, fan, light,
 * timer, fault and smoke-temperature values. ApplianceInfo reads appliance_id directly to reject a
 * second record for the same appliance, so that field links a stove to its appliance. Setters
 * store values as given with no range check.
 */
package com.galnorel.database;

public class StoveInfo {

	/**
	 * Both ids start at -1; stove_id is separate from appliance_id and plays no part in duplicate
	 * checks.
	 */
	int	stove_id = -1;
	int	appliance_id = -1;
	int powerStatus = 0;
	int	childrenLock = 0;
	int	cooking = 0;
	int disinfect = 0;
	/**
	 * Totals and times are kept as short strings, so no numeric conversion happens here; the
	 * defaults are returned until a setter runs.
	 */
	String	disinfectTotal = "5A";
	String	disinfectTime = "00";
	
	int	dryingState = 0;
	String	dryingTotal = "5A";
	String	dryingTime = "00";
	int	disinfect_drying = 0;
	int	wind_mode = 0;
	int	lightState = 0;
	String	fanCloseDelayTime = "00";
	String	protectCloseTime = "00";
	int	autoChildLock = 0;
	String version = "";
	String	closeWindTime = "00";
	/**
	 * Starts at 0 and changes only through setFaultCode.
	 */
	int	fault_code = 0;
	/**
	 * Smoke temperatures are plain ints with no unit conversion here; both start at 0.
	 */
	int	smoke_a_temperature = 0;
	int	smoke_b_temperature = 0;
	
	public StoveInfo() {
		
	}
	
	/**
	 * The id argument sets appliance_id, not stove_id, which stays -1.
	 */
	public StoveInfo(int id) {
		appliance_id = id;
	}

	public void setStoveId(int id) {
		stove_id = id;
	}

	public int getStoveId() {
		return stove_id;
	}

	
	public void setApplianceId(int id) {
		appliance_id = id;
	}
	
	public int getApplianceId() {
		return appliance_id;
	}
	
	public void setPowerStatus(int pwrStatus) {
		powerStatus = pwrStatus;
	}
	
	/**
	 * Getter for the value stored by setPowerStatus.
	 */
	public int getPowetStatus() {
		return powerStatus;
	}
	
	
	public void setChildrenLock(int child_lock) {
		childrenLock = child_lock;
	}
	
	public int getChildrenLock() {
		return childrenLock;
	}
	
	public void setCooking(int Cooking) {
		cooking = Cooking;
	}
	
	public int getCooking() {
		return cooking;
	}
	
	public void setDisinfect(int disinfect) {
		this.disinfect = disinfect;
	}
	
	public int getDisinfect() {
		return this.disinfect;
	}
	
	public void setDisinfectTime(String disinfectTime) {
		this.disinfectTime = disinfectTime;
	}
	
	public String getDisinfectTime() {
		return this.disinfectTime;
	}
	
	public void setDryingState(int dryingState) {
		this.dryingState = dryingState;
	}
	
	public int getDryingState() {
		return this.dryingState;
	}
	
	public void setDryingTime(String dryingTime) {
		this.dryingTime = dryingTime;
	}
	
	public String getDryingTime() {
		return this.dryingTime;
	}
	
	/**
	 * Stores the combined disinfect-and-drying value apart from the disinfect and dryingState
	 * fields; setting one does not update the others.
	 */
	public void setDisinfectAndDrying(int disinfec_drying) {
		this.disinfect_drying = disinfec_drying;
	}
	
	public int getDisinfectAndDrying() {
		return this.disinfect_drying;
	}
	
	public void setWindMode(int wind_mode) {
		this.wind_mode = wind_mode;
	}
	
	public int getWindMode() {
		return this.wind_mode;
	}
	
	public void setLightState(int lightState) {
		this.lightState = lightState;
	}
	
	public int getLightState() {
		return this.lightState;
	}
	
	public void setFanCloseDelayTime(String delayCloseTime) {
		this.fanCloseDelayTime = delayCloseTime;
	}
	
	public String getFanCloseDelayTime() {
		return this.fanCloseDelayTime;
	}
	
	public void setProtectCloseTime(String protectCloseTime) {
		this.protectCloseTime = protectCloseTime;
	}
	
	public String getProtectCloseTime() {
		return this.protectCloseTime;
	}
	
	public void setAutoChildLock(int auto_child_lock) {
		this.autoChildLock = auto_child_lock;
	}
	
	public int getAutoChildLock() {
		return this.autoChildLock;
	}
	
	public void setVersion(String version) {
		this.version = version;
	}
	
	public String getVersion() {
		return this.version;
	}
	
	
	public void setCloseWindTime(String closeWindTime) {
		this.closeWindTime = closeWindTime;
	}
	
	public String getCloseWindTime() {
		return this.closeWindTime;
	}
	
	
	public void setFaultCode(int faultCode) {
		this.fault_code = faultCode;
	}
	
	public int getFaultCode() {
		return this.fault_code;
	}
	
	
	public void setSmokeATemperature(int smokeA) {
		this.smoke_a_temperature = smokeA;
	}
	
	public int getSmokeATemperature() {
		return this.smoke_a_temperature;
	}
	
	public void setSmokeBTemperature(int smokeB) {
		this.smoke_b_temperature = smokeB;
	}
	
	public int getSmokeBTemperature() {
		return this.smoke_b_temperature;
	}

	/**
	 * Returns the initial default string until setDisinfectTotal runs.
	 */
	public String getDisinfectTotal() {
		return disinfectTotal;
	}

	public void setDisinfectTotal(String disinfectTotal) {
		this.disinfectTotal = disinfectTotal;
	}

	public String getDryingTotal() {
		return this.dryingTotal;
	}

	/**
	 * Stores the drying total as given; dryingTime is a separate field and is not derived from it.
	 */
	public void setDryingTotal(String dryingTotal) {
		this.dryingTotal = dryingTotal;
	}

	
}
