/*
 * Holds one house's fields plus an in-memory list of its Room objects. The room list and
 * _roomCount are kept apart: addRoom appends to the list without touching the count, and
 * setRoomCount does not change the list. Unlike Appliance.addStove, addRoom does no duplicate
 * check, so the same Room can appear twice.
 */
package com.galnorel.database;

import java.util.ArrayList;
import java.util.List;

/**
 * 实体类house
 */
public class House {
	private int _id = -1;
	private int user_id = -1;
	private String _NO = "";
	private String _name = "";
	private String _location = "";
	private String _userName = "";
	private String _county = "";
	private String _province = "";
	private String _city = "";
	private String _comment = "";
	private int    _roomCount = 0;
		
	/**
	 * Final and built at construction, so it is never null; getRoomList returns this same list, so
	 * callers' changes show up here.
	 */
	private final List<Room> _roomList = new ArrayList<Room> ();

	public void setid(int id) {
		_id = id;
	}

	public int getId() {
		return _id;
	}
		
	public void setUserId(int user_id) {
		this.user_id = user_id;
	}

	public int getUserId() {
		return this.user_id;
	}
	
	public void setUserName(String userName) {
		_userName = userName;
	}
	
	public String getUserName() {
		return _userName;
	}
	
	public void setName(String Name) {
		_name = Name;
	}

	public String getName() {
		return _name;
	}

	public void setNo(String No) {
		_NO = No;
	}

	public String getNo() {
		return _NO;
	}
	
	public void setLocation(String location) {
		_location = location;
	}

	public String getLocation() {
		return _location;
	}

	/**
	 * setCounty and getCountry both use the _county field, so they form one pair despite the
	 * different names.
	 */
	public void setCounty(String county) {
		_county = county;
	}

	public String getCountry() {
		return _county;
	}

	public void setProvince(String province) {
		_province = province;
	}

	public String getprovince() {
		return _province;
	}

	public void setCity(String city) {
		_city = city;
	}

	public String getCity() {
		return _city;
	}

	public void setComment(String comment) {
		_comment = comment;
	}

	public String getComment() {
		return _comment;
	}
	
	public void setRoomCount(int roomCount) {
		_roomCount = roomCount;
	}
	public int getRoomCount() {
		return _roomCount;
	}

	public void addRoom(Room room) {
		assert _roomList != null;

		this._roomList.add(room);
	}

	public List<Room> getRoomList() {
		return _roomList;
	}
}
