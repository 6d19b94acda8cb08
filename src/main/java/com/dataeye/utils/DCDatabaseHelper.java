package com.dataeye.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Owns the SQLite schema for the device, user, online, payment, oss, event and error-report
 * tables; callers reach the database through the inherited open methods, which trigger onCreate or
 * onUpgrade on first access.
 */
public class DCDatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASENAME = "dataeye_database.db";
    /**
     * Raising this value makes the framework call onUpgrade with the stored and new versions on
     * the next open, so each increase needs a matching branch there.
     */
    private static final int DATEBASEVERSION = 5;

    /**
     * Public so other code can name tables in queries without repeating the strings; each create
     * statement below spells the same name literally, so a rename must change both places.
     */
    public static final String TBDeviceName = "dataeye_device";
    public static final String TBUserName = "dataeye_user";
    public static final String TBOnlineName = "dataeye_online";
    public static final String TBPaymentName = "dataeye_payment";
    public static final String TBOssName = "dataeye_oss";
    public static final String TBEventName = "dataeye_event";
    public static final String TBErrorReport = "dataeye_error_report";

    /**
     * Run before each create so that a create step never fails on a table that already exists, at
     * the cost of discarding that table's rows.
     */
    private final String DROP_TABLE_DEVICE = "DROP TABLE IF EXISTS " + TBDeviceName;
    private final String DROP_TABLE_USER = "DROP TABLE IF EXISTS " + TBUserName;
    private final String DROP_TABLE_ONLINE = "DROP TABLE IF EXISTS " + TBOnlineName;
    private final String DROP_TABLE_PAYMENT = "DROP TABLE IF EXISTS " + TBPaymentName;
    private final String DROP_TABLE_OSS = "DROP TABLE IF EXISTS " + TBOssName;
    private final String DROP_TABLE_EVENT = "DROP TABLE IF EXISTS " + TBEventName;
    private final String DROP_TABLE_ERRORREPORT = "DROP TABLE IF EXISTS " + TBErrorReport;

    /**
     * UNIQUE on uID with ON CONFLICT REPLACE means inserting a second row for the same uID deletes
     * the old row and stores the new one under a fresh _id instead of failing.
     */
    private final String
            CREATE_TABLE_DEVICE =
            "CREATE TABLE dataeye_device  (_id INTEGER PRIMARY KEY AUTOINCREMENT, appID VARCHAR not null default '' , channelID VARCHAR not null default ''  , uID VARCHAR not null default '' , resolution VARCHAR not null default '', appVersion VARCHAR not null default '',  operSystem VARCHAR not null default '', brand VARCHAR not null default '' , ver INTEGER not null default 0 , actTime INTEGER not null default 0, syncTime INTEGER not null default 0, UNIQUE (uID) ON CONFLICT REPLACE)";
    /**
     * LONG is not a SQLite type name and gets NUMERIC affinity, so totalOnline and lastOnline
     * still keep whole numbers as integers; a repeated accoundID replaces the earlier row.
     */
    private final String
            CREATE_TABLE_USER =
            "CREATE TABLE dataeye_user  (_id INTEGER PRIMARY KEY AUTOINCREMENT, accoundID VARCHAR not null default '', accoundName VARCHAR not null default '', accoundType INTEGER not null default 0, regTime INTEGER not null default 0, gender INTEGER not null default 0, age INTEGER not null default 0, gameServer VARCHAR not null default '' , level INTEGER not null default 0,   isFirstPayment INTEGER not null default 0, syncTime INTEGER not null default 0, tag VARCHAR not null default '', totalOnline LONG not null default 0, lastOnline LONG not null default 0, UNIQUE (accoundID) ON CONFLICT REPLACE  )";
    /**
     * Keyed on account and loginTime: rows for account A with loginTime 100 and 200 both stay,
     * while a second row with A and 100 replaces the first.
     */
    private final String
            CREATE_TABLE_ONLINE =
            "CREATE TABLE dataeye_online (_id INTEGER PRIMARY KEY AUTOINCREMENT, accoundID VARCHAR not null default '', level INTEGER not null default 0, onlineTime INTEGER not null default 0, loginTime INTEGER not null default 0, isFirstLogin INTEGER not null default 0, createTime INTEGER not null default 0, UNIQUE (accoundID,loginTime) ON CONFLICT REPLACE )";
    /**
     * DOUBLE gives the two amount columns REAL affinity; a repeated pair of accoundID and orderID
     * overwrites the earlier payment row.
     */
    private final String
            CREATE_TABLE_PAYMENT =
            "CREATE TABLE dataeye_payment  (_id INTEGER PRIMARY KEY AUTOINCREMENT, accoundID VARCHAR not null default '',  orderID VARCHAR not null default '',  level INTEGER not null default 0,  iapID VARCHAR not null default '',  payTime INTEGER not null default 0,  payType VARCHAR not null default '',  currencyAmount DOUBLE not null default 0 , virtualCurrencyAmount DOUBLE not null default 0 ,  currencyType VARCHAR not null default '',  isFirstPayment INTEGER not null default 0,  createTime INTEGER not null default 0 , UNIQUE (accoundID,orderID) ON CONFLICT REPLACE  )";
    private final String
            CREATE_TABLE_OSS =
            "CREATE TABLE dataeye_oss  (_id INTEGER PRIMARY KEY AUTOINCREMENT, accoundID VARCHAR not null default '',  monitorName VARCHAR  not null default '',  callerDesc1 VARCHAR not null default '', costTime LONG not null default 0,  succTimes INTEGER not null default 0, failTimes INTEGER not null default 0 ,  createTime INTEGER not null default 0, UNIQUE (accoundID,monitorName,callerDesc1) ON CONFLICT REPLACE )";
    /**
     * Uniqueness spans accoundID, eventID and type, so the same event under two different types
     * keeps two rows.
     */
    private final String
            CREATE_TABLE_EVENT =
            "CREATE TABLE dataeye_event  (_id INTEGER PRIMARY KEY AUTOINCREMENT, accoundID VARCHAR not null default '',  eventID VARCHAR not null default '',  duration LONG  not null default 0 ,  keyValue VARCHAR not null default '',  startTime INTEGER not null default 0 ,  endTime INTEGER not null default 0 ,   type VARCHAR not null default '', createTime INTEGER not null default 0,  onlineDuration LONG not null default 0,  UNIQUE (accoundID,eventID, type) ON CONFLICT REPLACE )";
    /**
     * The only table without a UNIQUE clause, so every insert adds a new row.
     */
    private final String
            CREATE_TABLE_ERRORREPORT =
            "CREATE TABLE dataeye_error_report (_id INTEGER PRIMARY KEY AUTOINCREMENT, errorTime INTEGER not null default 0,  title varchar not null default '', content varchar not null default '' )";


    /**
     * A null cursor factory selects the default cursors; the file itself is opened lazily on first
     * database access, not in this constructor.
     */
    public DCDatabaseHelper(Context context) {
        super(context, DATABASENAME, null, DATEBASEVERSION);
    }

    /**
     * Runs when the file has no schema yet; the drop inside each helper finds nothing to remove at
     * this point.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        createDeviceTable(db);
        createUserTable(db);
        createOnlineTable(db);
        createPaymentTable(db);
        createOssTable(db);
        createEventTable(db);
        createErrorReportTable(db);
    }

    /**
     * The checks test "older than" rather than equality, so a file several versions behind runs
     * every later step in order: from version 3, the error-report table is made first, then the
     * user and event columns are added.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < 4) {
            // Goes through the drop-then-create helper, so any error-report table already present
            // would lose its rows.
            createErrorReportTable(db);
        }
        // Databases already at version 5 skip these column additions.
        if (oldVersion < 5) {
            modifyUserTable(db);
            modifyEventTable(db);
        }
    }

    /**
     * SQLite accepts adding a NOT NULL column only when a non-null default is given, which these
     * defaults supply, and existing rows take those defaults; each statement adds one column
     * because ALTER TABLE handles one at a time.
     */
    private void modifyUserTable(SQLiteDatabase db) {
        db.execSQL(" ALTER TABLE " + TBUserName + " ADD COLUMN  tag VARCHAR not null default ''");
        db.execSQL(" ALTER TABLE " + TBUserName + " ADD COLUMN  totalOnline LONG not null default 0  ");
        db.execSQL(" ALTER TABLE " + TBUserName + " ADD COLUMN  lastOnline LONG not null default 0 ");
    }

    private void modifyEventTable(SQLiteDatabase db) {
        // A database created fresh at version 5 never runs this step, so its event table has only
        // the columns listed in the create statement for that table; onlineDuration is one of them.
        db.execSQL(" ALTER TABLE " + TBEventName + " ADD COLUMN  tag VARCHAR not null default ''");
        db.execSQL(" ALTER TABLE " + TBEventName + " ADD COLUMN  onlineDuration LONG not null default 0 ");
    }

    /**
     * Every create helper follows this drop-then-create order, and every one discards existing
     * rows of its table.
     */
    private void createDeviceTable(SQLiteDatabase db) {
        db.execSQL(DROP_TABLE_DEVICE);
        db.execSQL(CREATE_TABLE_DEVICE);
    }

    private void createUserTable(SQLiteDatabase db) {
        db.execSQL(DROP_TABLE_USER);
        db.execSQL(CREATE_TABLE_USER);
    }

    private void createOnlineTable(SQLiteDatabase db) {
        db.execSQL(DROP_TABLE_ONLINE);
        db.execSQL(CREATE_TABLE_ONLINE);
    }

    private void createPaymentTable(SQLiteDatabase db) {
        db.execSQL(DROP_TABLE_PAYMENT);
        db.execSQL(CREATE_TABLE_PAYMENT);
    }

    private void createOssTable(SQLiteDatabase db) {
        db.execSQL(DROP_TABLE_OSS);
        db.execSQL(CREATE_TABLE_OSS);
    }

    private void createEventTable(SQLiteDatabase db) {
        db.execSQL(DROP_TABLE_EVENT);
        db.execSQL(CREATE_TABLE_EVENT);
    }

    private void createErrorReportTable(SQLiteDatabase db) {
        db.execSQL(DROP_TABLE_ERRORREPORT);
        db.execSQL(CREATE_TABLE_ERRORREPORT);
    }
}
