/*
 * Checks payments through DCVirtualCurrency and call monitors through DCMonitor. A successful
 * charge is expected to go out at once as its own sync without waiting for the timer. Monitors are
 * merged per name and arrive with the next upload.
 */
package com.dataeye;

import com.dataeye.data.DCSync;
import com.dataeye.data.OSS;
import com.dataeye.data.Payment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.dataeye.GameHost.count;
import static org.junit.Assert.*;

/**
 * Jobs 11 and 12: payments, monitors.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
	@Rule
	public final GameHost host = new GameHost();

	@Before
	public void setUp() throws Exception {
		host.init().login("player-1");
	}

	@Test
	public void chargeUploadsAtOnce() throws Exception {
		DCVirtualCurrency.onCharge("order-1", "gems-60", 6.0, "CNY", 60, "alipay");
		// Read after onCharge, so the next sync received is the one that onChargeSuccess
		// triggered.
		int before = host.server.syncs.size();
		DCVirtualCurrency.onChargeSuccess("order-1");
		GameHost.drain();
		DCSync sync = host.server.syncs.get(before);
		Payment payment = sync.paymentList.get(0);
		assertEquals(6.0, payment.currencyAmount, 0);
		assertEquals(60, payment.virtualCurrencyAmount, 0);
		assertEquals("gems-60", payment.iapid);
		assertEquals("alipay", payment.payType);
		// The account's first payment is flagged isFirst, and the second one below must not be.
		assertTrue(payment.isFirst);

		DCVirtualCurrency.onChargeOnlySuccess(3.0, "USD", "card");
		GameHost.drain();
		payment = host.server.syncs.get(before + 1).paymentList.get(0);
		assertEquals("USD", payment.currencyType);
		assertFalse(payment.isFirst);
	}

	@Test
	public void badChargesAreRejected() throws Exception {
		// A zero amount, an empty order id, success for the refused order and a negative amount
		// must each leave dataeye_payment empty.
		DCVirtualCurrency.onCharge("order-2", 0, "CNY", "alipay");
		DCVirtualCurrency.onCharge("", 6.0, "CNY", "alipay");
		DCVirtualCurrency.onChargeSuccess("order-2");
		DCVirtualCurrency.onChargeOnlySuccess(-1, "CNY", "alipay");
		assertEquals(0, count("dataeye_payment", null));
	}

	@Test
	public void monitorsReachTheSync() throws Exception {
		DCMonitor.addMonitor("login-api", true, 120);
		// Two calls with one name are expected merged: succTimes 2 and costTime 150 (120 + 30).
		DCMonitor.addMonitor("login-api", true, 30);
		DCMonitor.addMonitor("shop-api", "shop", false, 500);
		DCSync sync = host.upload();
		OSS login = null;
		OSS shop = null;
		for (OSS oss : sync.ossList) {
			login = oss.getMonitorName().equals("login-api") ? oss : login;
			shop = oss.getMonitorName().equals("shop-api") ? oss : shop;
		}
		assertEquals(2, login.getSuccTimes());
		assertEquals(150, login.getCostTime());
		assertEquals(1, shop.getFailTimes());
		assertEquals("shop", shop.getCallerDesc1());
	}
}
