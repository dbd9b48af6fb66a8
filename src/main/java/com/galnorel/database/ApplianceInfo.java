/*
 * Holds one appliance's id, room link, online state and descriptive strings, plus StoveInfo
 * records keyed by appliance id. Display getters turn raw fields into labels: a type prefix picks
 * a label, a leading "0000" is stripped from name and vendor, and empty or unknown values get a
 * placeholder. addStoveInfo creates the list on first use and skips records whose appliance_id is
 * already present.
 */
package com.galnorel.database;

import android.text.TextUtils;
import android.util.Log;

import com.fenvoro.android.commonlib.CommStringUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class ApplianceInfo {
	private static final	String TAG = "ApplianceInfo";
	
	/**
	 * Only these two values map to labels in getApplianceStateString; any other int gives the
	 * unknown placeholder.
	 */
	private static final	int	STATE_CLOSED = 0;
	private static final	int	STATE_OPEN = 1;
	
	int	appliance_id = -1;
	int	room_id = -1;
	String	deviceNo = "";
	String	appliance_Name = "test_appliance";
	String	appliance_type = "";
	int		state = STATE_CLOSED;
	String	version = "";
	String	vendor = "";
	String	e_serials = "";
	String comments = "";
	/**
	 * Null until the first addStoveInfo call, so callers of getStoveList must handle null.
	 */
	List<StoveInfo> stoveList = null;
	
	static	public	final	String APPLIACNE_TYPE_STOVE = "jichengzao";
	/**
	 * Not final: the constructor fills it, so it stays null until the first ApplianceInfo is built
	 * and is reassigned by every later instance.
	 */
	static	public	String APPLIACNE_TYPE_STOVE_1;
	static	public	final	String APPLIACNE_TYPE_AIRCON = "kongtiao";
	static	public	String APPLIACNE_TYPE_AIRCON_1;
	
	
	public ApplianceInfo() {
		try {
			APPLIACNE_TYPE_STOVE_1 = CommStringUtils.strToUtf8("集成灶");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			APPLIACNE_TYPE_STOVE_1 = "";
			Log.d(TAG, "dev APPLIACNE_TYPE_STOVE_1 strToUtf8 exception");
		}
		try {
			APPLIACNE_TYPE_AIRCON_1 = CommStringUtils.strToUtf8("空调");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			APPLIACNE_TYPE_AIRCON_1 = "";
			Log.d(TAG, "dev APPLIACNE_TYPE_AIRCON_1 strToUtf8 exception");
		}

		
	}

	@Override
	public String toString() {
		// Joins id, raw name and numeric state with spaces, e.g. "3 test_appliance 0" for a new
		// object given id 3.
		return getApplianceId() + " "
				+ getApplianceName() + " "
				+ getApplianceState();
	}

	public void setApplianceId(int id) {
		appliance_id = id;
	}

	public int getApplianceId() {
		return appliance_id;
	}

	public void setRoomId(int roomid) {
		room_id = roomid;
	}
	
	public String getApplianceTypeString() {
		// Only the first two characters decide: "0012" gives the first label, "01AB" the second,
		// and the default empty type the unknown one.
		if (appliance_type.startsWith("00")) {
			return "集成灶";
		} else if (appliance_type.startsWith("01")) {
			return "浴霸";
		}
		return "未知设备";
	}
	
	
	public String getApplianceNameString() {
		// Strips a four-character "0000" prefix, so "0000Kitchen" becomes "Kitchen"; other names
		// come back unchanged.
		if (appliance_Name.startsWith("0000")) {
			return appliance_Name.substring(4);
		}
		return appliance_Name;
	}
	
	public int getRoomId() {
		return  room_id;
	}
	
	public void setDeviceNo(String devicdNo) {
		deviceNo = devicdNo;
	}
	
	public String getDeviceNo() {
		return deviceNo;
	}
	
	public void setApplianceName(String name) {
		appliance_Name = name;
	}

	public String getApplianceName() {
		return appliance_Name;
	}

	public void setApplianceType(String atype) {
		appliance_type = atype;
		
	}

	public String getApplianceType() {
		return appliance_type;
	}

	public void setApplianceState(int i) {
		state = i;
	}

	public int getApplianceState() {
		return state;
	}

	public String getApplianceStateString() {
		if (state == STATE_OPEN) {
			return "在线";
		} else if (state == STATE_CLOSED) {
			return "离线";
		}
		return "(未知)";
	}

	public void setApplianceVersion(String version) {
		this.version = version;
	}

	public String getApplianceVersion() {
		return version;	
	}
	
	public String getApplianceVersionString() {
		if (version != null && !TextUtils.isEmpty(version)) {
			return version;
		}
		return "(未知)";
	}
	
	public void setApplianceVendor(String vendor) {
		this.vendor = vendor;
	}

	public String getApplianceVendor() {
		return this.vendor;
	}

	public String getApplianceVendorString() {
		if (vendor != null && !TextUtils.isEmpty(vendor)) {
			// A vendor of exactly "0000" yields an empty string once the prefix is removed.
			if (vendor.startsWith("0000")) {
				return vendor.substring(4);
			}
			return vendor;
		}
		return "(未知)";
	}
	
	public void setApplianceESerials(String e_serials) {
		this.e_serials = e_serials;
	}

	public String getApplianceESerials() {
		return e_serials;
	}

	/** 
	 * 描述。
	 * @param comments
	 */
	public void setComments(String comments) {
		this.comments = comments;
	}
	
	public String getComments() {
		return this.comments;
	}
	
	/** 
	 * 判断是否已经有当前设备
	 * @param thiz
	 * @return
	 */
	private boolean isFoundApplianceId(StoveInfo thiz) {
		// Duplicates are judged by appliance_id alone, with a linear scan; stove_id is never
		// compared.
		if (stoveList != null) {
			int	size = stoveList.size();
			for (int i = 0; i < size; i++) {
				if (thiz.appliance_id == stoveList.get(i).appliance_id) {
					Log.d(TAG, "dev isFoundApplianceId() found id = " + thiz.appliance_id);
					return true;
				}
			}
			Log.d(TAG, "dev isFoundApplianceId() NOT found.");
			return false;
		} else {
			Log.d(TAG, "dev isFoundApplianceId() stoveList is null");
		}
		return false;
	}
	
	public void addStoveInfo(StoveInfo stoveinfo) {
		// A record whose appliance_id already appears is dropped without notice; the first record
		// goes into a fresh list unchecked.
		if (stoveList != null) {
			if (isFoundApplianceId(stoveinfo) == false) {
				stoveList.add(stoveinfo);
			}
		} else {
			stoveList = new ArrayList<StoveInfo>();
			stoveList.add(stoveinfo);
		}
	}
	
	public List<StoveInfo> getStoveList() {
		// Returns the live list, so changes made by callers affect this object.
		return stoveList;
	}
}
