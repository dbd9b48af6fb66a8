/*
 * Wraps a single writable SQLite connection and gives create, read, update and delete operations
 * for account, house, room, appliance and stove rows. The constructor opens the connection once,
 * and every method shares the _db handle until release() closes it. Reads bind their arguments
 * into SQL, copy cursor columns by name into Account, House, Room, Appliance or Stove objects, and
 * close the cursor before returning. Houses and rooms get their ids computed here from the last
 * row of their table. Accounts, appliances and stoves are inserted through ContentValues, and
 * SQLite reports the new row id. isApplianceBelongToUser chains the id lookups appliance to room
 * to house to user, so those helpers must keep returning -1 for a missing row.
 */
package com.galnorel.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Each instance owns one open connection, and callers are expected to call release() when done.
 * None of the methods take a lock of their own, so any ordering between threads is left to the
 * connection and to the callers.
 */
public class CustDBOperator {
	
	/**
	 * Log tag used by every debug message in this class.
	 */
	private static final String TAG = "CustDBOperator";

	/**
	 * Source of the writable database; it is only used inside the constructor.
	 */
	private CustDBHelper _dbHelper = null;
	/**
	 * Shared by every method; it is null only after release(), which is what each method's leading
	 * assertion checks when assertions are enabled.
	 */
	private SQLiteDatabase _db = null;
	
	public CustDBOperator(Context context) {
		_dbHelper = new CustDBHelper(context);
		_db = _dbHelper.getWritableDatabase();	
	}
	
	/**
	 * Returns the new row id from SQLiteDatabase.insert, which reports a failed insert as -1
	 * instead of throwing.
	 */
	public long addAccount(Account account) {
		// Java assert statements run only when assertions are enabled, so on a normal run these
		// checks do nothing and do not replace null handling.
		assert(_db != null);
		assert(account != null);
		ContentValues cv = ContentValuesFactory.createAccountContentValues(account);
		long rowId = _db.insert("account_table", null, cv);
		return rowId;
	}
	
	/**
	 * Overwrites the columns the factory fills for the row whose user_id equals the account's id.
	 * The number of updated rows is discarded, so an id with no row changes nothing and reports
	 * nothing.
	 */
	public void updateAccount(Account account) {
		assert(_db != null);
		assert(account != null);
		ContentValues cv = ContentValuesFactory.createAccountContentValues(account);
		_db.update("account_table", cv, "user_id =? ",
				new String[]{String.valueOf(account.getUserId())});
	}
	
	/**
	 * Deletes the account whose user_id matches; the id arrives as text and is bound as a string
	 * argument.
	 */
	public void delAccount(String accountId) {
		assert(_db != null);
		assert(!TextUtils.isEmpty(accountId));
		// SQLite leaves foreign key enforcement off on each new connection, so it is switched on
		// before the delete. Because the connection is shared, the setting also stays on for every
		// later statement.
		_db.execSQL("PRAGMA foreign_keys=ON;");
		_db.delete("account_table", "user_id=?",
				new String[] {
			accountId});
	}

	/**
	 * Get user id by user name
	 * @param userName
	 * @return >=0: get user id successfully
	 * 		   - 1: failed to get user id
	 */
	public int getUserIdByUserName(String userName) {
		// When several rows share the name, the first row the cursor yields supplies the id.
		assert(_db != null);
		assert(!TextUtils.isEmpty(userName));
		
		int userId;
		String[] args = {userName};
		String sql = "select * from account_table where user_name=?";
		Cursor cursor = _db.rawQuery(sql, args);
		// An empty result gives -1, as the method's documentation states.
		if (null == cursor || (null != cursor && 0 == cursor.getCount())) {
			Log.d(TAG, "wf+++ getUsrIdByUserName-0, Failed to get user id by user name!!!");
			userId = -1;
		} else {
			// Starts at -1 so that a failed moveToFirst, despite a non-zero count, still returns
			// the failure value.
			userId = -1;
			if (cursor.moveToFirst()) {
				userId = cursor.getInt(cursor.getColumnIndex("user_id"));
			}
			Log.d(TAG, "wf+++ getUsrIdByUserName-1, user_id = " + userId);
		}
		cursor.close();
		return userId;
	}
	
	/**
	 * True as soon as at least one row carries this user name; duplicates still give true.
	 */
	public boolean isAccountExist(String userName) {
		assert(_db != null);
		assert(!TextUtils.isEmpty(userName));

		boolean isExist = false;
		String sql = "select * from account_table where user_name=?";
		Cursor cursor = _db.rawQuery(sql, new String[]{userName});
		if (0 < cursor.getCount()) {
			isExist = true;
		}
		cursor.close();
		return isExist;
	}
	
	/**
	 * Builds an Account from the first row with this user name, or returns null when no row
	 * matches. Columns are located by name, so renaming one in the schema makes getColumnIndex
	 * return -1 and the getter call fail.
	 */
	public Account getAccount(String userName) {
		assert(_db != null);
		assert(!TextUtils.isEmpty(userName));
		Account account = null;
		String sql = "select * from account_table where user_name=?";
		Cursor cursor = _db.rawQuery(sql, new String[]{userName});
		if (null == cursor) {
			Log.d(TAG, "wsy getAccount cursor null");
		} else {
			Log.d(TAG, "wf+++ getAccountInfoByUsername-2, account number is " + cursor.getCount());

			// Only the first row is read. auto_login, save_password, age and use_flag are read as
			// ints and every other column is read as a string.
			if (cursor.moveToFirst()) {
				account = new Account();
				account.setUserId(cursor.getInt(cursor.getColumnIndex("user_id")));
				account.setUserName(cursor.getString(cursor.getColumnIndex("user_name")));
				account.setPassword(cursor.getString(cursor.getColumnIndex("password")));
				account.setImsi(cursor.getString(cursor.getColumnIndex("imsi")));
				account.setMsisdn(cursor.getString(cursor.getColumnIndex("msisdn")));
				account.setContact(cursor.getString(cursor.getColumnIndex("contact")));
				account.setAutoLogin(cursor.getInt(cursor.getColumnIndex("auto_login")));
				account.setSavePassword(cursor.getInt(cursor.getColumnIndex("save_password")));
				account.setRealName(cursor.getString(cursor.getColumnIndex("real_name")));
				account.setSex(cursor.getString(cursor.getColumnIndex("sex")));
				account.setAge(cursor.getInt(cursor.getColumnIndex("age")));
				account.setStar(cursor.getString(cursor.getColumnIndex("star")));
				account.setJob(cursor.getString(cursor.getColumnIndex("job")));
				account.setCompany(cursor.getString(cursor.getColumnIndex("company")));
				account.setEmial(cursor.getString(cursor.getColumnIndex("email")));
				account.setUseFlag(cursor.getInt(cursor.getColumnIndex("use_flag")));
				cursor.close();
			} else {
				Log.d(TAG, "wf+++ getAccountInfoByUsername-3, No find the record, count" + cursor.getCount());
				cursor.close();
			}
		}
		return account;
	}
		
