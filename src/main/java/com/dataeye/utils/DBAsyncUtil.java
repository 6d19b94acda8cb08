/*
 * Runs SQLite operations one at a time on a single background HandlerThread that is created and
 * started on first use. Each public entry point first asks limit() to reserve one of 25 slots in a
 * shared counter, then wraps its arguments in a DBOpers Runnable and posts it; a refused call
 * returns silently and its callback never runs. DBOpers.run opens a writable database from the
 * DCDatabaseManager helper, runs the operation, hands the result and the database to the callback,
 * then frees the slot and closes the cursor and the database. Callbacks therefore run on the
 * handler thread and must finish with the database before they return.
 */
package com.dataeye.utils;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.HandlerThread;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 在单独的 HandlerThread 上异步执行数据库操作，队列长度有上限
 */
public class DBAsyncUtil {
	
	private static final String HandlerThread_NAME = "handler";
	
	private static HandlerThread gInstance = null;
	private static Handler handler = null;

	/**
	 * Creates the thread once and starts it if it is not alive. It returns null if creating or
	 * starting throws.
	 */
	public static HandlerThread getHandlerThread() {
		try {
			if (gInstance == null) {
				gInstance = new HandlerThread(HandlerThread_NAME);
			}
			if (gInstance != null && !gInstance.isAlive()) {
				gInstance.start();
			}
			return gInstance;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public static Handler getHandler() {
		if (handler == null) {
			// Binding to this thread's looper makes posted tasks run serially, in the order they
			// were posted.
			handler = new Handler(getHandlerThread().getLooper());
		}
		return handler;
	}

	/**
	 * handler队列当前允许数量
	 */
	private static AtomicInteger handlerQueueLimiter = new AtomicInteger(0);
	/**
	 * handler队列最大允许数量
	 */
	private static int handlerQueueMaxSize = 25;

	/**
	 * Returns true to refuse the task when 25 slots are already taken; otherwise it takes a slot
	 * and returns false. Example: with 25 tasks posted but not yet finished, the 26th call is
	 * refused. Each slot is given back in DBOpers.run's finally block.
	 */
	private static boolean limit() {
		int size = handlerQueueLimiter.intValue();
		if (size >= handlerQueueMaxSize) {
			DCLogger.i("[DCAgent.HadlerQueue],limited");
			return true;
		}
		handlerQueueLimiter.incrementAndGet();
		return false;
	}

	public static void delete(String table, String whereClause, String[] whereArgs, DBAsync<Integer> dbAsync) {
		if (limit()) {
			return;
		}
		getHandler().post(new DeleteHandler(table, whereClause, whereArgs, dbAsync));
	}

	public static void query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy,
			String having, String orderBy, String limit, DBAsync<Cursor> dbAsync) {
		if (limit()) {
			return;
		}
		getHandler().post(
				new QueryHandler(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit, dbAsync));
	}

	public static void insert(String table, String nullColumnHack, ContentValues value, DBAsync<Long> dbAsync) {
		if (limit()) {
			return;
		}
		getHandler().post(new InsertHandler(table, nullColumnHack, value, dbAsync));
	}

	public static void execSQL(String sql) {
		if (limit()) {
			return;
		}
		getHandler().post(new ExecHandler(sql, null));
	}

	public static void execSQL(String sql, Object[] args) {
		if (limit()) {
			return;
		}
		getHandler().post(new ExecHandler(sql, args));
	}
	
	public static void execSQL(String sql, Object[] args, AfterDB afterDB) {
		if (limit()) {
			return;
		}
		getHandler().post(new ExecHandler(sql, args, afterDB));
	}

	public static void dbUpload(DBAsync<Object> dbAsync) {
		if (limit()) {
			return;
		}
		getHandler().post(new DBUploadHandler(dbAsync));
	}

	/**
	 * Uses the same handler as dbUpload: the callback receives a new Object and the open database.
	 */
	public static void excute(DBAsync<Object> dbAsync) {
		if (limit()) {
			return;
		}
		getHandler().post(new DBUploadHandler(dbAsync));
	}

	private static class DeleteHandler extends DBOpers<Integer> {
		private String table;
		private String whereClause;
		private String[] whereArgs;

		public DeleteHandler(String table, String whereClause, String[] whereArgs, DBAsync<Integer> queryAsync) {
			this.table = table;
			this.whereClause = whereClause;
			this.whereArgs = whereArgs;
			this.dbAsync = queryAsync;
		}

		@Override
		public Integer excuteHandler(SQLiteDatabase db) {
			return db.delete(table, whereClause, whereArgs);
		}
	}

	private static class QueryHandler extends DBOpers<Cursor> {
		private String table;
		private String[] columns;
		private String selection;
		private String[] selectionArgs;
		private String groupBy;
		private String having;
		private String orderBy;
		private String limit;

		public QueryHandler(String table, String[] columns, String selection, String[] selectionArgs, String groupBy,
				String having, String orderBy, String limit, DBAsync<Cursor> queryAsync) {
			this.table = table;
			this.columns = columns;
			this.selection = selection;
			this.selectionArgs = selectionArgs;
			this.groupBy = groupBy;
			this.having = having;
			this.orderBy = orderBy;
			this.dbAsync = queryAsync;
			this.limit = limit;
		}

		@Override
		public Cursor excuteHandler(SQLiteDatabase db) {

			// A null limit selects the query overload without a limit argument.
			if (limit == null) {
				// The cursor is kept in a field so that finallyClose closes it after the callback,
				// so the callback must read it before returning.
				cursor = db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
			} else {
				cursor = db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
			}
			return cursor;
		}
	}

	private static class InsertHandler extends DBOpers<Long> {

		private String table;
		private String nullColumnHack;
		private ContentValues values;

		public InsertHandler(String table, String nullColumnHack, ContentValues values, DBAsync<Long> insertAsync) {
			this.table = table;
			this.nullColumnHack = nullColumnHack;
			this.values = values;
			this.dbAsync = insertAsync;
		}

		@Override
		public Long excuteHandler(SQLiteDatabase db) {
			return db.insert(table, nullColumnHack, values);
		}
	}

	private static class ExecHandler extends DBOpers<Object> {
		private String sql;
		private Object[] args;
		private AfterDB afterDB;

		public ExecHandler(String sql, Object[] args) {
			this.sql = sql;
			this.args = args;
		}
		
		public ExecHandler(String sql, Object[] args, AfterDB afterDB) {
			this.sql = sql;
			this.args = args;
			this.afterDB = afterDB;
		}

		@Override
		public Object excuteHandler(SQLiteDatabase db) {
			if (args == null) {
				db.execSQL(sql);
			} else {
				db.execSQL(sql, args);
			}
			// The follow-up runs on the same open database, after the statement and before run()
			// closes it.
			if(afterDB != null){
				afterDB.execute(db);
			}
			return null;
		}
	}

	public interface AfterDB {
		void execute(SQLiteDatabase db);
	}
	
	private static class DBUploadHandler extends DBOpers<Object> {

		public DBUploadHandler(DBAsync<Object> async) {
			this.dbAsync = async;
		}

		@Override
		public Object excuteHandler(SQLiteDatabase db) {
			// The returned Object carries no data; the caller's callback does the actual work with
			// the database.
			return new Object();
		}
	}

	/**
	 * Template for a queued task: subclasses supply only excuteHandler, and run() handles opening,
	 * the callback, giving back the slot and closing.
	 */
	private abstract static class DBOpers<T> implements Runnable {

		protected SQLiteDatabase db;
		protected Cursor cursor;
		/**
		 * When null, the operation still runs and its result is discarded.
		 */
		public DBAsync<T> dbAsync;

		public abstract T excuteHandler(SQLiteDatabase db);

		@Override
		public void run() {
			try {
				DCDatabaseHelper dbHelper = DCDatabaseManager.getDBHelper();
				// Returning here still runs the finally block, so the slot is given back even when
				// no helper exists.
				if (dbHelper == null) {
					return;
				}
				db = dbHelper.getWritableDatabase();
				if (dbAsync != null) {
					// excuteHandler runs before the callback is called.
					dbAsync.callback(excuteHandler(db), db);
				} else {
					excuteHandler(db);
				}
			} catch (Throwable t) {
				// Errors are printed and swallowed, so one failing task does not stop the handler
				// thread.
				t.printStackTrace();
			} finally {
				// Giving back the slot here pairs with the increment in limit(), whatever the
				// outcome.
				handlerQueueLimiter.decrementAndGet();
				finallyClose(db, cursor);
			}
		}

		public void finallyClose(SQLiteDatabase db, Cursor cursor) {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
	}

	/**
	 * Called on the handler thread with the operation's result. The database is closed as soon as
	 * the call returns.
	 */
	public interface DBAsync<T> {
		void callback(T t, SQLiteDatabase db);
	}
}
