/*
 * Static account facade that records who is playing and their profile. login needs the agent to be
 * initialised, and the setters need a logged-in account. Each call updates AccountFactory and then
 * announces the change through EventNotify, mostly as an Account event. Login and relogin also
 * reset the shared CacheFactory timestamps that DCAgent.needRelogin reads when the app resumes.
 */
package com.dataeye;

import android.content.Context;
import android.text.TextUtils;

import com.dataeye.utils.AccountFactory;
import com.dataeye.utils.CacheFactory;
import com.dataeye.utils.DCDatabaseManager;
import com.dataeye.utils.DCHelper;
import com.dataeye.utils.DCLogger;
import com.dataeye.utils.EventDebug;
import com.dataeye.utils.EventNotify;

/**
 * 
 * DataEye账号系统类
 */
public class DCAccount {
	private DCAccount() {
	}

	/**
	 * 登录（账号ID为空时使用默认UID作为账号ID）
	 */
	public static void login(String accountID) {
		// Until DCAgent init has succeeded, login is refused, so nothing is recorded for an
		// uninitialised agent.
		if(!CacheFactory.initSucess){
			DCLogger.e("[DCAccount.login],error , agent not init");
			return;
		}
		// Both null and "" fall back to the default UID, which is how the no-argument login works.
		if(TextUtils.isEmpty(accountID)){
			accountID = AccountFactory.getUid();
		}
		// Both timestamps are reset to now, so a later needRelogin measures the interruption from
		// this login rather than from an older pause.
		CacheFactory.lastLoginTime = System.currentTimeMillis();
		CacheFactory.interruptTime = System.currentTimeMillis();
		AccountFactory.login(accountID);
		EventDebug.log("DCAccount", "login", "succ",accountID);
		EventNotify.notify(EventNotify.EventEnum.Login);
	}
	
	/**
	 * 登录（使用默认UID作为账号ID）
	 */
	public static void login() {
		login(null);
	}
	
	/**
	 * agent onResume时若中断超时则触发玩家登录场景
	 */
	static void reloginAfterInterrupt(Context ctx) {
		// Same timestamp reset as login, but without the init check or a new account id.
		// AccountFactory.setTotalOnline runs before the Relogin notification goes out.
		CacheFactory.lastLoginTime = System.currentTimeMillis();
		CacheFactory.interruptTime = System.currentTimeMillis();
		AccountFactory.setTotalOnline();
		EventNotify.notify(EventNotify.EventEnum.Relogin, ctx);
	}

	/**
	 * 注销
	 */
	public static void logout() {
		// Only the Logout notification is sent here; this method changes no login state itself.
		// When no account is logged in, it just logs the call.
		if(AccountFactory.isLogin()){
			EventNotify.notify(EventNotify.EventEnum.Logout);
			EventDebug.log("DCAccount", "logout", "succ");
		} else {
			EventDebug.log("DCAccount", "logout", "alreadyLogout");
		}
	}

	/**
	 * 设置账号类型
	 * 
	 * @param accountType
	 *            账号类型
	 */
	public static void setAccountType(int accountType) {
		// Every setter below begins with this same guard, and none of them stores anything when no
		// account is logged in.
		if (!AccountFactory.isLogin()) {
			EventDebug.log("DCAccount", "setAccountType", "noLogin");
			DCLogger.e("[DCAccount.setAccountType],error,not login");
			return;
		}
		AccountFactory.setAccountType(accountType);
		EventDebug.log("DCAccount", "setAccountType", "succ");
		EventNotify.notify(EventNotify.EventEnum.Account);
	}

	/**
	 * 设置账号类型
	 * 
	 * @param accountType
	 *            账号类型
	 */
	public static void setAccountType(AccountType accountType) {
		// Forwards the type's int code, so setAccountType(QQ) behaves like setAccountType(3).
		setAccountType(accountType.value());
	}

	/**
	 * 设置账号名称
	 * 
	 * 
	 * @param accountName
	 *            账号名称
	 */
	public static void setAccountName(String accountName) {
		if (!AccountFactory.isLogin()) {
			DCLogger.e("[DCAccount.setAccountName],error,not login");
			return;
		}
		AccountFactory.setAccountName(accountName);
		EventNotify.notify(EventNotify.EventEnum.Account);
	}

	/**
	 * 设置玩家等级
	 * 
	 * @param level
	 *            玩家等级
	 * */
	public static void setLevel(int level) {
		if (!AccountFactory.isLogin()) {
			DCLogger.e("[DCAccount.setLevel],error,not login");
			return;
		}
		AccountFactory.setLevel(level);
		EventNotify.notify(EventNotify.EventEnum.Account);

		//完成之前的等级关卡 开始下一关卡
		DCDatabaseManager.getInstance().insertEndLevelAsync(
				AccountFactory.getCurrentAccountId(),
				EventType.Level.val(), level);
		// The Level event is closed above with the new level, then a Level duration event is begun
		// with that level as its flag. For example, setLevel(5) ends the stored Level record with
		// 5 and begins one flagged "5". onEventBegin repeats the login check and applies its own
		// 36 limit to the id.
		DCAgent.onEventBegin(EventType.Level.val(), null,level + "");
	}

	/**
	 * 设置账户性别
	 * 
	 * @param gender
	 *            账户性别
	 * */
	public static void setGender(int gender) {
		if (!AccountFactory.isLogin()) {
			DCLogger.e("[DCAccount.setGender],error,not login");
			return;
		}
		AccountFactory.setGender(gender);
		EventNotify.notify(EventNotify.EventEnum.Account);
	}

	/**
	 * 设置账户性别
	 * 
	 * @param gender
	 *            账户性别
	 * */
	public static void setGender(Gender gender) {
		setGender(gender.value());
	}

	/**
	 * 账号标签
	 * 
	 * @param tag
	 *            标签名字
	 */
	public static void tag(String tag) {
		if (!AccountFactory.isLogin()) {
			DCLogger.e("[DCAccount.tag],error,not login");
			return;
		}
		AccountFactory.setTag(tag);
		EventNotify.notify(EventNotify.EventEnum.Account);
	}

	/**
	 * 取消账号标签
	 * 
	 * @param tag
	 *            标签名字
	 */
	public static void unTag(String tag) {
		if (!AccountFactory.isLogin()) {
			DCLogger.e("[DCAccount.unTag],error,not login");
			return;
		}
		AccountFactory.unSetTag(tag);
		EventNotify.notify(EventNotify.EventEnum.Account);
	}

	/**
	 * 设置账户的年龄
	 * 
	 * @param age
	 *            玩家实际的年龄
	 */
	public static void setAge(int age) {
		if (!AccountFactory.isLogin()) {
			DCLogger.e("[DCAccount.setAge],error,not login");
			return;
		}
		AccountFactory.setAge(age);
		EventNotify.notify(EventNotify.EventEnum.Account);
	}

	/**
	 * 设置账户的服务器名
	 * 
	 * @param server
	 *            服务器名字
	 */
	public static void setGameServer(String server) {
		if (!AccountFactory.isLogin()) {
			DCLogger.e("[DCAccount.setGameServer],error,not login");
			return;
		}
		// The server name goes through DCHelper.limit with 32 before it is stored.
		AccountFactory.setGameServer(DCHelper.limit(server, 32));
		EventNotify.notify(EventNotify.EventEnum.Account);
	}
}
