/*
 * Checks crash capture and that uploaded rows are kept until the server accepts them. The crash
 * test clears ErrorHandler's static instance so init installs a handler over the test's own
 * default handler, which must still get the throwable. The upload test shows rows stay after a
 * failed sync and are deleted after status 200.
 */
package com.dataeye;

import com.dataeye.data.DCSync;
import com.dataeye.data.ErrorReport;
import com.dataeye.utils.ErrorHandler;
import com.dataeye.utils.GzipUtils;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.dataeye.GameHost.count;
import static com.dataeye.GameHost.event;
import static org.junit.Assert.*;

/**
 * Jobs 16 and 17: crash capture, upload.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadTest {
	@Rule
	public final GameHost host = new GameHost();

	@Test
	public void crashIsStoredUploadedAndPassedOn() throws Exception {
		Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
		AtomicReference<Throwable> passedOn = new AtomicReference<Throwable>();
		Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> passedOn.set(throwable));
		// Cleared so that init installs a new handler, which wraps the default handler set just
		// above.
		GameHost.setStatic(ErrorHandler.class, "errorHandler", null);
		try {
			host.init().login("player-1");
			int before = host.server.syncs.size();
			Thread game = new Thread(() -> {
				throw new IllegalStateException("boom");
			});
			game.start();
			game.join();
			GameHost.drain();
			ErrorReport report = host.server.syncs.get(before).errorReportList.get(0);
			assertEquals("java.lang.IllegalStateException: boom", report.title);
			// The report content is gzip-compressed, and its stack trace must mention this test
			// class.
			assertTrue(new String(GzipUtils.decompress2Bytes(report.content), "UTF-8").contains("UploadTest"));
			assertEquals("boom", passedOn.get().getMessage());
			// The stored report row is gone once its sync has been accepted.
			assertEquals(0, count("dataeye_error_report", null));
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(original);
		}
	}

	@Test
	public void rowsAreKeptUntilTheServerAccepts() throws Exception {
		host.init().login("player-1");
		DCAgent.onEvent("kept");
		// With a 500 answer the sync is still sent with the event, but the row must stay for the
		// next try.
		host.server.syncStatus = 500;
		assertNotNull(event(host.upload(), "kept"));
		assertEquals(1, count("dataeye_event", "eventID=?", "kept"));

		host.server.syncStatus = 200;
		DCSync sync = host.upload();
		assertNotNull(event(sync, "kept"));
		assertEquals("app-1", sync.appId);
		assertEquals("player-1", sync.accountId);
		assertEquals(0, count("dataeye_event", "eventID=?", "kept"));
	}
}
