/*
 * Coin tracking built on DCAgent.onEvent with three fixed event ids. lost and gain each record a
 * change event whose flag is the current time in milliseconds, then call setCoinNum to record the
 * new total.
 */
package com.dataeye;

import com.dataeye.utils.AccountFactory;
import com.dataeye.utils.DCHelper;
import com.dataeye.utils.DCLogger;

import java.util.HashMap;
import java.util.Map;

public class DCCoin {
	private static final String Event_DESelf_Coin_Num = "_DESelf_Coin_Num";
	private static final String Event_DESelf_Coin_Lost = "_DESelf_Coin_Lost";
	private static final String Event_DESelf_Coin_Gain = "_DESelf_Coin_Gain";
	
	public static void setCoinNum(int coinNum){
		if(AccountFactory.isLogin()){
			Map<String, String> argMap = new HashMap<String, String>();
			argMap.put("total", coinNum+"");
			argMap.put("seq", DCHelper.getCurrentTime()+"");
			// The total goes out with an empty flag, plus a seq value taken from
			// DCHelper.getCurrentTime.
			DCAgent.onEvent(Event_DESelf_Coin_Num, argMap, "");
		}else{
			DCLogger.e("[DCCoin.setCoinNum],error,not login");
		}
	}
	public static void lost(String id, int lostCoinNum, int coinTotal){
		if(AccountFactory.isLogin()){
			String seq = System.currentTimeMillis()+"";
			Map<String, String> argMap = new HashMap<String, String>();
			argMap.put("id", id);
			argMap.put("num", lostCoinNum+"");
			DCAgent.onEvent(Event_DESelf_Coin_Lost, argMap, seq);
			
			// The new total is recorded only for a logged-in account. When not logged in, lost and
			// gain do nothing and write no log, unlike setCoinNum.
			setCoinNum(coinTotal);
		}
	}
	public static void gain(String id, int gainCoinNum, int coinTotal){
		if(AccountFactory.isLogin()){
			String seq = System.currentTimeMillis()+"";
			Map<String, String> argMap = new HashMap<String, String>();
			argMap.put("id", id);
			argMap.put("num", gainCoinNum+"");
			DCAgent.onEvent(Event_DESelf_Coin_Gain, argMap, seq);
			setCoinNum(coinTotal);
		}
	}
}
