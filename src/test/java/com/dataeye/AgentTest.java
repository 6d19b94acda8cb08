/*
 * Drives the SDK's public agent calls through a GameHost rule, then checks what reaches the local
 * test server (host.server) and the SDK's SQLite tables. It covers start-up, the online row,
 * custom, counted and timed events, the debug switch, network change, manifest-based init and
 * relogin. Each test sets the server's answer fields first, then calls host.init() and usually
 * login(), since events before login are refused. It calls drain() or upload() before asserting,
 * because storage and HTTP run on the SDK's database thread.
 */
package com.dataeye;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.dataeye.data.DCSync;
import com.dataeye.data.Event;
import com.dataeye.utils.CacheFactory;
import com.dataeye.utils.DCDatabaseHelper;
import com.dataeye.utils.DCLogger;
import com.dataeye.utils.NotifyLoop;
import com.dataeye.utils.UploadConfig;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemClock;

import static com.dataeye.GameHost.count;
import static com.dataeye.GameHost.event;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 1 to 5: start-up and lifecycle, custom and timed events, the log switch, network change.
 */
@RunWith(RobolectricTestRunner.class)
public class AgentTest {
	/**
	 * A fresh GameHost per test resets the SDK's static state, starts the server and builds the
	 * Activity, then stops the server after the test.
	 */
	@Rule
	public final GameHost host = new GameHost();

	@Test
	public void startUpRequestsConfigAndPauseWritesOnlineRow() throws Exception {
		// The server sends intervals in seconds, and UploadConfig is expected to keep them in
		// milliseconds, so 100 becomes 100000.
		host.server.syncIntval = 100;
		host.init();
		assertEquals("app-1", host.server.configRequests.get(0).appId);
		assertEquals(100000L, UploadConfig.getSyncIntval());
		DCSync act = host.server.syncs.get(0);
		assertEquals("app-1", act.appId);
		assertEquals("channel-1", act.channelId);
		assertTrue(act.userInfo.actTime > 0);

		host.login("player-1");
		// The cache must hold a sync after login and before onPause, and the row counted
		// afterwards is keyed by the account column accoundID.
		assertFalse(CacheFactory.isEmptyDcSync());
		DCAgent.onPause(host.activity);
		assertEquals(1, count("dataeye_online", "accoundID=?", "player-1"));
	}

