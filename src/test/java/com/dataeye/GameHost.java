package com.dataeye;

import android.Manifest;
import android.app.Activity;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;

import com.dataeye.data.DCSync;
import com.dataeye.data.Event;
import com.dataeye.stubs.ServerStandIn;
import com.dataeye.utils.AccountFactory;
import com.dataeye.utils.CacheFactory;
import com.dataeye.utils.DBAsyncUtil;
import com.dataeye.utils.DCDatabaseManager;
import com.dataeye.utils.DCLogger;
import com.dataeye.utils.DeviceInfo;
import com.dataeye.utils.NotifyLoop;
import com.dataeye.utils.UploadConfig;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * A game process for each test, as a rule: the SDK's static state as at a process start (Robolectric
 * keeps one class loader for all tests), the server stand-in up, and an Activity to init the SDK from.
 */
public class GameHost extends ExternalResource {
	public ServerStandIn server;
	public Activity activity;

	@Override
	protected void before() throws Exception {
		server = ServerStandIn.start();
		startProcess();
	}

	private void startProcess() throws Exception {
		// Pauses the timer loop, then finishes the database thread's queue, so no work left by the
		// previous test runs against the state reset below.
		NotifyLoop.pause();
		drain();
		CacheFactory.initSucess = false;
		CacheFactory.interruptTime = 0;
		DeviceInfo.appId = "";
		DeviceInfo.isDeviceInit = false;
		AccountFactory.logout();
		UploadConfig.exceptionTimes = 0;
		DCLogger.dubug = true;
		// Cleared as at a process start, so the database manager is built again with this test's
		// Activity.
		setStatic(DCDatabaseManager.class, "instance", null);
		// Drops the parameters held in memory, so restart() sees only what was kept on the device.
		setStatic(DCConfigParams.class, "paramsMap", null);
		DCConfigParams.setConfigParamsUpdateListener(null);
		// Granted here so init succeeds; the resume test narrows the requested permissions to make
		// it fail.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		activity = Robolectric.buildActivity(Activity.class).create().get();
	}

	static void setStatic(Class<?> clazz, String name, Object value) throws Exception {
		java.lang.reflect.Field field = clazz.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	/** As a game's Activity: initConfig in onCreate, onResume; then waits for the SDK's requests. */
	public GameHost init() throws Exception {
		DCAgent.initConfig(activity, "app-1", "channel-1");
		DCAgent.onResume(activity);
		drain();
		return this;
	}

	public GameHost login(String accountId) throws Exception {
		DCAccount.login(accountId);
		drain();
		return this;
	}

	/** Waits until the SDK's database thread, which also makes its HTTP calls, has run all it was given. */
	public static void drain() throws InterruptedException {
		Handler handler = DBAsyncUtil.getHandler();
		// One marker is not enough, because tasks can post further tasks. The loop repeats until
		// the queue is idle once a marker has run.
		do {
			CountDownLatch latch = new CountDownLatch(1);
			handler.post(latch::countDown);
			// The 30 s bound turns a hung database thread into a test failure instead of a hang.
			if (!latch.await(30, TimeUnit.SECONDS)) {
				throw new AssertionError("the SDK's database thread is stuck");
			}
		} while (!handler.getLooper().getQueue().isIdle());
	}

	/** An upload as the timer makes it; the sync the stand-in received, or null. */
	public DCSync upload() throws InterruptedException {
		int before = server.syncs.size();
		CacheFactory.upload();
		drain();
		return server.syncs.size() > before ? server.syncs.get(server.syncs.size() - 1) : null;
	}

	/** Rows of an SDK table that match the where clause, once the database thread has run. */
	public static long count(String table, String where, String... args) throws InterruptedException {
		// Drains first, so rows still waiting to be written are counted.
		drain();
		SQLiteDatabase db = DCDatabaseManager.getDBHelper().getReadableDatabase();
		try {
			return DatabaseUtils.queryNumEntries(db, table, where, args);
		} finally {
			db.close();
		}
	}

	public static Event event(DCSync sync, String eventId) {
		for (Event event : sync.eventList) {
			if (event.eventId.equals(eventId)) {
				return event;
			}
		}
		// Null when absent, which the tests use to assert that an event was not sent.
		return null;
	}

	@Override
	protected void after() {
		server.stop();
	}

	/** The game's process ends and starts again, with what it kept on the device. */
	public GameHost restart() throws Exception {
		startProcess();
		return init();
	}
}
