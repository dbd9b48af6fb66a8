/*
 * Holds one room's fields plus an in-memory list of its Appliance objects. deviceCount is stored
 * separately from the list, so addAppliance does not raise it and setDeviceCount does not change
 * the list; callers keep the two in step. addAppliance appends without a duplicate check.
 */
package com.galnorel.database;

import java.util.ArrayList;
import java.util.List;

/**
 *实体类room，包含设备数量
 */
public class Room {
	private int _id = -1;
	private int _houseId = -1;
	private String _number = "";
	private String _name = "";
	private int    _type = -1;
	private String _using_status = "";
	private String _comment = "";
	private String _houseNumber = "";

	private int deviceCount = 0;
	
	/**
	 * Built at construction and not reassigned by any shown method, so the asserts below hold;
	 * getApplianceList returns this live list.
	 */
	private List<Appliance> _applianceList = new ArrayList<Appliance>();

	public Room() {
	}

	/**
	 * Only the name is set; the ids stay -1 and the other strings stay empty until setters fill
	 * them.
	 */
	public Room(String roomName) {
		_name = roomName;
	}
	
	public Room(String houseNo,String roomName) {
		_houseNumber = houseNo;
		_name = roomName;
	}
	
	public void setRoomId(int id) {
		_id = id;
	}

	public int getRoomId() {
		return _id;
	}
	
	public void setHouseId(int houseId) {
		_houseId = houseId;
	}

	public int getHouseId() {
		return _houseId;
	}

	public void setRoomName(String Name) {
		_name = Name;
	}

	public String getRoomName() {
		return _name;
	}
	
	public void setRoomNo(String No) {
		_number = No;
	}

	public String getRoomNo() {
		return _number;
	}
	
	public void setType(int type) {
		_type = type;
	}

	public int getType() {
		return _type;
	}
	
	public void setHouseNumber(String houseNo) {
		_houseNumber = houseNo;
	}
	public String getHouseNumber() {
		return _houseNumber;
	}
	public void setUsingStatus(String status) {
		_using_status = status;
	}
	public String getUsingStatus() {
		return _using_status;
	}
	
	public void setComment(String comment){
		_comment = comment;
	}
	public String getComment() {
		return _comment;
	}
	
	public void setDeviceCount(int count) {
		deviceCount = count;
	}

	public int getDeviceCount() {
		return deviceCount;
	}
	
	public void addAppliance(Appliance appliance) {
		assert _applianceList != null;

		_applianceList.add(appliance);
	}

	public List<Appliance> getApplianceList() {
		assert _applianceList != null;

		return _applianceList;
	}
}
