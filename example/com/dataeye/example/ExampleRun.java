package com.dataeye.example;

import android.Manifest;

import com.dataeye.DCConfigParams;
import com.dataeye.GameHost;
import com.dataeye.data.DCReqConfig;
import com.dataeye.data.DCReqConfigParams;
import com.dataeye.data.DCSync;
import com.dataeye.data.ErrorReport;
import com.dataeye.data.Event;
import com.dataeye.data.OSS;
import com.dataeye.data.Online;
import com.dataeye.data.Payment;
import com.dataeye.stubs.ServerStandIn;
import com.dataeye.utils.CacheFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the example game under Robolectric, its Android host here, with the server stand-in up, and
 * prints what the stand-in received: `mvn -q test -Dtest=ExampleRun`.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

	@Test
	public void run() throws Exception {
		ServerStandIn server = ServerStandIn.start();
		// This value comes back through DCConfigParams.getParameterInt in print, which shows 3
		// when the parameters reached the game.
		server.params.put("speed", "3");
		try {
			// the device grants the permissions the game's manifest asks for
			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
			ActivityController<ExampleGameActivity> game = Robolectric.buildActivity(ExampleGameActivity.class);
			game.create().resume();
			GameHost.drain();
			game.pause();
			// the timer's next upload, which carries the rows written since
			CacheFactory.upload();
			GameHost.drain();
			print(server);
		} finally {
			server.stop();
		}
	}

	private static void print(ServerStandIn server) {
		for (DCReqConfig request : server.configRequests) {
			System.out.println("config request: appId=" + request.appId);
		}
		for (DCReqConfigParams request : server.paramsRequests) {
			System.out.println("parameters request: appId=" + request.appId + " channel=" + request.channelId
					+ " account=" + request.accountId + " etag='" + request.etag + "'");
		}
		System.out.println("parameter speed=" + DCConfigParams.getParameterInt("speed", 0));
		// The pre-increment below makes the first sync print as "sync 1".
		int n = 0;
		for (DCSync sync : server.syncs) {
			System.out.println("sync " + ++n + ": app=" + sync.appId + " channel=" + sync.channelId + " uid=" + sync.uid
					+ " account=" + sync.accountId + " type=" + sync.accountType + " gender=" + sync.gender + " age="
					+ sync.age + " server=" + sync.gameServer + " net=" + sync.netType + " tags=" + sync.userTag);
			System.out.println("  user info: name=" + sync.userInfo.accountName + " reg=" + sync.userInfo.regTime
					+ " act=" + sync.userInfo.actTime + " accounts=" + sync.userInfo.accountNum);
			// A sync decoded by DCSync.readFrom has all five lists non-null: writeTo sends a null
			// list as an empty one, and readFrom requires tags 17 to 21.
			for (Online online : sync.onlineList) {
				System.out.println("  online: login=" + online.getLoginTime() + " seconds=" + online.getOnlineTime()
						+ " level=" + online.getLevel() + " first=" + online.getIsFirst());
			}
			for (Event event : sync.eventList) {
				System.out.println("  event: " + event.eventId + " labels=" + event.labelMap + " duration=" + event.duration);
			}
			for (Payment payment : sync.paymentList) {
				System.out.println("  payment: " + payment.currencyAmount + " " + payment.currencyType + " iap="
						+ payment.iapid + " via " + payment.payType + " first=" + payment.isFirst);
			}
			for (OSS oss : sync.ossList) {
				System.out.println("  monitor: " + oss.getMonitorName() + " " + oss.getCallerDesc1() + " ok="
						+ oss.getSuccTimes() + " failed=" + oss.getFailTimes() + " ms=" + oss.getCostTime());
			}
			for (ErrorReport report : sync.errorReportList) {
				System.out.println("  error report: " + report.title);
			}
		}
	}
}