	/**
	 * Returns every account in cursor order, or null rather than an empty list when the table has
	 * no rows, so callers must check for null before iterating.
	 */
	public List<Account> getAccountList() {
		assert(_db != null);
		
		List<Account> accountInfoList = null;
		String sql = "select * from account_table";
		Cursor cursor = _db.rawQuery(sql, null);
		// The list is created only when the cursor has rows, so an empty table leaves the result
		// null.
		if (null != cursor && 0 != cursor.getCount()) {
			accountInfoList = new ArrayList<Account>();
			if (cursor.moveToFirst()) {
				do {
					Account account = new Account();
					account.setUserId(cursor.getInt(cursor.getColumnIndex("user_id")));
					account.setUserName(cursor.getString(cursor.getColumnIndex("user_name")));
					account.setPassword(cursor.getString(cursor.getColumnIndex("password")));
					account.setImsi(cursor.getString(cursor.getColumnIndex("imsi")));
					account.setMsisdn(cursor.getString(cursor.getColumnIndex("msisdn")));
					account.setContact(cursor.getString(cursor.getColumnIndex("contact")));
					account.setAutoLogin(cursor.getInt(cursor.getColumnIndex("auto_login")));
					account.setSavePassword(cursor.getInt(cursor.getColumnIndex("save_password")));
					account.setRealName(cursor.getString(cursor.getColumnIndex("real_name")));
					account.setSex(cursor.getString(cursor.getColumnIndex("sex")));
					account.setAge(cursor.getInt(cursor.getColumnIndex("age")));
					account.setStar(cursor.getString(cursor.getColumnIndex("star")));
					account.setJob(cursor.getString(cursor.getColumnIndex("job")));
					account.setCompany(cursor.getString(cursor.getColumnIndex("company")));
					account.setEmial(cursor.getString(cursor.getColumnIndex("email")));
					account.setUseFlag(cursor.getInt(cursor.getColumnIndex("use_flag")));
					accountInfoList.add(account);
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		return accountInfoList;
	}
	
	//=========================================================================//
	//The following interface is for CRUD of table HOUSE
	//=========================================================================//
	
	public boolean isLocalHouseExisted(String houseName) {
		// True when any house row has exactly this name. user_id is not part of the query, so a
		// house belonging to any user counts.
		assert(_db != null);
		Log.d(TAG, "wf+++ isHouseExisted-0, Entry.");
		boolean isExist = false;
		String[] args = {houseName};
		String sql = "select * from houses_table where house_name=?";
		Cursor cursor = _db.rawQuery(sql, args);
		if (null == cursor) {
			Log.d(TAG, "wf+++ isHouseExisted-1, failed to get cursor.");
			isExist = false;
		}
		if (0 < cursor.getCount()) {
			Log.d(TAG, "wf+++ isHouseExisted-1.");
			isExist = true;
		}
		cursor.close();
		return isExist;
	}
	
	/**
	 * Always returns a list, which is empty when houses_table has no rows for this user.
	 */
	public List<House> getAllHouseInfoByUserId(int userId) {
		// Rows come back in whatever order SQLite yields them, because the query has no ORDER BY.
		assert(_db != null);
		List<House> houseInfoList = new ArrayList<House>();
		String sql = "select * from houses_table where user_id=?";
		Cursor cursor = _db.rawQuery(sql, new String[]{String.valueOf(userId)});
		// On an empty result moveToFirst returns false, the loop is skipped and the list stays
		// empty.
		if (null != cursor && cursor.moveToFirst()) {
			do {
				House houseInfo = new House();
				houseInfo.setUserId(cursor.getInt(cursor.getColumnIndex("user_id")));
				houseInfo.setid(cursor.getInt(cursor.getColumnIndex("house_id")));
				houseInfo.setNo(cursor.getString(cursor.getColumnIndex("house_No")));
				houseInfo.setName(cursor.getString(cursor.getColumnIndex("house_name")));
				houseInfo.setLocation(cursor.getString(cursor.getColumnIndex("house_loc")));
				houseInfoList.add(houseInfo);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return houseInfoList;
	}
	
	/**
	 * Returns the first house with this name, or null when none exists. house_name is not among
	 * the selected columns, so the name is copied from the argument instead of read from the row.
	 */
	public House getLocalHouseInfoByHouseName(String houseName) {
		assert(_db != null);
		House houseInfo = null;
		String[] args = {houseName};
		String sql = "select house_id, user_id,house_No, house_loc from houses_table where house_name=?";
		Cursor cursor = _db.rawQuery(sql, args);
		if (null == cursor || !cursor.moveToFirst()) {
			Log.d(TAG, "wf+++ getHouseInfoByHouseName-1, failed to get cursor.");
		} else {
			houseInfo = new House();
			houseInfo.setName(houseName);
			houseInfo.setid(cursor.getInt(cursor.getColumnIndex("house_id")));
			houseInfo.setUserId(cursor.getInt(cursor.getColumnIndex("user_id")));
			houseInfo.setNo(cursor.getString(cursor.getColumnIndex("house_No")));
			houseInfo.setLocation(cursor.getString(cursor.getColumnIndex("house_loc")));
		}
		cursor.close();
		return houseInfo;
	}
	
	/**
	 * Assigns the new house id itself and inserts with that explicit id instead of letting SQLite
	 * choose one. An empty table gives 0; otherwise the id is the house_id of the cursor's last
	 * row plus one. Example: if the rows come back with ids 0, 1 and 4, the last is 4 and the new
	 * house gets 5. Returns the id used, or -1 when the cursor or its last row cannot be reached.
	 */
	public int addLocalHouseInfo(House houseInfo) {
		assert(_db != null);
		int houseId = -1;
		int userId = houseInfo.getUserId();
		String houseNo = houseInfo.getNo();
		Log.d(TAG, "wf+++ addHouse-0, Entry.");
		// One slot for each placeholder in the insert statement below, in the same order as its
		// column list.
		Object[] values = new Object[5];
		Cursor cursor = _db.rawQuery("select * from houses_table", null);
		// An empty table starts house ids at 0.
		if (null != cursor && 0 == cursor.getCount()) {
			houseId = 0;
		} else if (null != cursor && 0 < cursor.getCount()) {
			if (!cursor.moveToLast()) {
				Log.d(TAG, "wf+++ addHouse-0, Failed to get the last houseId.");
				cursor.close();
				return -1;
			} else {
				// Example: the last row read has house_id 7, so houseId becomes 8.
				houseId = cursor.getInt(cursor.getColumnIndex("house_id"));
				++houseId;
				values[0] = (houseId+1);
			}
		} else if (null == cursor) {
			Log.d(TAG, "wf+++ addHouse-1, Failed to get the cursor.");
			return -1;
		}
		Log.d(TAG, "wf+++ addHouse-2, houseId = " + houseId + ", userId = " + userId + ", houseNo = " + houseNo);
		// Every path that reaches the insert writes the computed houseId into the first slot here.
		values[0] = houseId;
		values[1] = userId;
		values[2] = houseNo;
		values[3] = houseInfo.getName();
		values[4] = houseInfo.getLocation();
		String sql = "insert into houses_table(house_id,user_id,house_No,house_name,house_loc) values(?,?,?,?,?)";
		// execSQL returns nothing, so a failed insert, for example a duplicate id, surfaces as an
		// SQLException instead of a return code.
		_db.execSQL(sql, values);
		cursor.close(); 
		return houseId;
	}

	/**
	 * Deletes by house_id given as text. Foreign keys are switched on first so that any
	 * constraints the schema declares against houses_table apply to this delete.
	 */
	public void delLocalHouseByHouseId(String houseId) {
		assert(_db != null);
		_db.execSQL("PRAGMA foreign_keys=ON");
		Object[] values = {houseId};
		_db.execSQL("delete from houses_table where house_id=?", values);
	}
	
	/**
	 * Removes every house with this name, not just one, because the WHERE clause matches all
	 * duplicates.
	 */
	public void delLocalHouseByName(String houseName) {
		assert(_db != null);
		_db.execSQL("PRAGMA foreign_keys=ON");
		Object[] values = {houseName};
		_db.execSQL("delete from houses_table where house_name=?", values);
	}
	
	/**
	 * Removes all houses of one user, with foreign key enforcement switched on first.
	 */
	public void delLocalHouseByUserId(int userId) {
		assert(_db != null);
		Log.d(TAG, "wf+++ delHouseByUserId-0\uff0c entry.");
		_db.execSQL("PRAGMA foreign_keys=ON");
		Object[] values = {userId};
		_db.execSQL("delete from houses_table where user_id=?", values);
	}
	
	/**
	 * Rewrites user_id, number, name and location of the row whose house_id equals the house's id.
	 * The array order must follow the placeholders, with the id last for the WHERE clause.
	 */
	public void updateLocalHouseInfo(House houseInfo) {
		assert(_db != null);
		Log.d(TAG, "wf+++ updateHouseInfo-0, Entry.");
		Object[] values = {
			houseInfo.getUserId(),
			houseInfo.getNo(),
			houseInfo.getName(),
			houseInfo.getLocation(),
			houseInfo.getId()
		};
		String sql = "update houses_table set user_id=?,house_No=?,house_name=?,house_loc=? where house_id=?";
		_db.execSQL(sql, values);
		Log.d(TAG, "wf+++ updateHouseInfo-1, End.");
	}
	
	/**
	 * Returns -1 when no house has this name; otherwise the house_id of the first match.
	 */
	public int getHouseIdByHouseName(String houseName) {
		assert(_db != null);
		int houseId = -1;
		String[] args = {houseName};
		String sql = "select * from houses_table where house_name=?";
		Cursor cursor = _db.rawQuery(sql, args);
		if (null == cursor || (null != cursor  && 0 == cursor.getCount())) {
			houseId = -1;
		} else {
			if (cursor.moveToFirst()) {
				houseId = cursor.getInt(cursor.getColumnIndex("house_id"));
			}
		}
		cursor.close();
		return houseId;
	}
	
	/**
	 * Same lookup keyed on house_No; returns -1 when nothing matches or the table holds no such
	 * number.
	 */
	public int getHouseIdByHouseNo(String houseNo) {
		assert(_db != null);
		int houseId = -1;
		String[] strHouseNo = {houseNo};
		String sql = "select * from houses_table where house_No=?";
		Cursor cursor = _db.rawQuery(sql, strHouseNo);
		if (null == cursor) {
			Log.d(TAG, "wf+++ getHouseIdByHouseNo-0, cursor is null !!! ");
		} else if (0 == cursor.getCount()) {
			Log.d(TAG, "wf+++ getHouseIdByHouseNo-0, House table  is null !!! ");
			cursor.close();
		} else {
			if (cursor.moveToFirst()) {
				houseId = cursor.getInt(cursor.getColumnIndex("house_id"));
			}
			cursor.close();
		}
		return houseId;
	}

	/**
	 * Counts all houses across every user by running a full select and reading the cursor's row
	 * count.
	 */
	public int getLocalHouseNum() {
		assert(_db != null);
		int houseNum = 0;
		String sql = "select * from houses_table";
		Cursor cursor = _db.rawQuery(sql, null);
		if (null == cursor) {
			Log.d(TAG, "wf+++ getLocalHouseNum-0, cursor is null !!! ");
		} else {
			houseNum = cursor.getCount();
			Log.d(TAG, "wf+++ getLocalHouseNum-0, houseNum = " + houseNum);
			cursor.close();
		}
		return houseNum;
	}
	
	//=========================================================================//
	//The following interface is for CRUD of table ROOM
	//=========================================================================//
	
	public List<Room> getLocalAllRoomInfoByHouseId(int houseId) {
		// Returns every room of one house, or an empty list when there are none. The loop uses
		// moveToNext alone because a fresh cursor sits before the first row. house_id is not
		// selected, so each Room gets the argument.
		assert(_db != null);
		List<Room> roomList = new ArrayList<Room>();
		// Concatenating with an empty string turns the int into the text form needed for the bound
		// argument.
		String strHouseId = ("" + houseId);
		Log.d(TAG, "wf+++ getLocalAllRoomInfoByHouseId-0, houseId = " + houseId);
		Cursor cursor = _db.rawQuery("select room_id, room_No, room_name, room_type from room_table where house_id=?",
				new String[]{strHouseId});
		while (cursor.moveToNext()) {
			Room room = new Room();
			room.setHouseId(houseId);
			room.setRoomId(cursor.getInt(cursor.getColumnIndex("room_id")));
			Log.d(TAG, "wf+++ getLocalAllRoomInfoByHouseId-1, RoomId = " + room.getRoomId());
			room.setRoomNo(cursor.getString(cursor.getColumnIndex("room_No")));
			Log.d(TAG, "wf+++ getLocalAllRoomInfoByHouseId-2, RoomNo = " + room.getRoomNo());
			room.setRoomName(cursor.getString(cursor.getColumnIndex("room_name")));
			Log.d(TAG, "wf+++ getLocalAllRoomInfoByHouseId-3, RoomName = " + room.getRoomName());
			room.setType(cursor.getInt(cursor.getColumnIndex("room_type")));
			Log.d(TAG, "wf+++ getLocalAllRoomInfoByHouseId-4, RoomType = " + room.getType());
			roomList.add(room);
		}
		cursor.close();
		return roomList;
	}

	/**
	 * True when any room in any house has this exact name.
	 */
	public boolean isLocalRoomExisted(String roomName) {
		assert(_db != null);
		Log.d(TAG, "wf+++ isLocalRoomExisted-0, Entry.");
		boolean isExist = false;
		String[] args = {roomName};
		String sql = "select * from room_table where room_name=?";
		Cursor cursor = _db.rawQuery(sql, args);
		if (null == cursor) {
			Log.d(TAG, "wf+++ isLocalRoomExisted-1, failed to get cursor.");
			isExist = true;
		}
		if (0 < cursor.getCount()) {
			Log.d(TAG, "wf+++ isLocalRoomExisted-2, room number is " + cursor.getCount());
			isExist = true;
		}
		cursor.close();
		return isExist;
	}

	/**
	 * True when a room row with this id exists.
	 */
	public boolean isLocalRoomExistedByRoomId(int roomId) {
		assert(_db != null);
		Log.d(TAG, "wf+++ isRoomExistedByRoomId-0, Entry.");
		boolean isExist = false;
		String[] args = {("" + roomId)};
		String sql = "select * from room_table where room_id=?";
		Cursor cursor = _db.rawQuery(sql, args);
		if (null == cursor) {
			Log.d(TAG, "wf+++ isLocalRoomExistedByRoomId-1, failed to get cursor.");
			isExist = true;
		}
		if (0 < cursor.getCount()) {
			Log.d(TAG, "wf+++ isLocalRoomExistedByRoomId-2, room number is " + cursor.getCount());
			isExist = true;
		}
		cursor.close();
		return isExist;
	}
	
	/**
	 * Number of rows in room_table across all houses.
	 */
	public int getAllLocalRoomCount() {
		assert(_db != null);
		int roomCount = 0;
		String sql = "select * from room_table";
		Cursor cursor = _db.rawQuery(sql, null);
		if (null != cursor) {
			roomCount = cursor.getCount();
		}
		cursor.close();
		return roomCount;
	}
	
	/**
	 * Returns the first room_id with this name, or -1. Names are matched across the whole table,
	 * so the same name in two houses yields whichever row comes first.
	 */
	public int getLocalRoomIdByRoomName(String roomName) {
		assert(_db != null);
		int roomId = -1;
		Cursor cursor = _db.rawQuery("select room_id  from room_table where room_name=?",
				new String[] {roomName});
		if (null == cursor || (null != cursor && 0 == cursor.getCount())) {
			roomId = -1;
		} else {
			if (cursor.moveToFirst()) {
				roomId = cursor.getInt(cursor.getColumnIndex("room_id"));
			}
		}
		cursor.close();
		return roomId;
	}
	
	/**
	 * Returns null when no row has this id. roomId is an Integer and its toString() is bound, so a
	 * null argument throws NullPointerException before the query runs.
	 */
	public Room getLocalRoomInfoByRoomId(Integer roomId) {
		assert(_db != null);
		Room roomInfo = null;
		Cursor cursor = _db.rawQuery("select *  from room_table where room_id=?",
				new String[] {roomId.toString()});
		if (null != cursor) {
			if (cursor.moveToFirst()) {
				roomInfo = new Room();
				roomInfo.setRoomId(cursor.getInt(cursor.getColumnIndex("room_id")));
				roomInfo.setHouseId(cursor.getInt(cursor.getColumnIndex("house_id")));
				roomInfo.setRoomNo(cursor.getString(cursor.getColumnIndex("room_No")));
				roomInfo.setRoomName(cursor.getString(cursor.getColumnIndex("room_name")));
				roomInfo.setType(cursor.getInt(cursor.getColumnIndex("room_type")));
			}		
			cursor.close();
		}
		return roomInfo;
	}
	
	/**
	 * Computes the new room id the same way addLocalHouseInfo does: 0 for an empty table,
	 * otherwise the last row's room_id plus one. It then inserts all seven columns. Returns the id
	 * used, or -1 for a null room or when no id can be derived.
	 */
	public int addLocalRoomInfo(Room roomInfo) {
		assert(_db != null);
		int roomId = -1;
		Object[] values = new Object[7];
		getAllLocalRoomCount();
		Cursor cursor = _db.rawQuery("select * from room_table", null);
		// A null room returns -1 before any of its fields are read, closing the cursor first when
		// there is one.
		if (null == roomInfo || null == cursor) {
			Log.d(TAG, "wf+++ addLocalRoomInfo-0, Invlaid parameters. ");
			if (null != cursor) {
				cursor.close();
			}
			return roomId;
		} else if ((null != cursor && 0 < cursor.getCount()) && cursor.moveToLast()) {
			roomId = cursor.getInt(cursor.getColumnIndex("room_id"));
			Log.d(TAG, "wf+++ addLocalRoomInfo-1, roomId = " + roomId);
			roomId++;
		} else if (null != cursor && 0 == cursor.getCount()) {
			roomId = 0;
		} else {
			Log.d(TAG, "wf+++ addLocalRoomInfo-2, Failed to get room Id.");
			cursor.close();
			return roomId;
		}
		Log.d(TAG, "wf+++ addLocalRoomInfo-3, roomId = " + roomId);
		Log.d(TAG, "wf+++ addLocalRoomInfo-4, roomNo = " + roomInfo.getRoomNo() + ", houseId = " + roomInfo.getHouseId());
		// Slot order matches the column list of the insert below. using_status and house_id are
		// written only here, since modLocalRoomInfo does not change them.
		values[0] = roomId;
		values[1] = roomInfo.getHouseId();
		values[2] = roomInfo.getRoomNo();
		values[3] = roomInfo.getRoomName();
		values[4] = roomInfo.getType();
		values[5] = roomInfo.getUsingStatus();
		values[6] = roomInfo.getComment();
		String sql = "insert into room_table(room_id,house_id,room_No,room_name,room_type,using_status,comments) values(?,?,?,?,?,?,?)";
		_db.execSQL(sql, values);
		cursor.close();		
		return roomId;
	}
	
	/**
	 * Deletes one room by id, with foreign key enforcement switched on first.
	 */
	public void delLocalRoomInfo(int roomId) {
		assert(_db != null);
		_db.execSQL("PRAGMA foreign_keys=ON");
		Object[] values = {roomId};
		String sql = "delete from room_table where room_id=?";
		_db.execSQL(sql, values);
	}
	
	/**
	 * Updates number, name, type and comments of the room with this id, leaving house_id and
	 * using_status as stored. The id is the last value because it binds to the WHERE clause.
	 */
	public void modLocalRoomInfo(Room roomInfo) {
		assert(_db != null);
		Log.d(TAG, "wf+++ modLocalRoomInfo-0, Entry.");
		Object[] values = {
			roomInfo.getRoomNo(),
			roomInfo.getRoomName(),
			roomInfo.getType(),
			roomInfo.getComment(),
			roomInfo.getRoomId()
		};
		String sql = "update room_table set room_No=?,room_name=?,room_type=?,comments=? where room_id=?";
		_db.execSQL(sql, values);
		Log.d(TAG, "wf+++ modLocalRoomInfo-1, End.");
	}
	
	//=========================================================================//
	//The following interface is for CRUD of table APPLIANCE
	//=========================================================================//
	
	/*
	 * Judge if appliance is existed by applianceName and userName
	 */
	public boolean isApplianceExistedInName(String applianceName, String userName) {
		// Name and owner must both match in the same row.
		assert(_db != null);
		boolean isExisted = false;
		Cursor cursor = _db.rawQuery("select * from appliances_table where appliance_Name=? AND owner = ?",
				new String[] {applianceName,userName});
		
		if (null != cursor && 0 < cursor.getCount()) {
			isExisted = true;
		}
		cursor.close();
		return isExisted;
	}
	/*
	 * Judge if appliance is existed by applianceName and roomName
	 */
	public boolean isApplianceExisted(String applianceName, String room_name) {
		// First tests the name alone, then narrows the result by room. It finds the room of the
		// first appliance with this name and keeps true only when that room's name equals
		// room_name. Example: an appliance named X in a room called Kitchen gives true for Kitchen
		// and false for Bedroom.
		assert(_db != null);
		boolean isExisted = false;
		Cursor cursor = _db.rawQuery("select * from appliances_table where appliance_Name=? ",
				new String[] {applianceName});
		

		if (null != cursor && 0 < cursor.getCount()){
			isExisted = true;
		}
		// A result of -1 means no appliance has this name; the name-only result is then returned
		// unchanged.
		int roomId = getRoomIdByName(applianceName);
		Log.d(TAG,"wsy isApplianceExisted roomId = " + roomId);
		if(roomId != -1){
			// the appliance's room must carry the given name
			String roomName = getRoomNameById(roomId);
			// A room id with no matching room row returns a null name and leaves the name-only
			// result unchanged.
			if(roomName != null){
				if(isExisted && roomName.equals(room_name)){
					isExisted = true;
				}else{
					isExisted = false;
				}
			}
		}
		cursor.close();
		return isExisted;
	}
	
	/**
	 * Inserts through ContentValues without an applicance_id value and returns the insert's row
	 * id, or -1 when the insert fails.
	 */
	public long addAppliance(Appliance appliance) {
		assert(_db != null);
		assert(appliance != null);
		ContentValues cv = new ContentValues();
		cv.put("room_id", appliance.getRoomId());
		cv.put("device_No", appliance.getDeviceNo());
		cv.put("appliance_Name", appliance.getName());
		cv.put("appliance_type", appliance.getType());
		cv.put("state", appliance.getState());
		// The model is stored in the version column and is read back from that column by every
		// getter below.
		cv.put("version", appliance.getModel());
		cv.put("vendor", appliance.getVendor());
		cv.put("e_serials", appliance.getESerials());
		cv.put("comment", appliance.getComments());
		cv.put("owner", appliance.getOwner());
		long rowId = _db.insert("appliances_table", null, cv);
		return rowId;
	}
	
	/**
	 * Deletes by applicance_id, the column name used in every query on this table, with foreign
	 * key enforcement switched on first.
	 */
	public void delApplianceInfo(int delApplianceId) {
		assert(_db != null);
		_db.execSQL("PRAGMA foreign_keys=ON");
		_db.delete("appliances_table", "applicance_id=?", 
				new String[]{String.valueOf(delApplianceId)});	
	}
	
	/**
	 * Rewrites every column except room_id and device_No for the row with this appliance id.
	 * values[8] binds to the WHERE clause, so the slot order must follow the placeholders.
	 */
	public void updateAplianceInfo(Appliance applianceInfo) {
		assert(_db != null);
		Log.d(TAG, "wf+++ updateAplianceInfo-0, Entry, ApplianceId = " + applianceInfo.getApplianceId());
		Object[] values = new Object[9];
		Log.d(TAG,"updateApplianceInfo.state = " + applianceInfo.getState());
		values[0] = applianceInfo.getName();
		values[1] = applianceInfo.getType();
		values[2] = applianceInfo.getState();
		values[3] = applianceInfo.getModel();
		values[4] = applianceInfo.getVendor();
		values[5] = applianceInfo.getESerials();
		values[6] = applianceInfo.getComments();
		values[7] = applianceInfo.getOwner();
		values[8] = applianceInfo.getApplianceId();
		String sql = "update appliances_table set appliance_Name=?,appliance_type=?,state=?,version=?,vendor=?,e_serials=?,comment=?,owner=? where applicance_id=?";
		_db.execSQL(sql, values);
		Log.d(TAG, "wf+++ updateAplianceInfo-1, End.");
	}
	
	/**
	 * Counts the appliances in a room; a room with none, or an unknown room id, gives 0.
	 */
	public int getAppliancesCountByRoomId(int roomId) {
		assert(_db != null);
		Cursor cursor = _db.rawQuery("select *  from appliances_table where room_id=?",
				new String[] {("" + roomId)});
		int applianceCount = cursor.getCount();
		cursor.close();
		return applianceCount;
	}
	
	/**
	 * Returns null when no row has this id. The id column is not selected, so it is copied from
	 * the argument.
	 */
	public Appliance getOneApplianceInfo(Integer applianceId) {
		assert(_db != null);
		Appliance applianceInfo = null;
		Cursor cursor = _db.rawQuery("select room_id, device_No ,appliance_Name, appliance_type, state, version,vendor, e_serials, comment, owner from appliances_table where applicance_id=?",
				new String[] {applianceId.toString()});
		if (cursor.moveToFirst()) {
			applianceInfo = new Appliance();
			applianceInfo.setId(applianceId);
			applianceInfo.setRoomId(cursor.getInt(cursor.getColumnIndex("room_id")));
			applianceInfo.setDeviceNo(cursor.getString(cursor.getColumnIndex("device_No")));
			applianceInfo.setName(cursor.getString(cursor.getColumnIndex("appliance_Name")));
			applianceInfo.setType(cursor.getString(cursor.getColumnIndex("appliance_type")));
			applianceInfo.setState(cursor.getInt(cursor.getColumnIndex("state")));
			applianceInfo.setModel(cursor.getString(cursor.getColumnIndex("version")));
			applianceInfo.setVendor(cursor.getString(cursor.getColumnIndex("vendor")));
			applianceInfo.setESerials(cursor.getString(cursor.getColumnIndex("e_serials")));
			applianceInfo.setComments(cursor.getString(cursor.getColumnIndex("comment")));
			applianceInfo.setOwner(cursor.getString(cursor.getColumnIndex("owner")));
		}
		cursor.close();
		return applianceInfo;
	}
	
	/**
	 * Takes an appliance name, not a room name, and returns the room_id of the first appliance
	 * with that name, or -1 when no such appliance exists. isApplianceExisted depends on this
	 * meaning.
	 */
	private int getRoomIdByName(String applianceName) {
		assert(_db != null);
		int roomId;
		Appliance applianceInfo = getApplianceInfoByName(applianceName);
		if (null == applianceInfo) {
			Log.d(TAG,"wsy getRoomIdByName() applianceInfo null");
			roomId = -1;
		} else {
			roomId = applianceInfo.getRoomId();
		}
		return roomId;
	}
	
	/**
	 * Returns the first room_id whose room carries this name, or -1 when no room matches.
	 */
	private int getRoomIdByRoomName(String roomName) {
		assert(_db != null);
		int roomId = -1;
		Log.d(TAG,"wsy getRoomIdByRoomName roomName = " + roomName);
		//query
		Cursor cursor = _db.rawQuery("select room_id from room_table where room_name=?",
				new String[] {roomName});
		if (null == cursor) {
			Log.d(TAG,"wsy getRoomIdByRoomName , Failed to get room id !!!");
			roomId = -1;
		} else {
			if (cursor.moveToFirst()) {
				roomId = cursor.getInt(cursor.getColumnIndex("room_id"));
			}
			Log.d(TAG,"wsy getRoomIdByRoomName , roomId = " + roomId);
			cursor.close();
		}
		return roomId;
	}
	
	/**
	 * Reads column 0, which is room_name because it is the only selected column. Returns null when
	 * no room has this id.
	 */
	private String getRoomNameById(int roomId){
		assert(_db != null);
		Cursor cursor = _db.rawQuery("select room_name from room_table where room_id =?"
				,new String[]{String.valueOf(roomId)});
		String roomName = null;
		if(cursor.moveToFirst()){
			roomName = cursor.getString(0);
		}
		cursor.close();
		return roomName;
	}
	
	/**
	 * Maps a row the same way getApplianceInfoByName does, but the row must also have this owner;
	 * returns null when none matches.
	 */
	public Appliance getApplianceInfoByName2(String applianceName, String userName){
		assert(_db != null);
		Appliance applianceInfo = null;
		Cursor cursor = _db.rawQuery("select applicance_id, room_id, device_No ,appliance_Name, appliance_type, state, version,vendor, e_serials, comment, owner from appliances_table where appliance_Name=? AND owner=?",
				new String[] {applianceName,userName});
		
		if (cursor.moveToFirst()) {
			applianceInfo = new Appliance();
			applianceInfo.setId(cursor.getInt(cursor.getColumnIndex("applicance_id")));
			applianceInfo.setRoomId(cursor.getInt(cursor.getColumnIndex("room_id")));
			applianceInfo.setDeviceNo(cursor.getString(cursor.getColumnIndex("device_No")));
			applianceInfo.setName(cursor.getString(cursor.getColumnIndex("appliance_Name")));
			applianceInfo.setType(cursor.getString(cursor.getColumnIndex("appliance_type")));
			applianceInfo.setState(cursor.getInt(cursor.getColumnIndex("state")));
			applianceInfo.setModel(cursor.getString(cursor.getColumnIndex("version")));
			applianceInfo.setVendor(cursor.getString(cursor.getColumnIndex("vendor")));
			applianceInfo.setESerials(cursor.getString(cursor.getColumnIndex("e_serials")));
			applianceInfo.setComments(cursor.getString(cursor.getColumnIndex("comment")));
			applianceInfo.setOwner(cursor.getString(cursor.getColumnIndex("owner")));
		}
		cursor.close();
		return applianceInfo;	
	}
	
	/**
	 * Returns the first appliance with this name across all owners and rooms, or null when none
	 * exists.
	 */
	public Appliance getApplianceInfoByName(String applianceName) {
		assert(_db != null);
		Appliance applianceInfo = null;
		Cursor cursor = _db.rawQuery("select  applicance_id, room_id, device_No ,appliance_Name, appliance_type, state, version,vendor, e_serials, comment, owner from appliances_table where appliance_Name=?",
				new String[] {applianceName});
		if (cursor.moveToFirst()) {
			applianceInfo = new Appliance();
			applianceInfo.setId(cursor.getInt(cursor.getColumnIndex("applicance_id")));
			applianceInfo.setRoomId(cursor.getInt(cursor.getColumnIndex("room_id")));
			applianceInfo.setDeviceNo(cursor.getString(cursor.getColumnIndex("device_No")));
			applianceInfo.setName(cursor.getString(cursor.getColumnIndex("appliance_Name")));
			applianceInfo.setType(cursor.getString(cursor.getColumnIndex("appliance_type")));
			applianceInfo.setState(cursor.getInt(cursor.getColumnIndex("state")));
			applianceInfo.setModel(cursor.getString(cursor.getColumnIndex("version")));
			applianceInfo.setVendor(cursor.getString(cursor.getColumnIndex("vendor")));
			applianceInfo.setESerials(cursor.getString(cursor.getColumnIndex("e_serials")));
			applianceInfo.setComments(cursor.getString(cursor.getColumnIndex("comment")));
			applianceInfo.setOwner(cursor.getString(cursor.getColumnIndex("owner")));
		}
		cursor.close();
		return applianceInfo;
	}

	/**
	 * Looks up the row by e_serials and owner together; returns null when no row matches both.
	 */
	public Appliance getApplianceInfoByEserials(String eSerials, String strOwner) {
		assert(_db != null);
		Appliance applianceInfo = null;
		Cursor cursor = _db.rawQuery("select applicance_id, room_id, device_No ,appliance_Name, appliance_type, state, version,vendor, e_serials, comment, owner from appliances_table where e_serials=? and owner=?",
				new String[] {eSerials, strOwner});
		if (cursor.moveToFirst()) {
			applianceInfo = new Appliance();
			applianceInfo.setId(cursor.getInt(cursor.getColumnIndex("applicance_id")));
			applianceInfo.setRoomId(cursor.getInt(cursor.getColumnIndex("room_id")));
			applianceInfo.setDeviceNo(cursor.getString(cursor.getColumnIndex("device_No")));
			applianceInfo.setName(cursor.getString(cursor.getColumnIndex("appliance_Name")));
			applianceInfo.setType(cursor.getString(cursor.getColumnIndex("appliance_type")));
			applianceInfo.setState(cursor.getInt(cursor.getColumnIndex("state")));
			applianceInfo.setModel(cursor.getString(cursor.getColumnIndex("version")));
			applianceInfo.setVendor(cursor.getString(cursor.getColumnIndex("vendor")));
			applianceInfo.setESerials(cursor.getString(cursor.getColumnIndex("e_serials")));
			applianceInfo.setComments(cursor.getString(cursor.getColumnIndex("comment")));
			applianceInfo.setOwner(cursor.getString(cursor.getColumnIndex("owner")));
		}
		cursor.close();
		return applianceInfo;
	}
	
	/**
	 * Returns -1 when no appliance has this device number; otherwise the id of the first match.
	 */
	public int getAppliancesIdBydeviceNo(String deviceNo) {
		assert(_db != null);
		int applianceId = -1;
		Log.d(TAG, "wf+++ getAppliancesIdBydeviceNo-1, deviceNo = " + deviceNo);
		Cursor cursor = _db.rawQuery("select applicance_id from appliances_table where device_No=?",
				new String[] {deviceNo});
		if (null == cursor) {
			Log.d(TAG, "wf+++ getAppliancesIdBydeviceNo-2, Failed to get device id !!!");
			applianceId = -1;
		} else {
			if (cursor.moveToFirst()) {
				applianceId = cursor.getInt(cursor.getColumnIndex("applicance_id"));
			}
			Log.d(TAG, "wf+++ getAppliancesIdBydeviceNo-3, applianceId = " + applianceId);
			cursor.close();
		}
		return applianceId;	
	}
	
	public void delOneApplianceInfo(Integer applianceId) {
		assert(_db != null);
		_db.execSQL("delete from appliances_table where applicance_id=?",
				new String[] {applianceId.toString()});
	}
	
	/**
	 * Returns all appliances in one room, or an empty list when there are none. room_id is not
	 * selected, so each entry gets the argument.
	 */
	public List<Appliance> getApplianceList(Integer roomId) {
		assert(_db != null);
		assert(roomId >= 0);
		List<Appliance> applianceList = new ArrayList<Appliance>();
		Log.d(TAG, "wf+++ getAllApplianceInfo-0, roomId = " + roomId);
		Cursor cursor = _db.rawQuery("select applicance_id, device_No ,appliance_Name, appliance_type, state,version,vendor,e_serials, comment, owner from appliances_table where room_id=?",
				new String[] {roomId.toString()});
		if (cursor.moveToFirst()) {
			do {
				Appliance appliance = new Appliance();
				appliance.setId(cursor.getInt(cursor.getColumnIndex("applicance_id")));
				appliance.setRoomId(roomId);
				appliance.setDeviceNo(cursor.getString(cursor.getColumnIndex("device_No")));
				appliance.setName(cursor.getString(cursor.getColumnIndex("appliance_Name")));
				appliance.setType(cursor.getString(cursor.getColumnIndex("appliance_type")));
				appliance.setState(cursor.getInt(cursor.getColumnIndex("state")));
				appliance.setModel(cursor.getString(cursor.getColumnIndex("version")));
				appliance.setVendor(cursor.getString(cursor.getColumnIndex("vendor")));
				appliance.setESerials(cursor.getString(cursor.getColumnIndex("e_serials")));
				appliance.setComments(cursor.getString(cursor.getColumnIndex("comment")));
				appliance.setOwner(cursor.getString(cursor.getColumnIndex("owner")));
				applianceList.add(appliance);
			} while (cursor.moveToNext());
		}
		cursor.close();
		Log.d(TAG, "wf+++ getAllApplianceInfo-3, applianceList.size = " + applianceList.size());
		return applianceList;
	}
	
	//=========================================================================//
	//The following interface is for CRUD of table STOVE
	//=========================================================================//

	public long addStove(Stove stove) {
		// Inserts a row built by the factory and returns its row id, or -1 when the insert fails.
		assert(_db != null);
		assert(stove != null);
		ContentValues cv = ContentValuesFactory.CreateStoveContentValues(stove);
		long rowId = _db.insert("stove_table", null, cv);
		return rowId;
	}
	
	/**
	 * Rewrites 21 columns of the row whose stove_id matches. The array holds 22 values, the last
	 * one binding to the WHERE clause, and its order must follow the SET list. getDryingTime feeds
	 * the dyingTime column, the same name getStoveInfoByApplianceId reads back.
	 */
	public void updateStoveInfo(Stove stoveInfo) {
		assert(_db != null);
		Log.d(TAG, "wf+++ updateStoveInfo-0, Entry.");
		Object[] values = {
			stoveInfo.getApplianceId(),
			stoveInfo.getPowetStatus(),
			stoveInfo.getChildrenLock(),
			stoveInfo.getCooking(),
			stoveInfo.getDisinfect(),
			stoveInfo.getDisinfectTotal(),
			stoveInfo.getDisinfectTime(),
			stoveInfo.getDryingState(),
			stoveInfo.getDryingTotal(),
			stoveInfo.getDryingTime(),
			stoveInfo.getDisinfectAndDrying(),
			stoveInfo.getWindMode(),
			stoveInfo.getLightState(),
			stoveInfo.getFanCloseDelayTime(),
			stoveInfo.getProtectCloseTime(),
			stoveInfo.getAutoChildLock(),
			stoveInfo.getVersion(),
			stoveInfo.getCloseWindTime(),
			stoveInfo.getFaultCode(),
			stoveInfo.getSmokeATemperature(),
			stoveInfo.getSmokeBTemperature(),
			stoveInfo.getStoveId()
		};
		Log.d(TAG,"wsy stoveInfo.getDisinfectTotal()" + stoveInfo.getDisinfectTotal());
		Log.d(TAG,"wsy stoveInfo.getDryingTotal()" + stoveInfo.getDryingTotal());
		String sql = "update stove_table set applicance_id=?,power_status=?,childrenLock=?,cooking=?,disinfect=?,disinfectTotal=?,disinfectTime=?,dryingState=?,dryingTotal=?,dyingTime=?,disinfect_drying=?,wind_mode=?,lightState=?,fanCloseDelayTime=?,protectCloseTime=?,autoChildLock=?,version=?,closeWindTime=?,fault_code=?,smoke_a_temp=?,smoke_b_temp=? where stove_id=?";
		_db.execSQL(sql, values);
		Log.d(TAG, "wf+++ updateStoveInfo-1, End.");
	}
	
	/**
	 * Walks appliance to room to house to user, one query per step, and returns true only when the
	 * house's user_id equals the id found for userName. Any step returning -1 stops early with
	 * false. Example: appliance 12 in room 3 of house 1, owned by user 5, gives true only for a
	 * name whose user_id is 5.
	 */
	public boolean isApplianceBelongToUser(int applianceId, String userName) {
		assert(_db != null);
		boolean isBelong = false;
		Log.d(TAG,"wsy isApplianceBelongToUser appId = " + applianceId + "user = " + userName);
		int userIdByUserName = getUserIdByUserName(userName);
		if (-1 == userIdByUserName) {
			Log.d(TAG,"wsy isApplianceBelongToUser failed to getUserIdByUserName");
			return isBelong;
		}
		int roomId = getRoomIdbyApplianceId(applianceId);
		if (-1 == roomId) {
			Log.d(TAG,"wsy isApplianceBelongToUser failed to getRoomIdbyApplianceId");
			return isBelong;
		}
		int houseId = getHouseIdByRoomId(roomId);
		if (-1 == houseId) {
			Log.d(TAG,"wsy isApplianceBelongToUser failed to getHouseIdByRoomId");
			return isBelong;
		}
		int userIdByApplianceId = getUserIdbyHouseId(houseId);
		if (-1 == userIdByApplianceId) {
			Log.d(TAG,"wsy isApplianceBelongToUser failed to getUserIdbyHouseId");
			return isBelong;
		}
		Log.d(TAG,"wsy userIdByUserName = " + userIdByUserName);
		Log.d(TAG,"wsy userIdByApplianceId = " + userIdByApplianceId);
		if (userIdByUserName == userIdByApplianceId) {
			isBelong = true;
		}
		return isBelong;
	}
	
	/**
	 * Returns -1 when no appliance row has this id.
	 */
	public int getRoomIdbyApplianceId(Integer applianceId) {
		assert(_db != null);
		int roomId = -1;
		Log.d(TAG,"wsy getRoomIdbyApplianceId " + applianceId);
		Cursor cursor = _db.rawQuery("select room_id from appliances_table where applicance_id=?",
				new String[]{applianceId.toString()});
		if (null == cursor) {
			Log.d(TAG,"wsy failed to getRoomIdbyApplianceId");
			roomId = -1;
		} else {
			if (cursor.moveToFirst()) {
				roomId = cursor.getInt(cursor.getColumnIndex("room_id"));
			}
			Log.d(TAG,"wsy getRoomIdbyApplianceId room_id = " + roomId);
			cursor.close();
		}
		return roomId;	
	}
	
	/**
	 * Returns -1 when the room is unknown.
	 */
	public int getHouseIdByRoomId(Integer roomId) {
		assert(_db != null);
		int houseId = -1;
		Log.d(TAG,"wsy getHouseIdByRoomId " + roomId);
		Cursor cursor = _db.rawQuery("select house_id from room_table where room_id=?",
				new String[]{roomId.toString()});
		if (null == cursor) {
			Log.d(TAG,"wsy failed to getHouseIdByRoomId");
			houseId = -1;
		} else {
			if (cursor.moveToFirst()) {
				houseId = cursor.getInt(cursor.getColumnIndex("house_id"));
			}
			Log.d(TAG,"wsy getHouseIdByRoomId house_id = " + houseId);
			cursor.close();
		}
		return houseId;
	}
	
	/**
	 * Returns -1 when the house is unknown. All three chain helpers use -1 to signal a missing
	 * row, so a stored id of -1 would look the same as no row.
	 */
	public int getUserIdbyHouseId(Integer houseId) {
		assert(_db != null);
		int userId = -1;
		Log.d(TAG,"wsy getUserIdbyHouseId " + houseId);
		Cursor cursor = _db.rawQuery("select user_id from houses_table where house_id=?",
				new String[] {houseId.toString()});
		
		if (null == cursor) {
			Log.d(TAG,"wsy failed to getUserIdbyHouseId");
			userId = -1;
		} else {
			if (cursor.moveToFirst()) {
				userId = cursor.getInt(cursor.getColumnIndex("user_id"));
			}
			Log.d(TAG,"wsy getUserIdbyHouseId userId = " + userId);
			cursor.close();
		}
		return userId;
	}
	
	/**
	 * Returns the first stove row for this appliance, or null for a negative id or no match.
	 * applicance_id is not selected, so the argument is copied into the Stove. Totals and times
	 * are read as strings, states and readings as ints.
	 */
	public Stove getStoveInfoByApplianceId(long applianceId) {
		assert(_db != null);
		Stove stoveInfo = null;
		// A negative id returns null before any query runs.
		if (applianceId < 0) {
			Log.d(TAG, "wf+++ getStoveInfoByApplianceId-0: Incorrect applianceId!!!");
			return stoveInfo;
		}
		Cursor cursor = _db.rawQuery("select stove_id, power_status, childrenLock,cooking, disinfect, disinfectTotal, disinfectTime, dryingState, dryingTotal, dyingTime, disinfect_drying, wind_mode, lightState, fanCloseDelayTime, protectCloseTime, autoChildLock, version, closeWindTime, fault_code, smoke_a_temp, smoke_b_temp from stove_table where applicance_id=?",
				new String[]{String.valueOf(applianceId)});
		Log.d(TAG,"wsy cursor = " + cursor);
		if (null == cursor) {
			Log.d(TAG,"wsy getStoveInfoByApplianceId cursor is null.");
			return stoveInfo;
		}
		if (cursor.moveToFirst()) {
			stoveInfo = new Stove();
			stoveInfo.setApplianceId(applianceId);
			stoveInfo.setStoveId(cursor.getInt(cursor.getColumnIndex("stove_id")));
			stoveInfo.setPowerStatus(cursor.getInt(cursor.getColumnIndex("power_status")));
			stoveInfo.setChildrenLock(cursor.getInt(cursor.getColumnIndex("childrenLock")));
			stoveInfo.setCooking(cursor.getInt(cursor.getColumnIndex("cooking")));
			stoveInfo.setDisinfect(cursor.getInt(cursor.getColumnIndex("disinfect")));
			stoveInfo.setDisinfectTotal(cursor.getString(cursor.getColumnIndex("disinfectTotal")));
			stoveInfo.setDisinfectTime(cursor.getString(cursor.getColumnIndex("disinfectTime")));
			stoveInfo.setDryingState(cursor.getInt(cursor.getColumnIndex("dryingState")));
			stoveInfo.setDryingTotal(cursor.getString(cursor.getColumnIndex("dryingTotal")));
			stoveInfo.setDryingTime(cursor.getString(cursor.getColumnIndex("dyingTime")));
			stoveInfo.setDisinfectAndDrying(cursor.getInt(cursor.getColumnIndex("disinfect_drying")));
			stoveInfo.setWindMode(cursor.getInt(cursor.getColumnIndex("wind_mode")));
			stoveInfo.setLightState(cursor.getInt(cursor.getColumnIndex("lightState")));
			stoveInfo.setFanCloseDelayTime(cursor.getString(cursor.getColumnIndex("fanCloseDelayTime")));
			stoveInfo.setProtectCloseTime(cursor.getString(cursor.getColumnIndex("protectCloseTime")));
			stoveInfo.setAutoChildLock(cursor.getInt(cursor.getColumnIndex("autoChildLock")));
			stoveInfo.setVersion(cursor.getString(cursor.getColumnIndex("version")));
			stoveInfo.setCloseWindTime(cursor.getString(cursor.getColumnIndex("closeWindTime")));
			stoveInfo.setFaultCode(cursor.getInt(cursor.getColumnIndex("fault_code")));
			stoveInfo.setSmokeATemperature(cursor.getInt(cursor.getColumnIndex("smoke_a_temp")));
			stoveInfo.setSmokeBTemperature(cursor.getInt(cursor.getColumnIndex("smoke_b_temp")));
		} else {
			Log.d(TAG,"wsy getStoveInfoByApplianceId cursor.getCount = " + cursor.getCount());
		}
		cursor.close();
   		return stoveInfo;
	}
	
	/**
	 * True when any stove row references this appliance id.
	 */
	public boolean isStoveExisted(long applianceId) {
		assert(_db != null);
		boolean isExisted = false;
		Cursor cursor = _db.rawQuery("select * from stove_table where applicance_id=?",
				new String[] {String.valueOf(applianceId)});
		
		if (null != cursor && 0 < cursor.getCount()) {
			isExisted = true;
		}
		cursor.close();
		return isExisted;
	}
	
	/**
	 * A null where clause makes SQLiteDatabase.delete remove every row and return how many it
	 * removed; that count is only logged.
	 */
	public void delAllStoveInfo() {
		assert(_db != null);
		Log.d(TAG,"wsy delAllStoveInfo begin");
		int delCount = _db.delete("stove_table",  null, null);
		Log.d(TAG,"wsy delAllStoveInfo deleted: " + delCount);
	}
	
	/**
	 * Closes the shared connection and nulls the field so that a second call does nothing. Every
	 * other method dereferences _db, so none of them can be used after this call.
	 */
	public void release() {
		if (null != _db) {
			_db.close();
			_db = null;
		}
	}
}
