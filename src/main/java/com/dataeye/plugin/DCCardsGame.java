package com.dataeye.plugin;

import com.dataeye.DCAgent;
import com.dataeye.DCCoin;
import com.dataeye.utils.AccountFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports card-game rounds as custom events and mirrors each coin change through DCCoin.
 */
public class DCCardsGame {
	private static final String Event_DESelf_CG_PlayCards = "_DESelf_CG_PlayCards";
	private static final String Event_DESelf_CG_Lost = "_DESelf_CG_Lost";
	private static final String Event_DESelf_CG_Gain = "_DESelf_CG_Gain";

	/**
	 * @param roomId 房间ID
	 * @param id 流水ID
	 * @param loseOrGain 大于0表示获得，否则表示消耗
	 * @param tax 税，大于0时按消耗记录
	 * @param left 剩余虚拟货币数量
	 */
	public static void play(String roomId, String id, int loseOrGain, int tax, int left) {
		// Zero counts as a loss, so a loseOrGain of 0 records a lost event with num 0.
		boolean win = loseOrGain > 0;
		Map<String,String> map = new HashMap<String, String>();
		map.put("roomId", roomId);
		map.put("id", id);
		map.put("result", (win?1:0) + "");
		
		// The round event is sent even when no account is logged in. The lost and gain events
		// below are not.
		DCAgent.onEvent(Event_DESelf_CG_PlayCards, map);
		
		// The amount is passed as an absolute value, so -30 records lost 30. Integer.MIN_VALUE
		// stays negative under Math.abs.
		if (win)
			gain(roomId, id, Math.abs(loseOrGain), left);
		else
			lost(roomId, id, Math.abs(loseOrGain), left);
		// Tax is a separate loss whose id gets the suffix "_tax", e.g. "r7" becomes "r7_tax". It
		// reports the same left as the main entry.
		if (tax > 0)
			lost(roomId, id + "_tax", tax, left);
	}

	/**
	 * @param roomId 房间ID
	 * @param id 流水ID
	 * @param lost  消耗的虚拟货币数量
	 * @param left 剩余虚拟货币数量
	 */
	public static void lost(String roomId, String id, int lost, int left) {
		if (AccountFactory.isLogin()) {
			Map<String,String> map = new HashMap<String, String>();
			map.put("roomId", roomId);
			map.put("id", id);
			map.put("num", lost + "");
			DCAgent.onEvent(Event_DESelf_CG_Lost, map);
			DCCoin.lost(id, lost, left);
		}
	}
	/**
	 * @param roomId 房间ID
	 * @param id 流水ID
	 * @param gain 获得的虚拟货币数量
	 * @param left 剩余虚拟货币数量
	 */
	public static void gain(String roomId, String id, int gain, int left) {
		if (AccountFactory.isLogin()) {
			Map<String,String> map = new HashMap<String, String>();
			map.put("roomId", roomId);
			map.put("id", id);
			map.put("num", gain + "");
			DCAgent.onEvent(Event_DESelf_CG_Gain, map);
			DCCoin.gain(id, gain, left);
		}
	}
}
