package com.dataeye;

import com.dataeye.data.DCSync;
import com.dataeye.data.Event;
import com.dataeye.utils.AccountFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.dataeye.GameHost.event;
import static org.junit.Assert.*;

/**
 * Jobs 6, 7 and 18: the account, levels, account types.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	@Rule
	public final GameHost host = new GameHost();

	@Test
	public void accountFieldsReachTheSync() throws Exception {
		host.init().login("player-1");
		// The last sync after the first login carries the registration time and an account count
		// of 1.
		DCSync reg = host.server.syncs.get(host.server.syncs.size() - 1);
		assertEquals("player-1", reg.accountId);
		assertTrue(reg.userInfo.regTime > 0);
		assertEquals(1, reg.userInfo.accountNum);

		DCAccount.setAccountType(AccountType.QQ);
		DCAccount.setAccountName("Hero");
		DCAccount.setGender(Gender.FEMALE);
		DCAccount.setAge(30);
		DCAccount.setGameServer("server-of-a-name-longer-than-32-chars");
		DCAccount.tag("vip");
		DCAccount.tag("gold");
		DCAccount.unTag("vip");
		DCSync sync = host.upload();
		assertEquals(AccountType._QQ, sync.accountType);
		assertEquals("Hero", sync.userInfo.accountName);
		assertEquals(2, sync.gender);
		assertEquals(30, sync.age);
		// The 37-character server name arrives cut to 32 characters.
		assertEquals("server-of-a-name-longer-than-32-", sync.gameServer);
		// Tags are kept as a comma-bounded list, so dropping "vip" leaves ",gold,".
		assertEquals(",gold,", sync.userTag);
		// Later syncs send regTime 0; only the registration sync carries it.
		assertEquals(0, sync.userInfo.regTime);
	}

	@Test
	public void loginRulesAndSavedAccount() throws Exception {
		host.init();
		DCAccount.setAge(20);
		DCAccount.login();
		assertEquals(AccountFactory.getUid(), AccountFactory.getCurrentAccountId());
		// The age set before login is not sent, so the sync shows 0.
		assertEquals(0, host.upload().age);

		DCAccount.login("player-2");
		DCAccount.setAge(41);
		DCAccount.logout();
		assertFalse(AccountFactory.isLogin());

		host.restart();
		DCAccount.login("player-2");
		DCSync sync = host.upload();
		// Age 41, set for player-2 before logout, survives the restart and comes back on the next
		// login.
		assertEquals(41, sync.age);
		assertEquals(0, sync.userInfo.regTime);
	}

	@Test
	public void levelEndsThePreviousAndBeginsTheNext() throws Exception {
		host.init().login("player-1");
		DCAccount.setLevel(1);
		DCAccount.setLevel(2);
		DCSync sync = host.upload();
		Event level = event(sync, EventType.Level.val());
		// Level numbers are carried as string labels.
		assertEquals("1", level.labelMap.get("startLevel"));
		assertEquals("2", level.labelMap.get("endLevel"));
		// The online row reports the current level, 2.
		assertEquals(2, sync.onlineList.get(0).getLevel());
	}

	@Test
	public void accountTypesConvert() {
		assertSame(AccountType.QQ, AccountType.convert(3));
		assertSame(AccountType.Type10, AccountType.convert("Type10"));
		assertSame(AccountType.Anonymous, AccountType.convert(0));
	}
}
