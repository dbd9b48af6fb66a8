/*
 * Defines device type codes as a two-character category prefix followed by the model suffix "00".
 */
package com.galnorel.global;

public interface DeviceType {
	public final String PREFIX_STOVE      = "00";
	public final String PREFIX_BATH_HEATER   = "01";
	
	public final String STOVE_AUPU = PREFIX_STOVE + "00";
	public final String BATH_HEATER_AUPU = PREFIX_BATH_HEATER + "00";
}
