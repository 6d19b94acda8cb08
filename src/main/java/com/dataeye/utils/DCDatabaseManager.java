/*
 * Stores analytics records (online sessions, events, payments, monitor counters and error reports)
 * in SQLite tables, reads them back in small batches, and deletes rows by _id once the caller has
 * handled them. One shared instance is made by initInstance, which also sets the static helper.
 * Most write methods hand parameterized SQL to DBAsyncUtil, and some read a row first and then
 * update it in a callback; query and delete methods work on a database passed in by the caller.
 * Timed events take two steps: a begin call inserts the row and an end call fills endTime, labels
 * and online time. Labels are kept as JSON text through getStringFromMap and getMapFromKeyvalue.
 */
package com.dataeye.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.dataeye.EventType;
import com.dataeye.data.Destroy;
import com.dataeye.data.ErrorReport;
import com.dataeye.data.Event;
import com.dataeye.data.OSS;
import com.dataeye.data.Online;
import com.dataeye.data.Payment;
import com.dataeye.data.Reward;
import com.dataeye.data.Spending;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 存取数据库
 */
public class DCDatabaseManager {

	/**
	 * Stays null until initInstance runs, so getInstance returns null before that call.
	 */
	private static DCDatabaseManager instance = null;
	private SQLiteDatabase db = null;
	/**
	 * Assigned by the constructor; insertErrorReport reaches the database through it, so it also
	 * depends on initInstance having run.
	 */
	private static DCDatabaseHelper dbHelper;
	private final int ONEWEEKTIME = 7 * 3600 * 24;//一周的时间
	//单次查询的行数
	private final int ROWSONETIME=10;

	public static DCDatabaseManager getInstance() {
		return instance;
	}

	/**
	 * @param context
	 * @return void
	 * @Description:初始数据数据库管理类
	 */
	public static void initInstance(Context context) {
		// Later calls ignore their context and keep the first instance.
		if (instance != null) {
			return;
		}
		instance = new DCDatabaseManager(context);
	}

	public static DCDatabaseHelper getDBHelper() {
		return dbHelper;
	}

