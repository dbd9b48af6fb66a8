/*
 * Holds one appliance's stored fields in memory, turns some raw values into display text, and
 * keeps a list of Stove objects attached to it. Fields start as -1, empty strings or the closed
 * state until setters fill them. The *String methods read the fields each time they are called, so
 * they show whatever was set last. addStove goes through isStoveExist, so the list holds at most
 * one Stove per appliance id.
 */
package com.galnorel.database;

import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Appliance {
	private int _id = -1;
	private int _room_id = -1;

	private String _deviceNo = "";
	private String _Name = "";
	private String _type = "";
	private int    _state = STATE_CLOSED; // default is offline.
	private String _model = "";
	private String _vendor = "";
	private String _e_serials = "";
	private String _comments = "";
	private String _owner = "";

	/**
	 * getStateString compares _state only against these two values; setState accepts any int, and
	 * every other value shows the unknown label.
	 */
	static private final int STATE_CLOSED = 0;
	static private final int STATE_OPEN  = 1;
	
	static private final String TAG = "Appliance";
	/**
	 * Created in the constructor and never reassigned, so the asserts below hold; getStoveList
	 * returns this live list, so anything a caller adds to it directly skips the duplicate check.
	 */
	private List<Stove> stoveList = null;	//define array of stove to include all stove in Device

	public Appliance() {
		stoveList = new ArrayList<Stove>();
	}
	
	public void setId(int id) {
		_id = id;
	}

	public int getApplianceId() {
		return _id;
	}

	public void setRoomId(int room_id) {
		_room_id = room_id;
	}

	public int getRoomId() {
		return _room_id;
	}

	public void setDeviceNo(String deviceNo) {
		_deviceNo = deviceNo;
	}

	public String getDeviceNo() {
		return _deviceNo;
	}

	public void setName(String applianceName) {
		_Name = applianceName;
	}

	public String getName() {
		return _Name;
	}

	public void setType(String applianceType) {
		_type = applianceType;
	}

	public String getType() {
		return _type;
	}

	public void setState(int state) {
		_state = state;
	}

	public int getState() {
		return _state;
	}

	public void setModel(String Model) {
		_model = Model;
	}

	public String getModel() {
		return _model;
	}

	public void setVendor(String Vendor) {
		_vendor = Vendor;
	}

	public String getVendor() {
		return _vendor;
	}

	public void setESerials(String E_Serials) {
		_e_serials = E_Serials;
	}

	public String getESerials() {
		return _e_serials;
	}

	public void setComments(String comments) {
		_comments = comments;
	}

	public String getComments() {
		return _comments;
	}

	public void setOwner(String owner) {
		_owner = owner;
	}

	public String getOwner() {
		return _owner;
	}
	
	/**
	 * Matches by appliance id, not by object or stove id: a Stove with appliance id 5 counts as
	 * present if any listed Stove also has appliance id 5, and the loop stops at the first match.
	 */
	private boolean isStoveExist(Stove stove) {
		assert stoveList != null;
		
		for (Stove si : stoveList) {
			if (stove.getApplianceId() == si.getApplianceId()) {
				Log.d(TAG, "wsy isStoveExist() true id = " + stove.getApplianceId());
				return true;
			}
		}
		Log.d(TAG, "wsy isStoveExist() false");
		return false;
	}
	
	public void addStove(Stove stove) {
		assert(stoveList != null);
		
		if (!isStoveExist(stove))
			stoveList.add(stove);
	}

	public List<Stove> getStoveList() {
		assert stoveList != null;

		return stoveList;
	}
	
	/**
	 * Picks the label from the first two characters of _type: "0012" gives the first label, "01AB"
	 * the second, anything else, including "", the fallback; _type must not be null here.
	 */
	public String getTypeString() {
		if (_type.startsWith("00"))
			return "集成灶";
		if (_type.startsWith("01"))
			return "浴霸";
		
		return "未知设备";
	}
	
	/**
	 * Drops a leading "0000": "0000Stove" becomes "Stove", while "000" and "Stove" come back
	 * unchanged.
	 */
	public String getNameString() {
		if (_Name.startsWith("0000"))
			return _Name.substring(4);
		else
			return _Name;
	}
	
	public String getStateString() {
		if (_state == STATE_OPEN)
			return "在线";
		else if (_state == STATE_CLOSED)
			return "离线";
		else
			return "(未知)";
	}
	
	public String getModelString() {
		if (_model == null || TextUtils.isEmpty(_model))
			return "(未知)";
		else
			return _model;
	}
	
	/**
	 * A null or empty vendor gives the unknown placeholder; otherwise a leading "0000" is cut the
	 * same way as in getNameString.
	 */
	public String getVendorString() {
		if (_vendor == null || TextUtils.isEmpty(_vendor))
			return "(未知)";
		else {
			if (_vendor.startsWith("0000"))
				return _vendor.substring(4);
			else
				return _vendor;
		}
	}
	
	@Override
	public String toString() {
		return getApplianceId() + " " + getName() + " " + getState();
	}
}
