/*
 * Holds one house record: ids, owner name, address parts, counts and the rooms added to it. Every
 * field is a plain get/set pair except roomsList, which starts empty and grows only through
 * addRoom.
 */
package com.galnorel.database;

import java.util.ArrayList;
import java.util.List;

public class HouseInfo {
	/**
	 * Both ids start at -1 until their setters run.
	 */
	int	houses_id = -1;

	int user_id = -1;

	// 戶名称
	String houseName = "";

	// 戶描述
	String houseDesc = "";

	// 戶號码
	String houseNo = "";

	// 戶人姓名
	String userName = "";

    // 用戶所在具体地址
    String house_location = "";

	// 区縣名称
	String countyName = "";

	// 省名称
	String province = "";

	// 城市名
	String city = "";

	// 户信息-設備型号
	String houseInfo = "";

	// 戶數量
	int housesNum = 0;

	// 房間數量
	int roomNum = 0;

	// 該戶下面的所有房間
	List<RoomInfo> roomsList = new ArrayList<RoomInfo>();

	///////////////////////////////////////////////////////////////////////////////////////
	public void setHouseid(int houses_id) {
		this.houses_id = houses_id;
	}

	public int getHouseId() {
		return this.houses_id;
	}

	// 設置戶人id
	public void setUserId(int user_id) {
		this.user_id = user_id;
	}

	// 獲取戶人id
	public int getUserId() {
		return this.user_id;
	}

	// 設置戶人姓名
	public void setUsername(String userName) {
		this.userName = userName;
	}

	// 獲取戶人姓名
	public String getUserName() {
		return this.userName;
	}

	// 戶名称
	public void setHouseName(String houseName) {
		this.houseName = houseName;
	}

	public String getHouseName() {
		return this.houseName;
	}

	public void setHousesNum(int housesNum) {
		this.housesNum = housesNum;
	}

	public int getHousesNum() {
		return this.housesNum;
	}


	// 戶號码
	public void setHouseNo(String houseNo) {
		this.houseNo = houseNo;
	}

	// 戶號码
	public String getHouseNo() {
		return this.houseNo;
	}

    // 戶所在具体地址
    public void setHouseLocation(String houseLoc) {
        this.house_location = houseLoc;
    }

    // 戶所在具体地址
    public String getHouseLocation() {
        return this.house_location;
    }

	// 区县名称
	public void setCountyName(String countyName) {
		this.countyName = countyName;
	}

	/**
	 * Returns the value written by setCountyName.
	 */
	public String getCountryName() {
		return this.countyName;
	}

	// 省名称
	public void setProvince(String province) {
		this.province = province;
	}

	public String getprovince() {
		return this.province;
	}

	// 城市名
	public void setCity(String city) {
		this.city = city;
	}

	// 城市名
	public String getCity() {
		return this.city;
	}

	// 户信息-設備型号
	public void setHouseInfo(String houseInfo) {
		this.houseInfo = houseInfo;
	}

	public String getHouseInfo() {
		return this.houseInfo;
	}

	// 房间数量
	public void setRoomNum(int roomNum) {
		// Stored as given and not tied to the size of roomsList, so the two can differ.
		this.roomNum = roomNum;
	}

	public int getRoomNum() {
		return this.roomNum;
	}

	public void 	addRoom(RoomInfo roomInfo)
	{
		// Appends without a duplicate or null check, so adding the same RoomInfo twice stores it
		// twice.
		this.roomsList.add(roomInfo);
	}

	public List<RoomInfo> getRoomsList()
	{
		// Returns the live list, not a copy; edits through it change this house.
		return this.roomsList;
	}
}
