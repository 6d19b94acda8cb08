/*
 * Checks online parameters served by the server's /config/update endpoint, read through
 * DCConfigParams and the Cocos2d-x bridge DCCocos2dConfigParams. setUp serves four parameters and
 * logs in, since each request carries the account id. Every update is followed by drain because
 * the fetch runs on the SDK's database thread.
 */
package com.dataeye;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

/**
 * Jobs 13 and 14: online parameters, the Cocos2d-x bridge.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigParamsTest {
	@Rule
	public final GameHost host = new GameHost();

	@Before
	public void setUp() throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		params.put("speed", "3");
		params.put("bonus", "yes");
		params.put("name", "winter");
		// 9000000000 is past the int range, so it is read back through getParameterLong.
		params.put("big", "9000000000");
		host.server.params = params;
		host.init().login("player-1");
	}

	@Test
	public void updateLoadsParameters() throws Exception {
		AtomicInteger calls = new AtomicInteger();
		DCConfigParams.setConfigParamsUpdateListener(calls::incrementAndGet);
		DCConfigParams.update();
		GameHost.drain();
		assertEquals(1, calls.get());
		// A first request carries an empty etag, and the server answers with the full map and an
		// etag derived from its content.
		assertEquals("", host.server.paramsRequests.get(0).etag);
		assertEquals("player-1", host.server.paramsRequests.get(0).accountId);
		assertEquals(3, DCConfigParams.getParameterInt("speed", 0));
		assertTrue(DCConfigParams.getParameterBoolean("bonus", false));
		assertEquals("winter", DCConfigParams.getParameterString("name", ""));
		assertEquals(9000000000L, DCConfigParams.getParameterLong("big", 0));
		assertEquals(7, DCConfigParams.getParameterInt("missing", 7));
	}

	@Test
	public void notModifiedKeepsParametersAcrossRestart() throws Exception {
		DCConfigParams.update();
		GameHost.drain();
		// restart clears the in-memory paramsMap, yet the value is still readable afterwards, so
		// the parameters were kept on the device.
		host.restart();
		assertEquals("winter", DCConfigParams.getParameterString("name", ""));

		AtomicInteger calls = new AtomicInteger();
		DCConfigParams.setConfigParamsUpdateListener(calls::incrementAndGet);
		DCConfigParams.update();
		GameHost.drain();
		// The second request sends the kept etag, and the server answers 304 on a match, so the
		// listener is not called and the kept values still serve.
		assertFalse(host.server.paramsRequests.get(1).etag.isEmpty());
		assertEquals(0, calls.get());
		assertEquals(3, DCConfigParams.getParameterInt("speed", 0));
	}

	@Test
	public void cocos2dUpdateCallsTheNativeGame() throws Exception {
		DCCocos2dConfigParams.update();
		GameHost.drain();
		// Success is read from the system property cocos2dcpp.updateSuccess, which is expected to
		// be 1 after the update.
		assertEquals("1", System.getProperty("cocos2dcpp.updateSuccess"));
		assertEquals("winter", DCCocos2dConfigParams.getParameterString("name", ""));
		assertEquals(3, DCCocos2dConfigParams.getParameterInt("speed", 0));
	}
}
