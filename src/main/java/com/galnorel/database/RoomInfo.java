/*
 * Holds one room: ids, names, house link, status, type and the ApplianceInfo objects placed in it.
 * The house fields are plain copies set per room, and applianceInfoList starts empty and grows
 * only through addApplianceInfo.
 */
package com.galnorel.database;

import java.util.ArrayList;
import java.util.List;

public class RoomInfo {
	// 房间id恒定唯一标识
	int	room_id = -1;

	// 户id
	int	houseId = -1;

	// 房间名称。支持修改。客厅，厨房，卧室1，卧室2等
	String roomName = "";

	// 房间号码。
	String roomNo = "";

	// 房间描述。可能为空。
	String roomDesc = "";

	// 房间使用情况。
	String using_status = "";

	// 房间类型。
	int roomType = -1;

	// 戶名称
	String houseName = "";

	// 戶名称号码。
	String houseNo = "";

	// 设备数量
	int	deviceNum = 0;

	// 本房间中的所有设备
	List<ApplianceInfo> applianceInfoList = new ArrayList<ApplianceInfo>();

	///////////////////////////////////////////// 公開接口
	// 默认构造函数
	public  RoomInfo() {

	}

	// 按房间名称构造
	public  RoomInfo(String name) {
			roomName = name;
	}
	/**
	 * Sets only the room name and house number; room_id, houseId and roomType stay -1 until set.
	 */
	public  RoomInfo(String houseNo, String name) {
			roomName = name;
			this.houseNo = houseNo;
	}

	// 房间id恒定唯一标识
	public void setRoomId(int id) {
		// No uniqueness check here; the value is stored as given.
		this.room_id = id;
	}

	public int getRoomId() {
		return this.room_id;
	}

	// 户id
	public void setHouseId(int houseId) {
		this.houseId = houseId;
	}

	public int getHouseId() {
		return this.houseId;
	}

	// 房间名称。支持修改。客厅，厨房，卧室1，卧室2等
	public void setRoomName(String name) {
		this.roomName = name;
	}

	public String getRoomName() {
		return this.roomName;
	}

	// 房间号码。
	public void setRoomNo(String name) {
		this.roomNo = name;
	}

	public String getRoomNo() {
		return this.roomNo;
	}

	// 房间类型。
	public void setRoomType(int type) {
		this.roomType = type;
	}

	public int getRoomType() {
		return this.roomType;
	}

	// 戶名称
	public void setHousename(String houseName) {
		// Writes houseName.
		this.houseName = houseName;
	}

	public String getHouseName() {
		return this.houseName;
	}

	// 戶名称号码
	public void setHouseNo(String houseNo) {
		// Writes houseNo. Use setHousename for the name.
		this.houseNo = houseNo;
	}

	public String getHouseNo() {
		return this.houseNo;
	}


	// 房间使用情况。
	public void setRoomUsingStatus(String status) {
		this.using_status = status;
	}

	public String getRoomUsingStatus() {
		return this.using_status;
	}

	public void setComments(String comments) {
		// Comments are stored in roomDesc; there is no separate comments field.
		this.roomDesc = comments;
	}

	public String getComments() {
		return this.roomDesc;
	}

	public void setDeviceNum(int num) {
		// Kept apart from applianceInfoList; adding appliances does not change this count.
		this.deviceNum = num;
	}

	public int getDeviceNum() {
		return this.deviceNum;
	}

	public void addApplianceInfo(ApplianceInfo info)
	{
		// Appends without checking for duplicates or null, unlike ApplianceInfo.addStoveInfo,
		// which skips repeated appliance ids.
		applianceInfoList.add(info);
	}

	public List<ApplianceInfo> getApplianceInfoList()
	{
		// Returns the live list, so callers can change it directly.
		return applianceInfoList;
	}
}
