/*
 * Defines and creates this app's SQLite schema through Android's SQLiteOpenHelper: five tables
 * chained by foreign keys, account to houses to room to appliances to stove, with each child row
 * deleted or updated along with its parent. SQLiteOpenHelper calls onCreate when the database file
 * is new and onUpgrade when the stored version is lower than the requested one. Both paths end in
 * creatTables, and onUpgrade drops every table first, so an upgrade loses all stored rows. onOpen
 * turns on foreign key enforcement so the cascades actually run.
 */
package com.galnorel.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * create DB, create tables and upgrade
 *
 */
public class CustDBHelper extends SQLiteOpenHelper {	 
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade on an existing database, which here wipes
	 * every table.
	 */
	private static final int DATABASE_VERSION = 4;
	private static final String DATABASE_NAME = "smart_stove.db";
	private final String TAG = "CustDBHelper";

	public static final String ACCOUNT_TABLE = "account_table";
	public static final String HOUSES_TABLE = "houses_table";
	public static final String ROOM_TABLE = "room_table";
	public static final String APPLICANCES_TABLE = "appliances_table"; 
	public static final String STOVE_TABLE = "stove_table";
	
	/**
	 * Each schema string is a table name followed by its column list; creatTables puts "CREATE
	 * TABLE IF NOT EXISTS " in front, so the string must begin with the table name. user_id here
	 * is the key that houses_table refers to.
	 */
	private String acountTable = ACCOUNT_TABLE + "(" + "user_id integer PRIMARY KEY AUTOINCREMENT" + "," +  
	                             "user_name varchar(20)" + "," +
								 "password varchar(20)" + "," +
								 "imsi varchar(20)" + "," +
								 "msisdn varchar(20)" + "," +
								 "contact varchar(64)" + "," +
								 "auto_login integer" + "," +
								 "save_password integer" + "," +
								 "real_name varchar(64)" + "," +
								 "sex varchar(24)" + "," +
								 "age integer" + "," +
								 "star varchar(32)" + "," +
								 "job varchar(64)" + "," +
								 "company varchar(128)" + "," +
								 "email varchar(64)" + "," +
								 "use_flag integer" +
								 ")";

	/**
	 * Cascading from the account key means that, with foreign keys on, deleting an account removes
	 * its houses, and through the next tables their rooms, appliances and stove rows.
	 */
	private String housesTable = HOUSES_TABLE + "(" + "house_id integer PRIMARY KEY AUTOINCREMENT" + "," +  
			                     "user_id integer" + "," +
								 "house_No  varchar(10)" + "," +
			                     "house_name varchar(20)" + "," +
			                     "house_loc varchar(120)" + "," +
                                 "foreign key (user_id) " +
		                         "references " + ACCOUNT_TABLE + "(user_id)" + 
								 "on delete cascade on update cascade " +
		                         ")";

	private String roomTable = ROOM_TABLE + "(" + "room_id integer PRIMARY KEY AUTOINCREMENT" + "," +  
                               "house_id integer" + "," +
                               "room_No varchar(10)" + "," +
                               "room_name varchar(20)" + "," +
                               "room_type integer" + "," +
                               "using_status varchar(10)" + "," +
                               "comments varchar(30)" + "," +
                               "foreign key (house_id) " +
                               "references " + HOUSES_TABLE + "(house_id) " +
                               "on delete cascade on update cascade " +
                               ")";

	/**
	 * The key column is spelled "applicance_id"; stove_table's foreign key and
	 * ContentValuesFactory use the same spelling, so all three must change together.
	 */
	private String applianceTable = APPLICANCES_TABLE + "(" + "applicance_id integer PRIMARY KEY AUTOINCREMENT" + "," +  
                                    "room_id integer" + "," +
                                    "device_No varchar(10)" + "," +
                                    "appliance_Name varchar(32)" + "," +
			                        "appliance_type varchar(64)" + "," +
			                        "state integer" + "," +
			                        "version varchar(64)" + "," +
			                        "vendor varchar(64)" + "," +
			                        "e_serials varchar(64)" + "," +
			                        "comment varchar(64)" + "," +
			                        "owner varchar(32)" + "," +
                                    "foreign key (room_id) " +
                                    "references " + ROOM_TABLE + "(room_id)" +
                                    "on delete cascade on update cascade " +
                                    ")";

	/**
	 * Flag-like columns are integer and time or total columns varchar(8), matching the int and
	 * String fields of Stove that ContentValuesFactory copies in.
	 */
	private String stoveTable = STOVE_TABLE + "(" + "stove_id integer PRIMARY KEY AUTOINCREMENT" + "," +  
                                "applicance_id integer" + "," +
                                "power_status integer" + "," +                                
                                "childrenLock integer" + "," +
                                "cooking      integer" + "," +
                                "disinfect    integer" + "," +
                                "disinfectTotal varchar(8)" + "," +
                                "disinfectTime varchar(8)" + "," +
                                "dryingState integer" + "," +
                                "dryingTotal varchar(8)" + "," +
                                "dyingTime varchar(8)" + "," +
			                    "disinfect_drying integer" + "," +
                                "wind_mode integer" + "," +
                                "lightState integer" + "," +
                                "fanCloseDelayTime varchar(8)" + "," +
                                "protectCloseTime varchar(8)" + "," +
                                "autoChildLock integer" + "," +
                                "version varchar(8)" + "," +
                                "closeWindTime varchar(8)" + "," +
                                "fault_code integer" + "," +
                                "smoke_a_temp integer" + "," +
                                "smoke_b_temp integer" + "," +                              
                                "foreign key (applicance_id) " +
                                "references " + APPLICANCES_TABLE + "(applicance_id)" +
                                "on delete cascade on update cascade " +
                                ")";
	
    public CustDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
    
    /**
     * Lets a caller open the same file at a chosen version; SQLiteOpenHelper compares it with the
     * stored version to decide whether onUpgrade runs.
     */
    public CustDBHelper(Context context, int databaseVersion) {
        super(context, DATABASE_NAME, null, databaseVersion);
    }

	@Override
	public void onOpen(SQLiteDatabase db) {
		if(!db.isReadOnly()) {
			db.execSQL("PRAGMA foreign_keys = ON;");
        }
		super.onOpen(db);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	    Log.d(TAG, "wf+++ onCreate");
	    // Runs only when the database file has no tables yet, before onOpen.
	    creatTables(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	    Log.d(TAG, "wf+++ onUpgrade");
	    
        // Upgrade drops all tables and recreates them.
        db.execSQL("DROP TABLE IF EXISTS " + ACCOUNT_TABLE); 
        db.execSQL("DROP TABLE IF EXISTS " + HOUSES_TABLE); 
        db.execSQL("DROP TABLE IF EXISTS " + ROOM_TABLE); 
        db.execSQL("DROP TABLE IF EXISTS " + APPLICANCES_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + STOVE_TABLE);
        // Rebuilds the schema after the drops above, leaving every table empty.
        creatTables(db);
	}
	
	private void creatTables(SQLiteDatabase db) {
		Log.d(TAG, "wf+++ creatTables");
		// Tables are created in parent-to-child order; IF NOT EXISTS leaves existing tables and
		// their rows untouched.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + acountTable);
		db.execSQL("CREATE TABLE IF NOT EXISTS " + housesTable);
		db.execSQL("CREATE TABLE IF NOT EXISTS " + roomTable);
		db.execSQL("CREATE TABLE IF NOT EXISTS " + applianceTable);
		db.execSQL("CREATE TABLE IF NOT EXISTS " + stoveTable);
	}  
}