	@Test
	public void startUpOnWifiOnlyDeviceWithWifiDown() throws Exception {
		// With the mobile network info set to null, init must still succeed, and the first sync is
		// expected to report netType 3 for this state.
		shadowOf(host.activity.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		host.init();
		assertTrue(CacheFactory.initSucess);
		assertEquals(3, host.server.syncs.get(0).netType);
	}

	@Test
	public void databaseFromVersion4IsUpgradedForTimedEvents() throws Exception {
		// Builds the current schema, drops the columns named below and sets the version back to 4,
		// so the SDK's own open goes through the helper's upgrade from 4; the timed event reaching
		// the upload shows the upgrade restored them.
		SQLiteDatabase db = new DCDatabaseHelper(host.activity).getWritableDatabase();
		db.execSQL("ALTER TABLE dataeye_event DROP COLUMN onlineDuration");
		for (String column : new String[] {"tag", "totalOnline", "lastOnline"}) {
			db.execSQL("ALTER TABLE dataeye_user DROP COLUMN " + column);
		}
		db.setVersion(4);
		// Closed before init so that the SDK's helper reopens the file and sees version 4.
		db.close();
		host.init().login("player-1");
		DCAgent.onEventBegin("boss");
		DCAgent.onEventEnd("boss");
		assertNotNull(event(host.upload(), "boss"));
	}

	@Test
	public void timerUploadsOnItsInterval() throws Exception {
		host.server.syncIntvalFirst3Mins = 1;
		host.init().login("player-1");
		DCAgent.onEventCount("kills", 1);
		Thread.sleep(1100);
		int before = host.server.syncs.size();
		// Advances Robolectric's clock by the sync interval in seconds plus 180; with the default
		// syncIntval of 180, getSyncIntval gives 180000 ms, so the advance is 180 + 180 = 360 s.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(UploadConfig.getSyncIntval() / 1000 + 180));
		CountDownLatch ticked = new CountDownLatch(1);
		// Waiting for a runnable posted to NotifyLoop's thread lets any tick queued there by the
		// clock advance run first; drain then waits for the upload it queued.
		new Handler(NotifyLoop.getHandlerThread().getLooper()).post(ticked::countDown);
		ticked.await(10, TimeUnit.SECONDS);
		GameHost.drain();
		// Exactly one new sync is expected from the advance, and it must carry the counted event.
		assertEquals(before + 1, host.server.syncs.size());
		assertNotNull(event(host.server.syncs.get(before), "kills"));
	}

	@Test
	public void customEventsReachTheSync() throws Exception {
		host.init().login("player-1");
		// The id is longer than 36 characters, and the stored id is expected cut to its first 36.
		String longId = "a-custom-event-id-longer-than-thirty-six";
		DCAgent.onEvent(longId);
		DCAgent.onEvent("menu", "settings");
		Map<String, String> args = new HashMap<String, String>();
		args.put("map", "forest");
		DCAgent.onEvent("enter", args);
		// Two counts of one id are expected merged into one event with duration 5 (2 + 3).
		DCAgent.onEventCount("kills", 2);
		DCAgent.onEventCount("kills", 3);
		DCAgent.onEventDuration("loading", 42);
		DCSync sync = host.upload();

		assertNotNull(event(sync, longId.substring(0, 36)));
		assertEquals("settings", event(sync, "menu").labelMap.get("menu"));
		assertEquals("forest", event(sync, "enter").labelMap.get("map"));
		assertEquals(5, event(sync, "kills").duration);
		assertEquals(42, event(sync, "loading").duration);

		// Counted under player-1 before the switch; only one row with duration 4 may exist for
		// player-2, so the earlier 2 must not be added to it.
		DCAgent.onEventCount("kills", 2);
		host.login("player-2");
		DCAgent.onEventCount("kills", 4);
		assertEquals(1, count("dataeye_event", "accoundID=? and eventID=? and duration=4", "player-2", "kills"));
	}

	@Test
	public void eventsBeforeLoginAreNotStored() throws Exception {
		host.init();
		// Clears the init logs so that only the refusal messages of the calls below are searched.
		ShadowLog.clear();
		DCAgent.onEvent("early");
		DCAgent.onEventCount("early");
		DCAgent.onEventBegin("early");
		// A null where clause counts every row of dataeye_event.
		assertEquals(0, count("dataeye_event", null));
		assertTrue(ShadowLog.getLogsForTag(DCLogger.TAG).stream().anyMatch(l -> l.msg.contains("not login")));
	}

	@Test
	public void timedEventCarriesItsDuration() throws Exception {
		host.init().login("player-1");
		DCAgent.onEventBegin("boss");
		// A begun event that has not ended is absent from the upload; the 1.1 s sleep is what
		// makes a duration of at least 1 expected at the end.
		assertNull(event(host.upload(), "boss"));
		Thread.sleep(1100);
		DCAgent.onEventEnd("boss");
		Event boss = event(host.upload(), "boss");
		assertTrue(boss.duration >= 1);
	}

	@Test
	public void endWithoutBeginStoresNothing() throws Exception {
		host.init().login("player-1");
		DCAgent.onEventEnd("never-begun");
		// The overload with a label map and a flag must store nothing either.
		DCAgent.onEventEnd("never-begun", new HashMap<String, String>(), "flag");
		assertEquals(0, count("dataeye_event", "eventID=?", "never-begun"));
	}

	@Test
	public void debugOffStopsInfoLogs() throws Exception {
		// isDebug in the config answer turns DCLogger.dubug on during init; after setDebugOff no
		// INFO log may appear, even from the database thread, hence the drain before the check.
		host.server.isDebug = true;
		host.init().login("player-1");
		assertTrue(DCLogger.dubug);
		DCAgent.setDebugOff();
		ShadowLog.clear();
		DCAgent.onEvent("quiet");
		GameHost.drain();
		assertTrue(ShadowLog.getLogsForTag(DCLogger.TAG).stream().noneMatch(l -> l.type == android.util.Log.INFO));
	}

	@Test
	public void networkChangeRefreshesAndClearsRetries() throws Exception {
		host.server.syncIntvalFirst3Mins = 1;
		host.init().login("player-1");
		// A high retry count that the connectivity broadcast must reset to 0.
		UploadConfig.exceptionTimes = 100;
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		ConnectivityManager manager = host.activity.getSystemService(ConnectivityManager.class);
		// Both the per-type info and the active network become a connected Wi-Fi, which the last
		// sync is expected to report as netType 2.
		shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(manager).setActiveNetworkInfo(wifi);
		int before = host.server.syncs.size();
		Thread.sleep(1100);
		// The broadcast is delivered on the main looper, so idling it runs the receiver; drain
		// then waits for the sync it queued.
		host.activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		GameHost.drain();

		assertEquals(0, UploadConfig.exceptionTimes);
		assertTrue(host.server.syncs.size() > before);
		assertEquals(2, host.server.syncs.get(host.server.syncs.size() - 1).netType);
	}

	@Test
	public void resumeRetriesInitOnceGrantedWithManifestIds() throws Exception {
		// Robolectric's package info supplies DC_APPID and DC_CHANNEL as manifest meta-data,
		// because onResume is called here without initConfig.
		PackageInfo info = shadowOf(host.activity.getPackageManager()).getInternalMutablePackageInfo(host.activity.getPackageName());
		info.applicationInfo.metaData = new Bundle();
		info.applicationInfo.metaData.putString("DC_APPID", "meta-app");
		info.applicationInfo.metaData.putString("DC_CHANNEL", "meta-channel");
		String[] requested = info.requestedPermissions;
		// With only these two permissions requested, init must not happen and no config request
		// may be sent; restoring the original list lets the next onResume retry and succeed.
		info.requestedPermissions = new String[] {Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE};
		DCAgent.onResume(host.activity);
		GameHost.drain();
		assertFalse(CacheFactory.initSucess);
		assertTrue(host.server.configRequests.isEmpty());

		info.requestedPermissions = requested;
		DCAgent.onResume(host.activity);
		GameHost.drain();
		assertTrue(CacheFactory.initSucess);
		assertEquals("meta-app", host.server.configRequests.get(0).appId);
		assertEquals("meta-channel", host.server.syncs.get(0).channelId);
	}

	@Test
	public void reloginOnlyAfterPauseOver30Seconds() throws Exception {
		host.init().login("player-1");
		DCAgent.onPause(host.activity);
		DCAgent.onResume(host.activity);
		// An immediate pause and resume must not count as a new login, so the upload carries a
		// total online time of 0.
		assertEquals(0, host.upload().totalOnlineTime);

		DCAgent.onPause(host.activity);
		// Moving interruptTime back by 31000 ms makes the pause look longer than 30 s, so the
		// resume logs in again and online time is counted.
		CacheFactory.interruptTime -= 31000;
		DCAgent.onResume(host.activity);
		assertTrue(host.upload().totalOnlineTime > 0);
	}
}
