/*
 * Records, for five control functions (power, child lock, cook, disinfect and dry), whether a
 * provisional response arrived and which operation type it reported. Each function keeps a
 * has-response flag and an op type. Both start as no response with type CTRL_RESP_TYPE_UNKNOW, and
 * resetAll() returns all ten fields to that state.
 */
package com.galnorel.serverack;

public class CCtrlProvisonalRespMsg {
	/**
	 * Values for the op-type fields: 0 close, 1 open, 2 not yet known.
	 */
	public static int CTRL_RESP_TYPE_CLOSE = 0;
	public static int CTRL_RESP_TYPE_OPEN = 1;
	public static int CTRL_RESP_TYPE_UNKNOW = 2;

	// Power
	boolean hasPowerResp = false;
	/**
	 * Stays CTRL_RESP_TYPE_UNKNOW until a setter runs, so a reader should check hasPowerResp
	 * before trusting it.
	 */
	int powerOpType = CTRL_RESP_TYPE_UNKNOW;

	// ChildLock
	boolean hasChildLockResp = false;
	int childLockOpType = CTRL_RESP_TYPE_UNKNOW;

	// Cook
	boolean hasCookResp = false;
	int cookOpType = CTRL_RESP_TYPE_UNKNOW;

	// Disinfect
	boolean hasDisinfectResp = false;
	int disinfectOpType = CTRL_RESP_TYPE_UNKNOW;

	// Dry
	boolean hasDryResp = false;
	int dryOpType = CTRL_RESP_TYPE_UNKNOW;

	public void setHasPowerResp(boolean hasResp) {
		hasPowerResp = hasResp;
	}

	public boolean getHasPowerResp() {
		return hasPowerResp;
	}

	/**
	 * Stores any int as given; nothing checks that it is one of the three CTRL_RESP_TYPE values.
	 */
	public void setPowerOpType(int opType) {
		powerOpType = opType;
	}

	public int getPowerOpType() {
		return powerOpType;
	}

	public void setHasChildLockResp(boolean hasResp) {
		hasChildLockResp = hasResp;
	}

	public boolean getHasChildLockResp() {
		return hasChildLockResp;
	}

	public void setChildLockOpType(int opType) {
		childLockOpType = opType;
	}

	public int getChildLockOpType() {
		return childLockOpType;
	}

	public void setHasCookResp(boolean hasResp) {
		hasCookResp = hasResp;
	}

	public boolean getHasCookResp() {
		return hasCookResp;
	}

	public void setCookOpType(int opType) {
		cookOpType = opType;
	}

	public int getCookOpType() {
		return cookOpType;
	}

	public void setHasDisinfectResp(boolean hasResp) {
		hasDisinfectResp = hasResp;
	}

	public boolean getHasDisinfectResp() {
		return hasDisinfectResp;
	}

	public void setDisinfectOpType(int opType) {
		disinfectOpType = opType;
	}

	public int getDisinfectOpType() {
		return disinfectOpType;
	}

	public void setHasDryResp(boolean hasResp) {
		hasDryResp = hasResp;
	}

	public boolean getHasDryResp() {
		return hasDryResp;
	}

	public void setDryOpType(int opType) {
		dryOpType = opType;
	}

	public int getDryOpType() {
		return dryOpType;
	}

	/**
	 * Restores exactly the field initial values, so one instance can track a fresh control request
	 * without being recreated.
	 */
	public void resetAll() {
		hasPowerResp = false;
		powerOpType = CTRL_RESP_TYPE_UNKNOW;

		hasChildLockResp = false;
		childLockOpType = CTRL_RESP_TYPE_UNKNOW;

		hasCookResp = false;
		cookOpType = CTRL_RESP_TYPE_UNKNOW;

		hasDisinfectResp = false;
		disinfectOpType = CTRL_RESP_TYPE_UNKNOW;

		hasDryResp = false;
		dryOpType = CTRL_RESP_TYPE_UNKNOW;

	}
}
