/*
 * Round-trips the project's Jce data classes through JceOutputStream and JceInputStream, with no
 * Android or server setup. The cases cover null strings, long strings, values past integer widths,
 * negatives, booleans, doubles, lists, maps, nested structs and raw bytes. They also cover hex
 * text for saved accounts, skipping of tags the reader does not ask for, and the errors for a
 * missing or mistyped required field.
 */
package com.dataeye.protocol;

import com.dataeye.data.AccountInfo;
import com.dataeye.data.DCConfig;
import com.dataeye.data.DCRespConfigParams;
import com.dataeye.data.DCSync;
import com.dataeye.data.ErrorReport;
import com.dataeye.data.Event;
import com.dataeye.data.OSS;
import com.dataeye.data.Online;
import com.dataeye.data.Payment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import static org.junit.Assert.*;

/**
 * The Jce format the uploads, the server's answers and the saved accounts rest on.
 */
public class JceTest {

	@Test
	public void syncRoundTripsWithEveryFieldType() {
		DCSync sync = new DCSync();
		sync.appId = "app";
		// A null channelId must read back as null.
		sync.channelId = null;
		// The values are picked just past width limits: 300 characters and accountType 300 exceed
		// a byte, age 70000 exceeds a short, and 5000000000 exceeds an int; negatives check sign
		// handling.
		sync.uid = new String(new char[300]).replace('\0', 'u');
		sync.accountType = 300;
		sync.gender = 2;
		sync.age = 70000;
		sync.netType = 0;
		sync.setTotalOnlineTime(5000000000L);
		sync.getUserInfo().setRegTime(-5);
		Online online = new Online();
		online.setLoginTime(1700000000);
		online.setIsFirst(true);
		sync.setOnlineList(new ArrayList<Online>(Arrays.asList(online)));
		Payment payment = new Payment();
		payment.setCurrencyAmount(6.5);
		payment.setIapid(null);
		sync.setPaymentList(new ArrayList<Payment>(Arrays.asList(payment)));
		Event event = new Event();
		event.setEventId("e");
		event.setLabelMap(new HashMap<String, String>(Map.of("k", "v")));
		// The second event is left empty, so its null labelMap must read back as null.
		sync.setEventList(new ArrayList<Event>(Arrays.asList(event, new Event())));
		OSS oss = new OSS();
		// -129 lies just below the byte range.
		oss.setCostTime(-129);
		sync.setOssList(new ArrayList<OSS>(Arrays.asList(oss)));
		ErrorReport report = new ErrorReport();
		// The bytes include -1 and 0, which must come back unchanged.
		report.setContent(new byte[] {1, -1, 0});
		sync.setErrorReportList(new ArrayList<ErrorReport>(Arrays.asList(report)));

		DCSync read = new DCSync();
		read.readFrom(new JceInputStream(sync.toByteArray()));
		assertNull(read.channelId);
		assertEquals(sync.uid, read.uid);
		assertEquals(300, read.accountType);
		assertEquals(2, read.gender);
		assertEquals(70000, read.age);
		assertEquals(5000000000L, read.totalOnlineTime);
		assertEquals(-5, read.getUserInfo().getRegTime());
		assertEquals(1700000000, read.onlineList.get(0).getLoginTime());
		assertTrue(read.onlineList.get(0).getIsFirst());
		assertEquals(6.5, read.paymentList.get(0).currencyAmount, 0);
		assertNull(read.paymentList.get(0).iapid);
		assertEquals("v", read.eventList.get(0).labelMap.get("k"));
		assertNull(read.eventList.get(1).labelMap);
		assertEquals(-129, read.ossList.get(0).getCostTime());
		assertArrayEquals(new byte[] {1, -1, 0}, read.errorReportList.get(0).content);
	}

	@Test
	public void serverAnswersAndSavedAccountsRoundTrip() {
		DCConfig config = new DCConfig();
		config.setSyncIntval(30);
		config.setIpList(new ArrayList<String>(Arrays.asList("a", "b")));
		config.setIsDebug(true);
		DCConfig readConfig = new DCConfig();
		readConfig.readFrom(new JceInputStream(config.toByteArray()));
		assertEquals(30, readConfig.getSyncIntval());
		assertEquals(Arrays.asList("a", "b"), readConfig.getIpList());
		// ipList3 was never set, yet it reads back as an empty list rather than null.
		assertTrue(readConfig.getIpList3().isEmpty());
		assertTrue(readConfig.getIsDebug());

		DCRespConfigParams resp = new DCRespConfigParams();
		resp.setEtag("e1");
		resp.setParamsMap(Map.of("speed", "3"));
		DCRespConfigParams readResp = new DCRespConfigParams();
		readResp.readFrom(new JceInputStream(resp.toByteArray()));
		assertEquals("3", readResp.getParamsMap().get("speed"));

		AccountInfo account = new AccountInfo();
		account.setAccountId("player");
		account.setGameServer(null);
		account.setLastOnline(-1);
		// Saved accounts are kept as hex text, and bytes to hex and back must keep every field,
		// including a null gameServer and a lastOnline of -1.
		String saved = HexUtil.bytes2HexStr(account.toByteArray());
		AccountInfo readAccount = new AccountInfo();
		readAccount.readFrom(new JceInputStream(HexUtil.hexStr2Bytes(saved)));
		assertEquals("player", readAccount.getAccountId());
		assertNull(readAccount.getGameServer());
		assertEquals(-1, readAccount.getLastOnline());
	}

	@Test
	public void readerSkipsFieldsItDoesNotAskFor() {
		JceOutputStream os = new JceOutputStream();
		// Tags 0 to 5 hold a long past 32 bits, a map, a struct list, bytes, a nested struct and a
		// double; reading only tag 20 must skip each one by its type.
		os.write(1L << 40, 0);
		os.write(Map.of("k", "v"), 1);
		os.write(new ArrayList<OSS>(Arrays.asList(new OSS())), 2);
		os.write(new byte[] {9, 9}, 3);
		os.write(new DCSync(), 4);
		os.write(2.5, 5);
		os.write("x", 20);
		JceInputStream is = new JceInputStream(os.toByteArray());
		assertEquals("x", is.readString(20, true));
	}

	@Test
	public void missingOrMistypedRequiredFieldThrows() {
		Online online = new Online();
		online.setLoginTime(7);
		// Cut to its first 2 bytes, the encoding lacks fields Online requires, so readFrom must
		// throw JceDecodeException.
		byte[] onlyLoginTime = Arrays.copyOf(online.toByteArray(), 2);
		assertThrows(JceDecodeException.class, () -> new Online().readFrom(new JceInputStream(onlyLoginTime)));

		JceOutputStream os = new JceOutputStream();
		os.write("text", 0);
		// A string under tag 0 read as a required number must throw.
		assertThrows(JceDecodeException.class, () -> new JceInputStream(os.toByteArray()).read(0, 0, true));
		// On an empty buffer an optional read returns the default it was given, 4.
		assertEquals(4, new JceInputStream(new byte[0]).read(4, 0, false));
	}
}