	private DCDatabaseManager(Context context) {
		// Opens a writable database once and closes it in finally, so after construction db is
		// either closed or null; later work opens databases through the helper or receives one as
		// a parameter.
		dbHelper = new DCDatabaseHelper(context);
		try {
			db = dbHelper.getWritableDatabase();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	//增加在线记录
	public void insertOnlineAsync(String accountID, Online online) {
		final String sql = "insert  or replace into dataeye_online(accoundID,level,onlineTime,loginTime,isFirstLogin,createTime)  values(?,?,?,?,?,?)";
		// isFirst is stored as 1 or 0, and queryOnlineList turns it back with == 1; createTime is
		// the current time, which sets the newest-first order of queryOnlineList.
		DBAsyncUtil.execSQL(sql, new Object[] { accountID, online.getLevel(), online.getOnlineTime(), online.getLoginTime(), online.getIsFirst() ? 1 : 0, DCHelper.getCurrentTime() });
	}

	//增加在线记录
	public void insertOnline(final String accountID, final Online online, SQLiteDatabase db) {
		final String sql = "insert  or replace into dataeye_online(accoundID,level,onlineTime,loginTime,isFirstLogin,createTime)  values(?,?,?,?,?,?)";
		// Same insert as insertOnlineAsync, but it runs directly on the caller's database, so it
		// belongs to any transaction the caller holds on db.
		db.execSQL(sql, new Object[] { accountID, online.getLevel(), online.getOnlineTime(), online.getLoginTime(), online.getIsFirst() ? 1 : 0, DCHelper.getCurrentTime() });
	}

	/**
	 * 增加事件记录
	 *
	 * @param accountId   账号ID
	 * @param eventId     事件ID
	 * @param startTime   事件开始时间，大于0时记录当前累计在线时长
	 * @param flag        事件类型
	 * @param labelMap
	 * @param duratrion
	 * @return void
	 */
	public void insertEventBeginAsync(final String accountId, final String eventId,
	                                  final int startTime, final String flag, final Map<String, String> labelMap, final long duratrion) {
		final String sql = "insert or replace into dataeye_event(accoundID,eventID,keyValue,startTime,type,createTime,duration,onlineDuration)  values(?,?,?,?,?,?,?,?) ";
		final String keyvalue = getStringFromMap(labelMap);
		//有开始时间的事件先记下当前累计在线时长，结束时再求差
		long onlineDuration = 0;
		if (startTime > 0) {
			onlineDuration = AccountFactory.getCurrentAccountInfo().getTotalOnline();
		}
		// startTime is bound to both startTime and createTime, so an untimed event (startTime 0)
		// gets createTime 0. queryEventList returns such rows at once, but returns timed rows only
		// after an end call sets endTime above 0.
		DBAsyncUtil.execSQL(sql, new Object[]{accountId, eventId, keyvalue, startTime, flag, startTime, duratrion, onlineDuration});
	}

	public void insertEventCountAsync(final String accountId, final String eventId, final int count) {
		// The duration written is the stored duration of the row with the same account, eventID and
		// type, plus count. It is 0 plus count when no such row exists. Stored 3 and count 2 gives 5,
		// so this column accumulates a counter.
		final String sql = "insert or replace into dataeye_event(accoundID,eventID,type,duration)  values(?,?,?, COALESCE((SELECT duration FROM dataeye_event WHERE accoundID = ? and eventID = ? and type=?), 0)+?) ";
		DBAsyncUtil.execSQL(sql, new Object[]{accountId, eventId, EventType.EventCount.val(), accountId, eventId, EventType.EventCount.val(), count});
	}

	/**
	 * 修改事件
	 *
	 * @param accoundID
	 * @param eventID
	 * @param type
	 * @return void
	 */
	public void insertEventEndAsync(final String accoundID, final String eventID, String type) {
		// A null type becomes "", so the where clause compares against an empty string and never
		// binds a null argument.
		type = TextUtils.isEmpty(type) ? "" : type;
		// The update swaps the stored snapshot for the current total minus that snapshot: stored
		// 120 and a total of 300 now give 180. This overload subtracts even when the snapshot is
		// 0, and it updates every matching row.
		final String sql = "update dataeye_event set  endTime=?,onlineDuration=?-onlineDuration where accoundID = ? and eventID=? and type=? ";

		final int endTime = DCHelper.getCurrentTime();

		DBAsyncUtil.execSQL(sql, new Object[]{endTime, AccountFactory.getCurrentAccountInfo().getTotalOnline(), accoundID, eventID, type});
	}

	/**
	 * 增加事件结束的数据项
	 *
	 * @param accoundID
	 * @param eventID
	 * @param labelMap
	 * @param type
	 */
	public void insertEventEndAsync(final String accoundID, final String eventID, final Map<String, String> labelMap, String type) {
		// The callback uses only the first matching row and does nothing when no row matches.
		DBAsyncUtil.query("dataeye_event", null, "accoundID=? and eventID=? and type=? ", new String[]{
				accoundID, eventID, type}, null, null, null, null, new DBAsyncUtil.DBAsync<Cursor>() {
			@Override
			public void callback(Cursor cursor, SQLiteDatabase db) {
				if (cursor.getCount() != 0) {
					cursor.moveToFirst();
					String oldKeyValue = cursor.getString(cursor
							.getColumnIndex("keyValue"));
					// This is null when keyValue is null, empty or not a JSON object, and then the
					// new labels are used alone.
					Map<String, String> oldLabelMap = getMapFromKeyvalue(oldKeyValue);
					if (oldLabelMap != null) {
						// putAll lets the new labels win on shared keys: {"a":"1","b":"2"} merged
						// with {"b":"3"} gives {"a":"1","b":"3"}.
						oldLabelMap.putAll(labelMap);
					} else {
						oldLabelMap = labelMap;
					}
					String newLabel = getStringFromMap(oldLabelMap);
					long onlineDuration = cursor.getLong(cursor.getColumnIndex("onlineDuration"));
					// A zero snapshot means the event began without a start time, so it stays 0.
					// Otherwise a snapshot of 120 and a total of 300 now store 180.
					if (onlineDuration > 0) {
						onlineDuration = AccountFactory.getCurrentAccountInfo().getTotalOnline() - onlineDuration;
					}
					final String sql = "update dataeye_event set  endTime=?,keyValue=?,onlineDuration=?  where accoundID = ? and eventID=? and type=? ";
					final int endTime = DCHelper.getCurrentTime();
					// Runs on the db handed to the callback, the same database that served the
					// query.
					db.execSQL(sql, new Object[]{endTime, newLabel, onlineDuration, accoundID, eventID, type});
				}
			}
		});
	}

	/**
	 * 增加事件结束关卡的数据项
	 *
	 * @param accoundID
	 * @param eventID
	 * @param endLevel
	 */
	public void insertEndLevelAsync(final String accoundID, final String eventID, final int endLevel) {
		//只取最大的一条开始关卡
		DBAsyncUtil.query("dataeye_event", null, "accoundID=? and eventID=? ", new String[]{
				accoundID, eventID}, null, null, "  CAST(type AS INTEGER) desc ", "1", new DBAsyncUtil.DBAsync<Cursor>() {
			@Override
			public void callback(Cursor cursor, SQLiteDatabase db) {
				if (cursor.getCount() != 0) {
					cursor.moveToFirst();
					String startLevel = cursor.getString(cursor
							.getColumnIndex("type"));
					// A type that is not numeric makes Integer.valueOf throw NumberFormatException
					// inside the callback.
					int startLevelInt = Integer.valueOf(startLevel);
					//开始关卡不能小于0，结束关卡必须大于开始关卡
					if (startLevelInt < 0 || startLevelInt >= endLevel) {
						return;
					}
					Map<String, String> labelMap = new HashMap<String, String>();
					labelMap.put("startLevel", startLevel);
					labelMap.put("endLevel",endLevel+"");
					String labelKeyvalue = getStringFromMap(labelMap);

					final String sql = "update dataeye_event set  endTime=?,keyValue=? where accoundID = ? and eventID=? and type=? ";
					final int endTime = DCHelper.getCurrentTime();
					// The row is matched by the type text as read, so start 3 and end 5 store
					// endTime and {"startLevel":"3","endLevel":"5"} on that row.
					db.execSQL(sql, new Object[]{endTime, labelKeyvalue, accoundID, eventID, startLevel});
				}
			}
		});
	}

	public void insertTaskAsync(final String accoundID, final String missionID) {
	}

	public void insertTaskCompleted(final String accoundID, final String missionID, final boolean isSucc, final String cause, final int level) {
	}

	public void insertPurchaseAsync(final String accountID, final Spending spending) {
	}

	public void insertDestroyAsync(final String accountID, final Destroy destroy) {
	}

	public void insertRewardAsync(final String accountID, final Reward reward) {
	}

	public void insertMonitorAsync(final String accountID, final OSS oss) {
		// costTime, succTimes and failTimes each add the incoming value to the stored value for
		// the same account, monitorName and callerDesc1, or to 0 when there is none: stored 4
		// successes and 1 failure plus incoming 1 and 0 give 5 and 1. createTime is reset on every
		// call.
		final String sql = "insert or replace into dataeye_oss(accoundID,monitorName,callerDesc1,costTime,succTimes,failTimes,createTime)  "
				+ "values(?,?,?, COALESCE((SELECT costTime FROM dataeye_oss WHERE accoundID = ? and monitorName=? and callerDesc1=?), 0)+?, COALESCE((SELECT succTimes FROM dataeye_oss WHERE accoundID = ? and monitorName=? and callerDesc1=?), 0)+?, COALESCE((SELECT failTimes FROM dataeye_oss WHERE accoundID = ? and monitorName=? and callerDesc1=?), 0)+?, ? )";
		// Arguments follow the placeholders in order: the three key values, then for each subquery
		// the key triple followed by its increment, then createTime, 16 values in all.
		DBAsyncUtil.execSQL(sql, new Object[]{accountID, oss.getMonitorName(), oss.getCallerDesc1(), accountID, oss.getMonitorName(), oss.getCallerDesc1(), oss.getCostTime(), accountID, oss.getMonitorName(), oss.getCallerDesc1(), oss.getSuccTimes(), accountID, oss.getMonitorName(), oss.getCallerDesc1(), oss.getFailTimes(), DCHelper.getCurrentTime()});
	}

	public void insertPaymentAsync(final String accoundID, final String orderId, final int level, final String payType, final String iapId, final double currencyAmount, final String currencyType, final double virtualCurrencyAmount) {
		final String sql = "insert or replace into dataeye_payment(accoundID,orderID,level,iapID,payType,currencyAmount, virtualCurrencyAmount,currencyType,createTime)  values(?,?,?,?,?,?,?,?,?) ";
		// payTime and isFirstPayment are not written here; insertPaymentSucessAsync sets them
		// later for the same account and orderID, and queryPaymentList skips rows whose payTime
		// equals 0.
		DBAsyncUtil.execSQL(sql, new Object[]{accoundID, orderId, level, iapId, payType, currencyAmount, virtualCurrencyAmount, currencyType, DCHelper.getCurrentTime()});
	}

	public void insertPaymentSucessAsync(final String accoundID, final String orderId, final int isFirstPay) {
		final String sql = "update dataeye_payment set payTime=? , isFirstPayment=? where accoundID=? and orderID=?";
		// Touches only rows with this account and orderID, so it changes nothing when no matching
		// insert came first.
		DBAsyncUtil.execSQL(sql, new Object[]{DCHelper.getCurrentTime(), isFirstPay, accoundID, orderId});
	}

	public void insertPaymentOnlySuccessAsync(final String accoundID, final int level, final String payType, final String iapId, final double currencyAmount, final String currencyType, final double virtualCurrencyAmount, final int isFirstPay) {
		final String sql = "insert or replace into dataeye_payment(accoundID,orderID,level,iapID,payType,currencyAmount, virtualCurrencyAmount,currencyType,createTime,payTime,isFirstPayment)  values(?,?,?,?,?,?,?,?,?,?,?) ";
		final int currentTime = DCHelper.getCurrentTime();
		// The order ID is the current time as decimal text: time 1700 gives "1700". createTime and
		// payTime share that value, so the row is stored as already paid.
		String orderId = currentTime + "";
		DBAsyncUtil.execSQL(sql, new Object[]{accoundID, orderId, level, iapId, payType, currencyAmount, virtualCurrencyAmount, currencyType, currentTime, currentTime, isFirstPay});
	}

	public void insertErrorReport(ErrorReport errorReport) {
		// Runs directly through the static helper rather than through DBAsyncUtil, so it needs
		// initInstance to have run first.
		SQLiteDatabase db = DCDatabaseManager.getDBHelper().getWritableDatabase();
		final String sql = "insert   into dataeye_error_report(errorTime,title,content) values(?,?,?) ";
		byte[] content = errorReport.getContent();
		// The bytes are turned into a string by GzipUtils.encodeBase64; queryErrorList reverses
		// this with decodeBase64.
		db.execSQL(sql, new Object[]{errorReport.getErrorTime(), errorReport.getTitle(), GzipUtils.encodeBase64(content)});
	}

	//-----------------------------------------数据库操作-----------------------
	public ArrayList<Online> queryOnlineList(String accountID, SQLiteDatabase db) {

		// Returns the newest ROWSONETIME (10) rows for the account, ordered by createTime.
		Cursor cursor = db.query("dataeye_online", null, "accoundID=? ",
				new String[]{accountID}, null, null, " createTime desc ", String.valueOf(ROWSONETIME));

		ArrayList<Online> onlineList = new ArrayList<Online>();
		try {
			if (cursor.getCount() != 0) {
				cursor.moveToFirst();
				while (true) {
					Online online = new Online();
					online.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
					online.setLevel(cursor.getInt(cursor.getColumnIndex("level")));
					online.setOnlineTime(cursor.getInt(cursor.getColumnIndex("onlineTime")));
					online.setLoginTime(cursor.getInt(cursor.getColumnIndex("loginTime")));
					online.setIsFirst(cursor.getInt(cursor.getColumnIndex("isFirstLogin")) == 1);
					onlineList.add(online);
					if (!cursor.moveToNext()) {
						break;
					}
				}
			}
		} catch (Throwable e) {
			// Any error while reading returns the rows gathered so far, and finally still closes
			// the cursor.
			return onlineList;
		} finally {
			cursor.close();
		}
		return onlineList;
	}

	public ArrayList<Payment> queryPaymentList(String accountID, SQLiteDatabase db) {

		// There is no row limit: every row for the account whose payTime is not 0 is returned,
		// newest first.
		Cursor cursor = db.query("dataeye_payment", null, "accoundID=? and payTime!=0 ",
				new String[]{accountID}, null, null, " createTime desc ", null);

		ArrayList<Payment> paymentList = new ArrayList<Payment>();
		try {
			if (cursor.getCount() != 0) {
				cursor.moveToFirst();
				while (true) {
					Payment payment = new Payment();
					payment.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
					payment.setLevel(cursor.getInt(cursor.getColumnIndex("level")));
					payment.setIapid(cursor.getString(cursor.getColumnIndex("iapID")));
					payment.setPayTime(cursor.getInt(cursor.getColumnIndex("payTime")));
					payment.setPayType(cursor.getString(cursor.getColumnIndex("payType")));
					payment.setCurrencyAmount(cursor.getDouble(cursor.getColumnIndex("currencyAmount")));
					payment.setCurrencyType(cursor.getString(cursor.getColumnIndex("currencyType")));
					payment.setVirtualCurrencyAmount(cursor.getDouble(cursor.getColumnIndex("virtualCurrencyAmount")));
					payment.setIsFirst(cursor.getInt(cursor.getColumnIndex("isFirstPayment")) == 1);
					paymentList.add(payment);
					if (!cursor.moveToNext()) {
						break;
					}
				}
			}
		} catch (Throwable e) {
			return paymentList;
		} finally {
			cursor.close();
		}
		return paymentList;
	}


	public ArrayList<Event> queryEventList(String accountID, SQLiteDatabase db) {
		//只取不计时的事件(startTime为0)和已结束的计时事件
		Cursor cursor = db.query("dataeye_event", null, "accoundID=? and (startTime=0 or  endTime >0 ) ",
				new String[]{accountID}, null, null, " createTime desc ", String.valueOf(30));

		// At most the 30 newest rows by createTime are read.
		ArrayList<Event> eventList = new ArrayList<Event>();
		try {
			if (cursor.getCount() != 0) {
				cursor.moveToFirst();
				while (true) {
					Event event = new Event();
					event.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
					event.setEventId(cursor.getString(cursor.getColumnIndex("eventID")));
					String flag = cursor.getString(cursor.getColumnIndex("type"));
					// Level-type rows keep a count in duration, which is reported as a label keyed
					// by the Level value: a count of 4 gives a label value of "4". keyValue and
					// times are ignored for these rows.
					if (EventType.Level.val().equals(flag)) {
						Map<String, String> labelMap = new HashMap<String, String>();
						long count = cursor.getLong(cursor.getColumnIndex("duration"));
						labelMap.put(EventType.Level.val(), count + "");
						event.setLabelMap(labelMap);
					} else {
						long duration = cursor.getLong(cursor.getColumnIndex("duration"));
						String keyvalue = cursor.getString(cursor
								.getColumnIndex("keyValue"));
						if (!TextUtils.isEmpty(keyvalue)) {
							//keyvalue有值
							event.setLabelMap(getMapFromKeyvalue(keyvalue));
						}
						// With duration 0, startTime 100 and endTime 160 give 60. If both duration
						// and endTime are 0, no duration is set.
						if (duration > 0) {
							event.setDuration(duration);
						} else {
							//没有记录时长时，用结束时间减开始时间
							int endTime = cursor.getInt(cursor.getColumnIndex("endTime"));
							if (endTime > 0) {
								int startTime = cursor.getInt(cursor.getColumnIndex("startTime"));
								event.setDuration(endTime - startTime);
							}
						}
						long onlineDuration = cursor.getLong(cursor.getColumnIndex("onlineDuration"));
						// Only a positive online duration is copied; 0 leaves the Event's own
						// default.
						if (onlineDuration > 0) {
							event.setOnlineDuration(onlineDuration);
						}
					}
					eventList.add(event);
					if (!cursor.moveToNext()) {
						break;
					}
				}
			}
		} catch (Throwable e) {
			return eventList;
		} finally {
			cursor.close();
		}
		return eventList;
	}

	public int queryAccountNum(SQLiteDatabase db) {
		// count(*) always returns exactly one row, so moveToFirst and getInt(0) need no row check.
		Cursor cursor = db.rawQuery("select count(*) from  dataeye_user", null);
		cursor.moveToFirst();
		int count = cursor.getInt(0);
		cursor.close();
		return count;
	}

	public ArrayList<OSS> queryOSSList(String accountID, SQLiteDatabase db) {
		Cursor cursor = db.query("dataeye_oss", null, "accoundID=?", new String[]{accountID}, null, null, "createTime desc", String.valueOf(ROWSONETIME));

		ArrayList<OSS> ossList = new ArrayList<OSS>();
		try {
			if (cursor.getCount() != 0) {
				cursor.moveToFirst();
				while (true) {
					OSS oss = new OSS();
					oss.setMonitorName(cursor.getString(cursor.getColumnIndex("monitorName")));
					oss.setCallerDesc1(cursor.getString(cursor.getColumnIndex("callerDesc1")));
					oss.setCostTime(cursor.getLong(cursor.getColumnIndex("costTime")));
					oss.setSuccTimes(cursor.getInt(cursor.getColumnIndex("succTimes")));
					oss.setFailTimes(cursor.getInt(cursor.getColumnIndex("failTimes")));
					oss.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
					ossList.add(oss);
					if (!cursor.moveToNext()) {
						break;
					}
				}
			}
		} catch (Throwable e) {
			return ossList;
		} finally {
			cursor.close();
		}
		return ossList;
	}

	public ArrayList<ErrorReport> queryErrorList(SQLiteDatabase db) {
		// Only the single newest report by _id is returned, so each call yields at most one.
		Cursor cursor = db.query("dataeye_error_report", null, null,
				null, null, null, "_id desc", "1");

		ArrayList<ErrorReport> errorReportList = new ArrayList<ErrorReport>();
		try {
			if (cursor.getCount() != 0) {
				cursor.moveToFirst();
				while (true) {
					ErrorReport errorReport = new ErrorReport();
					errorReport.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
					errorReport.setErrorTime(cursor.getInt(cursor.getColumnIndex("errorTime")));
					errorReport.setTitle(cursor.getString(cursor.getColumnIndex("title")));
					errorReport.setContent(GzipUtils.decodeBase64(cursor.getString(cursor.getColumnIndex("content"))));

					errorReportList.add(errorReport);
					if (!cursor.moveToNext()) {
						break;
					}
				}
			}
		} catch (Throwable e) {
			return errorReportList;
		} finally {
			cursor.close();
		}
		return errorReportList;
	}

	//----------------------------------------修改数据库操作-----------------------

	public void deleteOnlineByID(SQLiteDatabase db, List<Online> list) {
		// A null or empty list returns without running any SQL.
		if (list == null || list.isEmpty()) {
			return;
		}
		List<Integer> idList = new ArrayList<Integer>();
		for (Online item : list) {
			idList.add(item.get_id());
		}
		// The IDs are joined with commas: items with _id 4, 7 and 9 give "DELETE FROM
		// dataeye_online WHERE _id IN (4,7,9)".
		String ids = TextUtils.join(",", idList.toArray());
		db.execSQL(String.format(
				"DELETE FROM dataeye_online WHERE _id IN (%s)",
				ids));
	}

	/**
	 * Same ID-list delete as deleteOnlineByID, applied to dataeye_payment.
	 */
	public void deletePaymentByID(SQLiteDatabase db, List<Payment> list) {
		if (list == null || list.isEmpty()) {
			return;
		}
		List<Integer> idList = new ArrayList<Integer>();
		for (Payment item : list) {
			idList.add(item.get_id());
		}
		String ids = TextUtils.join(",", idList.toArray());
		db.execSQL(String.format(
				"DELETE FROM dataeye_payment WHERE _id IN (%s)",
				ids));
	}

	/**
	 * Same ID-list delete as deleteOnlineByID, applied to dataeye_event.
	 */
	public void deleteEventByID(SQLiteDatabase db, List<Event> list) {
		if (list == null || list.isEmpty()) {
			return;
		}
		List<Integer> idList = new ArrayList<Integer>();
		for (Event item : list) {
			idList.add(item.get_id());
		}
		String ids = TextUtils.join(",", idList.toArray());
		db.execSQL(String.format(
				"DELETE FROM dataeye_event WHERE _id IN (%s)",
				ids));
	}

	/**
	 * Same ID-list delete as deleteOnlineByID, applied to dataeye_oss.
	 */
	public void deleteOSSByID(SQLiteDatabase db, List<OSS> list) {
		if (list == null || list.isEmpty()) {
			return;
		}
		List<Integer> idList = new ArrayList<Integer>();
		for (OSS item : list) {
			idList.add(item.get_id());
		}
		String ids = TextUtils.join(",", idList.toArray());
		db.execSQL(String.format(
				"DELETE FROM dataeye_oss WHERE _id IN (%s)",
				ids));
	}

	/**
	 * Same ID-list delete as deleteOnlineByID, applied to dataeye_error_report.
	 */
	public void deleteErrorReportByID(SQLiteDatabase db, List<ErrorReport> list) {
		if (list == null || list.isEmpty()) {
			return;
		}
		List<Integer> idList = new ArrayList<Integer>();
		for (ErrorReport item : list) {
			idList.add(item.get_id());
		}
		String ids = TextUtils.join(",", idList.toArray());
		db.execSQL(String.format(
				"DELETE FROM dataeye_error_report WHERE _id IN (%s)",
				ids));
	}

	//------------------------------------------------------------
	private String getStringFromMap(Map<String, String> map) {
		// A null map and a failed conversion both give "", so callers cannot tell them apart.
		if (map == null) {
			return "";
		}
		try {
			JSONObject js = new JSONObject(map);
			return js.toString();
		} catch (Exception e) {
			DCLogger.i("[DCAgent.getEventMap],error:" + e.getMessage());
		}
		return "";
	}

	private Map<String, String> getMapFromKeyvalue(String keyvalue) {
		// Null gives null. Empty or malformed text prints the stack trace and also returns null.
		if (keyvalue == null) {
			return null;
		}
		Map<String, String> map = new HashMap<String, String>();
		try {
			JSONObject js = new JSONObject(keyvalue);
			Iterator<String> iterator = js.keys();
			while (iterator.hasNext()) {
				String key = iterator.next();
				// getString turns values that are not strings into text, so a JSON number 5
				// becomes "5".
				String value = js.getString(key);
				map.put(key, value);
			}
			return map;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
}
