/*
 * Checks that the coin, item, task and card-game helpers store events under their _DESelf_ ids,
 * with their arguments as strings in labelMap, and that one upload carries them. Every test runs
 * after init and login as player-1, as events without an account are not stored.
 */
package com.dataeye;

import com.dataeye.data.DCSync;
import com.dataeye.data.Event;
import com.dataeye.plugin.DCCardsGame;

import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.dataeye.GameHost.count;
import static com.dataeye.GameHost.event;
import static org.junit.Assert.*;

/**
 * Jobs 8, 9, 10 and 15: coins, items, tasks, card games.
 */
@RunWith(RobolectricTestRunner.class)
public class GameplayTest {
	@Rule
	public final GameHost host = new GameHost();

	@Before
	public void setUp() throws Exception {
		host.init().login("player-1");
	}

	@Test
	public void coinEvents() throws Exception {
		DCCoin.setCoinNum(100);
		// The last argument is the balance after the change, and Coin_Num is expected to carry the
		// latest one: 95 after the gain, not 100 or 90.
		DCCoin.lost("sword", 10, 90);
		DCCoin.gain("quest", 5, 95);
		DCSync sync = host.upload();
		assertEquals("95", event(sync, "_DESelf_Coin_Num").labelMap.get("total"));
		assertEquals("10", event(sync, "_DESelf_Coin_Lost").labelMap.get("num"));
		assertEquals("sword", event(sync, "_DESelf_Coin_Lost").labelMap.get("id"));
		assertEquals("quest", event(sync, "_DESelf_Coin_Gain").labelMap.get("id"));
	}

	@Test
	public void itemEvents() throws Exception {
		DCItem.buy("apple", "food", 5, 50, "gold");
		// A null item type here, and a null reason in use below, are each expected to be stored as
		// "-".
		DCItem.get("shield", null, 1, "gift");
		DCItem.use("potion", "drink", 2, null);
		DCSync sync = host.upload();
		Map<String, String> buy = event(sync, "_DESelf_ItemBuy").labelMap;
		assertEquals("apple", buy.get("itemId"));
		// The label key is spelled vituralCurrency in the stored map.
		assertEquals("50", buy.get("vituralCurrency"));
		assertEquals("-", event(sync, "_DESelf_ItemGet").labelMap.get("itemType"));
		assertEquals("-", event(sync, "_DESelf_ItemUse").labelMap.get("reason"));
	}

	@Test
	public void emptyItemIdIsRejected() throws Exception {
		// Empty and null item ids must each be refused before any row is written; the LIKE pattern
		// matches every _DESelf_Item event.
		DCItem.buy("", "food", 5, 50, "gold");
		DCItem.get(null, "food", 1, "gift");
		DCItem.use("", "food", 1, "eat");
		assertEquals(0, count("dataeye_event", "eventID like '_DESelf_Item%'"));
	}

	@Test
	public void taskOutcomes() throws Exception {
		DCTask.begin("t1", DCTask.TaskType.MainLine);
		DCTask.begin("t2", 3);
		DCTask.complete("t1");
		DCTask.fail("t2", "boss won");
		DCSync sync = host.upload();
		assertNotNull(event(sync, "_DESelf_TaskBegin"));
		int ended = 0;
		for (Event event : sync.eventList) {
			if (event.eventId.equals("_DESelf_TaskEnd")) {
				Map<String, String> labels = event.labelMap;
				// complete is expected to give result 1 and fail result 0, and both tasks must
				// end, so two TaskEnd events are counted.
				assertEquals(labels.get("taskId").equals("t1") ? "1" : "0", labels.get("result"));
				ended++;
			}
		}
		assertEquals(2, ended);
	}

	@Test
	public void cardGameRound() throws Exception {
		// One round is expected to fan out into a card-game event with result 1, a card gain of
		// 50, a coin gain of 50 and a coin balance of 150.
		DCCardsGame.play("room-1", "round-1", 50, 0, 150);
		DCSync sync = host.upload();
		assertEquals("1", event(sync, "_DESelf_CG_PlayCards").labelMap.get("result"));
		assertEquals("50", event(sync, "_DESelf_CG_Gain").labelMap.get("num"));
		assertEquals("50", event(sync, "_DESelf_Coin_Gain").labelMap.get("num"));
		assertEquals("150", event(sync, "_DESelf_Coin_Num").labelMap.get("total"));
	}
}
