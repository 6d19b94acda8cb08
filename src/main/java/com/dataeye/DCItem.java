/*
 * Records item flows (buying, receiving and using items) as custom events, but only while a player
 * account is logged in. Each method rejects an empty itemId with an error log and replaces empty
 * text fields with "-". It then trims text to a fixed length with DCHelper.limit and passes every
 * value, as a string map, to DCAgent.onEvent under a fixed event name. Counts and prices are sent
 * as decimal text with no range check, so zero or negative numbers pass through unchanged.
 */
package com.dataeye;

import android.text.TextUtils;

import com.dataeye.utils.AccountFactory;
import com.dataeye.utils.DCHelper;
import com.dataeye.utils.DCLogger;

import java.util.HashMap;
import java.util.Map;

/**
 * 道具流动统计<br>
 * 道具=任意整型对象（如gold、hp、steel……等）<br>
 * 一般包括以下几个流程：<br>
 *    购买 {@link #buy(String, String, int, int, String)}:即购买道具。<br>
 *    获得 {@link #get(String, String, int, String)}:即获赠道具或免费获赠道具。<br>
 *    使用 {@link #use(String, String, int, String)}:类似于消耗、分解等。<br>
 */
public class DCItem {
	
	/**
	 * 道具购买统计
	 * @param itemId      道具标识，如"金苹果"，递交的字符串不能为空（必须参数）；长度在0到32字节之间
	 * @param itemType    道具类型，例如大礼包，高级套装等，递交的字符串如果为null或空，统一为├-┤
	 *                           ；长度在0到32字节之间（必须参数）
	 * @param itemCnt     道具数量，例如5个金苹果，记录为5  （必须参数）
	 * @param vituralCurrency  支付虚拟币（必须参数）
	 * @param currencyType     支付虚拟币的币种（必须参数）
	 */
	public static void buy(String itemId, String itemType, int itemCnt,int vituralCurrency, String currencyType){
		// When no account is logged in, the call is dropped silently with no log.
		if(AccountFactory.isLogin()){
			// A null or empty itemId aborts with an error log, so only non-empty ids reach the
			// event.
			if(TextUtils.isEmpty(itemId)) {
				DCLogger.e("[DCItem.buy] itemId="+itemId+",empty return.");
				return ;
			}
			
			itemId = TextUtils.isEmpty(itemId) ? "-" : DCHelper.limit(itemId, 32);
			// Type and currency are capped at 32 and default to "-"; e.g. a null itemType is sent
			// as "-".
			itemType = TextUtils.isEmpty(itemType) ? "-" : DCHelper.limit(itemType, 32);
			currencyType = TextUtils.isEmpty(currencyType) ? "-" :  DCHelper.limit(currencyType, 32);
			Map<String, String> eventMap = new HashMap<String, String>();
			eventMap.put("itemId", itemId);
			eventMap.put("itemType", itemType);
			// All map values are strings; e.g. an itemCnt of 5 is stored as "5".
			eventMap.put("itemCnt", itemCnt+"");
			eventMap.put("vituralCurrency", vituralCurrency+"");
			eventMap.put("currencyType", currencyType);
			DCAgent.onEvent("_DESelf_ItemBuy", eventMap);
		}
	}
	
	/**
	 * 道具免费获赠统计
	 * @param itemId         道具标识，如"金苹果"，递交的字符串不能为空（必须参数）；长度在0到32字节之间
	 * @param itemType       道具类型，例如大礼包，高级套装等，递交的字符串如果为null或空，统一为├-┤；
	 *                               长度在0到32字节之间（必须参数）
	 * @param itemCnt        道具数量，例如5个金苹果，记录为5（必须参数）
	 * @param reason         获赠或免费原因，我们提供经常出现的原因：├领取┤；如果为null或空，统一为├-┤；
	 *                                     长度在0到128字节之间（必须参数）
	 */
	public static void get(String itemId, String itemType, int itemCnt, String reason){
		// Same login gate and itemId check as buy.
		if(AccountFactory.isLogin()){
			if(TextUtils.isEmpty(itemId)) {
				DCLogger.e("[DCItem.get] itemId="+itemId+",empty return.");
				return ;
			}
			itemId = TextUtils.isEmpty(itemId) ? "-" : DCHelper.limit(itemId, 32);
			itemType = TextUtils.isEmpty(itemType) ? "-" : DCHelper.limit(itemType, 32);
			// The reason may be up to 128 long, unlike the 32 used for ids and types; null or ""
			// becomes "-".
			reason = TextUtils.isEmpty(reason) ? "-" : DCHelper.limit(reason, 128);
			Map<String, String> eventMap = new HashMap<String, String>();
			eventMap.put("itemId", itemId);
			eventMap.put("itemType", itemType);
			eventMap.put("itemCnt", itemCnt+"");
			eventMap.put("reason", reason);
			DCAgent.onEvent("_DESelf_ItemGet", eventMap);
		}
	}
	/**
	 * 道具消耗统计
	 * @param itemId        道具标识，如"金苹果"，递交的字符串不能为空（必须参数）；长度在0到32字节之间
	 * @param itemType      道具类型，例如大礼包，高级套装等，递交的字符串如果为null或空，统一为├-┤；
	 *                              长度在0到32字节之间（必须参数）
	 * @param itemCnt       道具个数,例如5个金苹果,记录为5（必须参数）
	 * @param reason        使用原因，一般用于统计道具使用的分析，如道具售卖等；如果为null或空，
	 *                               统一为├-┤；长度在0到128字节之间（必须参数）
	 */
	public static void use(String itemId, String itemType, int itemCnt, String reason){
		// Mirrors get, differing only in the event name it sends.
		if(AccountFactory.isLogin()){
			if(TextUtils.isEmpty(itemId)) {
				DCLogger.e("[DCItem.use] itemId="+itemId+",empty return.");
				return ;
			}
			itemId = TextUtils.isEmpty(itemId) ? "-" : DCHelper.limit(itemId, 32);
			itemType = TextUtils.isEmpty(itemType) ? "-" : DCHelper.limit(itemType, 32);
			reason = TextUtils.isEmpty(reason) ? "-" : DCHelper.limit(reason, 128);
			Map<String, String> eventMap = new HashMap<String, String>();
			eventMap.put("itemId", itemId);
			eventMap.put("itemType", itemType);
			eventMap.put("itemCnt", itemCnt+"");
			eventMap.put("reason", reason);
			DCAgent.onEvent("_DESelf_ItemUse", eventMap);
		}
	}
}
