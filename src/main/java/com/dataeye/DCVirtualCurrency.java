/*
 * Records in-app payments for the logged-in account in two styles: a start/success pair tied by
 * order id, and a single call for a payment that has already completed. onCharge queues a payment
 * row and sends a pay-start event. onChargeSuccess queues a success record for the same orderId,
 * stamps the account's pay time and sends a pay-done event, so it is meant to follow onCharge.
 * onChargeOnlySuccess queues one row in a single step. Every path writes its outcome to EventDebug
 * as noLogin, paramError or succ, and both success calls end with a VirtualCurrency notification.
 */
package com.dataeye;

import android.text.TextUtils;

import com.dataeye.utils.AccountFactory;
import com.dataeye.utils.DCDatabaseManager;
import com.dataeye.utils.DCHelper;
import com.dataeye.utils.DCLogger;
import com.dataeye.utils.EventDebug;
import com.dataeye.utils.EventNotify;

import java.util.HashMap;
import java.util.Map;

/**
 * 虚拟币统计<br>
 * 虚拟币：经常用作充值，因此也可称为支付统计<br>
 * 游戏中支付统计可以帮助分析付费能力；商业化分析免费充值及奖励统计<br>
 */
public class DCVirtualCurrency {
	
	private static final String Event_DESelf_PayStart = "_DESelf_PayStart";
	private static final String Event_DESelf_PayDone = "_DESelf_PayDone";
	
	
	private DCVirtualCurrency() {
	}
	/**
	 * 支付开始
	 * @param orderId     订单id，在支付完成后将通过DCVirtualCurrency.onChargeSuccess统计支付结果（必须参数）
	 * @param iapId       应用内支付产品标识（必须参数）
	 * @param currencyAmount 游戏币数量（必须参数）
	 * @param currencyType 游戏币类型（必须参数）
	 * @param virtualCurrencyAmount 虚拟币数量（必须参数）
	 * @param paymentType 支付渠道（必须参数）
	 */
	public static void onCharge(String orderId, String iapId,double currencyAmount,String currencyType,double virtualCurrencyAmount,
			String paymentType) {
		// Without login nothing is stored; the attempt is only written to the debug log.
		if(!AccountFactory.isLogin())
		{
			EventDebug.log("DCVirtualCurrency", "onCharge", "noLogin", orderId,iapId,currencyAmount,currencyType,virtualCurrencyAmount,paymentType);
			return;
		}
		
		// Only orderId and a positive amount are checked here, so an amount of 0 or -1 is
		// rejected. iapId, currencyType and paymentType are not checked.
		if(TextUtils.isEmpty(orderId) ||  currencyAmount <= 0){
			EventDebug.log("DCVirtualCurrency", "onCharge", "paramError", orderId,iapId,currencyAmount,currencyType,virtualCurrencyAmount,paymentType);
			DCLogger.i("[DCVirtualCurrency.onCharge]:paymentType , orderId or currencyType empty.");
			return ;
		}
		String accountID = AccountFactory.getCurrentAccountId();
		int level = AccountFactory.getCurrentAccountInfo().getLevel();
		// The row is queued before the event is sent, with the level as it is at this moment.
		DCDatabaseManager.getInstance().insertPaymentAsync(accountID, orderId, level, paymentType, iapId, currencyAmount, currencyType, virtualCurrencyAmount);
		
		Map<String,String> map = new HashMap<String,String>();
		map.put("iapId", iapId); 
		// The amount is sent as Java's double text, e.g. 6 becomes "6.0"; orderId and
		// virtualCurrencyAmount go only to the database row, not to the event map.
		map.put("currencyAmount", currencyAmount+""); 
		map.put("currencyType", currencyType); 
		map.put("paymentType", paymentType); 
		EventDebug.log("DCVirtualCurrency", "onCharge", "succ", orderId,iapId,currencyAmount,currencyType,virtualCurrencyAmount,paymentType);
		DCAgent.onEvent(Event_DESelf_PayStart, map);
	}
	
	
	/**
	 * 支付开始
	 * @param orderId       订单id，在支付完成后将通过DCVirtualCurrency.onChargeSuccess统计支付结果（必须参数）
	 * @param iapId         应用内支付产品标识（必须参数）
	 * @param currencyAmount    游戏币数量（必须参数）
	 * @param currencyType 游戏币类型（必须参数）
	 * @param paymentType 支付渠道（必须参数）
	 */
	@Deprecated
	public static void onCharge(String orderId, String iapId,double currencyAmount,String currencyType,String paymentType) {
		// Passes 0 as the virtual currency amount.
		onCharge(orderId, iapId, currencyAmount, currencyType, 0, paymentType);
	}
	/**
	 * 支付开始
	 * @param orderId       订单id，在支付完成后将通过DCVirtualCurrency.onChargeSuccess统计支付结果（必须参数）
	 * @param currencyAmount    游戏币数量（必须参数）
	 * @param currencyType 游戏币类型（必须参数）
	 * @param paymentType 支付渠道（必须参数）
	 */
	public static void onCharge(String orderId, double currencyAmount,String currencyType,String paymentType) {
		// Passes "" as iapId and 0 as the virtual currency amount.
		onCharge(orderId, "", currencyAmount, currencyType, 0, paymentType);
	}
	
	
	/**
	 * 支付成功
	 * @param orderId 订单id，在支付开始中递交过相同的订单id
	 */
	public static void onChargeSuccess(String orderId) {
		if(!AccountFactory.isLogin())
		{
			EventDebug.log("DCVirtualCurrency", "onChargeSuccess", "noLogin", orderId);
			return;
		}
		
		if(TextUtils.isEmpty(orderId)){
			DCLogger.i("[DCVirtualCurrency.onChargeSuccess]:orderId empty.");
			EventDebug.log("DCVirtualCurrency", "onChargeSuccess", "paramError", orderId);
			return;
		}
		String accountID = AccountFactory.getCurrentAccountId();
		// The first-pay flag is 1 when AccountFactory.isPay() is false and 0 otherwise, and it is
		// computed before the pay time is updated on the next line.
		DCDatabaseManager.getInstance().insertPaymentSucessAsync(accountID, orderId,AccountFactory.isPay() ? 0:1);
		// Records the current time as the account's latest pay time.
		AccountFactory.setPayTime(DCHelper.getCurrentTime());
		DCAgent.onEvent(Event_DESelf_PayDone);
		EventDebug.log("DCVirtualCurrency", "onChargeSuccess", "succ", orderId);
		EventNotify.notify(EventNotify.EventEnum.VirtualCurrency);
	}
	
	
	/**
	 * 支付成功,无支付失败补上报，用于游戏币支付, 用于现实货币支付
	 *          onCharge & onChargeSuccess 的组合统计
	 * @param iapId 应用内支付产品标识（必须参数）
	 * @param currencyAmount   游戏币的数量（必须参数）
	 * @param currencyType 游戏币的类型（必须参数）
	 * @param virtualCurrencyAmount 补偿的虚拟币背包的数量，传0数据上报工具虚拟币为0；（必须参数）
	 * @param paymentType 支付渠道（必须参数）
	 */
	@Deprecated
	public static	void onChargeOnlySuccess(String iapId, double currencyAmount,String currencyType,double virtualCurrencyAmount,
			String paymentType) {
		// This entry is written on every call, before any check, so each call adds it beside the
		// later outcome entry.
		EventDebug.log("DCVirtualCurrency", "onChargeOnlySuccess", iapId, currencyAmount,currencyType,virtualCurrencyAmount,paymentType);
		
		if(!AccountFactory.isLogin())
		{
			EventDebug.log("DCVirtualCurrency", "onChargeOnlySuccess", "noLogin", iapId, currencyAmount,currencyType,virtualCurrencyAmount,paymentType);
			return;
		}
		
		// Only the amount is validated; iapId may be empty.
		if(currencyAmount <=0){
			DCLogger.i("[DCVirtualCurrency.onChargeOnlySuccess]:currencyAmount incorrect.");
			EventDebug.log("DCVirtualCurrency", "onChargeOnlySuccess", "paramError", iapId, currencyAmount,currencyType,virtualCurrencyAmount,paymentType);
			return;
		}
		
		String accountID = AccountFactory.getCurrentAccountId();
		int level = AccountFactory.getCurrentAccountInfo().getLevel();
		// Same first-pay rule as onChargeSuccess, also read before setPayTime.
		int isFirstPay = (AccountFactory.isPay() ? 0 : 1);
		AccountFactory.setPayTime(DCHelper.getCurrentTime());
		
		// A null or empty currency or payment type is stored as "", unlike the item events, which
		// use "-".
		currencyType = TextUtils.isEmpty(currencyType) ? "" : currencyType;
		paymentType = TextUtils.isEmpty(paymentType) ? "" : paymentType;
		
		DCDatabaseManager.getInstance().insertPaymentOnlySuccessAsync(
				accountID, level, paymentType, iapId, currencyAmount, currencyType, virtualCurrencyAmount,isFirstPay);
		EventDebug.log("DCVirtualCurrency", "onChargeOnlySuccess", "succ", iapId, currencyAmount,currencyType,virtualCurrencyAmount,paymentType);
		EventNotify.notify(EventNotify.EventEnum.VirtualCurrency);
	}
	
	/**
	 * 支付成功,无支付失败补上报，用于游戏币支付
	 *          onCharge & onChargeSuccess 的组合统计
	 * @param currencyAmount   游戏币的数量（必须参数）
	 * @param currencyType 游戏币的类型（必须参数）
	 * @param paymentType 支付渠道（必须参数）
	 */
	public static	void onChargeOnlySuccess(double currencyAmount,String currencyType,String paymentType) {
		// Passes "" as iapId and 0 as the virtual currency amount.
		onChargeOnlySuccess("", currencyAmount, currencyType, 0, paymentType);
	}
	
	/**
	 * 虚拟货币消耗统计（Deprecated，本版本暂时不提供）
	 * @param item   道具名称，如"金苹果"，递交的字符串如果为null或空，统一为├-┤；
	 *                     长度在0到32字节之间（必须参数）
	 * @param amount 虚拟货币数量，例如5个金苹果，记录为5（必须参数）
	 * @param reason 使用原因，我们提供经常出现的原因：├收费┤；如果为null或空，统一为├-┤；
	 *                  长度在0到128字节之间（必须参数）
	 */
	@Deprecated
	public static void onReward(String item, double amount, String reason){
		
	}
}
