/*
 * Main SDK entry point. It initialises the shared SDK state once, follows the host's resume and
 * pause calls, and queues custom events. init runs the permission check and the setup steps in
 * order, and it only counts as done when CacheFactory.initSucess is set. Every other entry point
 * checks that flag, or a logged-in account, before doing anything. onPause records an interruption
 * time and removes the network receiver. onResume re-runs init if needed, uses that interruption
 * time to decide on a relogin, and registers the receiver again. The event methods limit the id
 * and pass begin or end records to DCDatabaseManager's async inserts, usually followed by an Event
 * notification.
 */
package com.dataeye;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.dataeye.utils.AccountFactory;
import com.dataeye.utils.CacheFactory;
import com.dataeye.utils.Connectivity;
import com.dataeye.utils.DBAsyncUtil;
import com.dataeye.utils.DCDatabaseManager;
import com.dataeye.utils.DCHelper;
import com.dataeye.utils.DCLogger;
import com.dataeye.utils.DeviceInfo;
import com.dataeye.utils.ErrorHandler;
import com.dataeye.utils.EventNotify;
import com.dataeye.utils.NotifyLoop;
import com.dataeye.utils.SharedPerfUtils;
import com.dataeye.utils.UploadConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * DataEye数据统计分析SDK主类。
 * 
 * 使用说明： 可参照以下Demo步骤 Main Activity onResume和onPause方法中增加相应代码 
 * <pre>
 *  &commat;Override 
 *  protected void onResume() { 
 *      super.onResume(); 
 *      DCAgent.onResume(this);
 *  } 
 *  &commat;Override 
 *  protected void onPause() { 
 *      super.onPause(); 
 *      DCAgent.onPause(this);
 *  } 
 * </pre>
 *
 */
public class DCAgent {
	private DCAgent() {
	}

	/**
	 * App启动默认初始化方法
	 * <p>Application(可在AndroidManifest.xml中声明android:name="xxx.Application")或者Activity的onCreate()中调用。</p>
	 * @param ctx
	 * 			上下文对象
	 * @param appID
	 * 			应用程序APP_ID
	 * @param channel
	 * 			渠道号
	 */
	public static void initConfig(final Context ctx, String appID, String channel) {
		// Any exception from initialisation is logged and swallowed, so a failed setup never
		// reaches the caller.
		try {
			DCLogger.i("[DCAgent.initConfig] invoke!");
			init(ctx, appID, channel);
		} catch (Exception e) {
			DCLogger.e("[DCAgent.initConfig]:error,"+e.getMessage());
		}
	}

	/**
	 * App恢复时调用
	 * 
	 * <p>通常在Activity的onResume()中调用</p>
	 */
	public static void onResume(final Context ctx) {
		// Throwable is caught, so nothing raised inside the SDK propagates into the host
		// Activity's lifecycle callback.
		try {
			DCLogger.i("[DCAgent.onResume] invoke!");
			
			// This call also makes onResume a lazy initialiser, passing null appID and channel.
			// Once initSucess is set, init returns at once.
			init(ctx,null,null);
			if(!CacheFactory.initSucess){
				DCLogger.e("[DCAgent.onResume] not init!");
				return;
			}
			NotifyLoop.resume();
			// The relogin check only runs for a logged-in account. It compares the current time
			// with the pause time stored by onPause.
			if(AccountFactory.isLogin()){
				if(needRelogin()){
					DCAccount.reloginAfterInterrupt(ctx);
					EventNotify.notify(EventNotify.EventEnum.Relogin, ctx);
				}
			}
			// registerReceiver unregisters first, so repeated onResume calls without a matching
			// onPause still leave only one registration.
			registerReceiver(ctx);
			ErrorHandler.init(ctx);
			EventNotify.notify(EventNotify.EventEnum.Resume, ctx);
		} catch (Throwable t) {
			DCLogger.e("[DCAgent.onResume]:error,"+t.getMessage());
		}
	}
	/**
	 * 检查是否需要重新登陆
	 */
	static boolean needRelogin() {
		long currTime = System.currentTimeMillis();
		// The comparison is strict, with interruptTime 0 meaning no pause or login has been
		// recorded. Paused at time T, a resume at T + CHECK_INTERRUPT_TIME_SPAN + 1 ms returns
		// true, while a resume at exactly T + span returns false.
		if(CacheFactory.interruptTime != 0
				&& currTime-CacheFactory.interruptTime > CacheFactory.CHECK_INTERRUPT_TIME_SPAN){
			return true;
		}else{
			return false;
		}
	}

	/**
	 * App暂停时调用
	 * 
	 * <p>通常在Activity的onPause()中调用</p>
	 */
	public static void onPause(final Context ctx) {
		try {
			DCLogger.i("[DCAgent.onPause] invoke!");
			// When not initialised, onPause returns before touching interruptTime, so an
			// uninitialised agent never triggers a relogin.
			if(!CacheFactory.initSucess){
				DCLogger.e("[DCAgent.onPause] not init!");
				return;
			}
			// The pause time is stored once and handed to loginInterrupt, so both this method and
			// needRelogin use the same instant.
			CacheFactory.interruptTime = System.currentTimeMillis();
			CacheFactory.loginInterrupt(CacheFactory.interruptTime,null);
			unRegisterReceiver(ctx);
			
			EventNotify.notify(EventNotify.EventEnum.Pause, ctx);
			NotifyLoop.pause();
		} catch (Throwable t) {
			DCLogger.e("[DCAgent.onPause]:error,"+t.getMessage());
		}
	}
	
	/**
	 * 
	 * @param ctx
	 * @param appId			appid
	 * @param channelId		渠道号
	 */
	static void init(final Context ctx,final String appId,final String channelId){
		// After one successful run every later call is a no-op. A call that failed earlier retries
		// the whole sequence from the start.
		if(CacheFactory.initSucess){
			return;
		}
		// All three entries of PERMISSION_LIST must be granted. Otherwise init stops with
		// initSucess still false, and every guarded entry point stays inactive.
		if(!DCHelper.checkPermission(ctx, PERMISSION_LIST)){
			DCLogger.e("[DCAgent.init]: failed,cause permission miss.");
			return;
		}
		DCDatabaseManager.initInstance(ctx);
		
		SharedPerfUtils.init(ctx);
		Connectivity.init(ctx);
		DeviceInfo.init(ctx, appId, channelId);
		// If device information could not be set up, init stops before the config, account and
		// upload steps, again leaving initSucess false.
		if(!DeviceInfo.isDeviceInit){
			DCLogger.e("[DCAgent.init]: failed,cause device info not init.");
			return;
		}
		
		DCConfigParams.init();
		AccountFactory.init(ctx);
		UploadConfig.init(ctx);
		// initDone decides success, which is why initSucess is checked again immediately after it.
		CacheFactory.initDone();
		
		if (CacheFactory.initSucess) {
			// The online config request is queued on DBAsyncUtil's handler instead of running
			// inline in init.
			DBAsyncUtil.getHandler().post(new Runnable() {
				public void run() {
					UploadConfig.reqOnlineConfig(ctx);
				}
			});
			// 开启循环信息
			NotifyLoop.start();
		} else {
			DCLogger.e("[DCAgent.init] fail,[reqOnlineConfig][NotifyLoop] not start");
		}
	}

	/**
	 * 添加自定义事件，同事件ID重复发生时，次数叠加
	 * 
	 * @param eventId
	 *            自定义事件ID
	 */
	public static void onEvent(String eventId) {
		// Stored as a begin record with begin time 0, a flag made from the current time, no args
		// and duration 0.
		if (AccountFactory.isLogin()) {
			// The limit is applied before the id is stored or used as a map key, so later lookups
			// see the limited form.
			eventId = DCHelper.limit(eventId, 36);
			String eventFlag = DCHelper.getCurrentTime() + "";
			DCDatabaseManager.getInstance().insertEventBeginAsync(
					AccountFactory.getCurrentAccountId(), eventId, 0, eventFlag,
					null, 0);
			
			EventNotify.notify(EventNotify.EventEnum.Event);
		} else {
			DCLogger.e("[DCAgent.onEvent],error,not login");
		}
	}

	/**
	 * 添加自定义计数事件
	 * 
	 * @param eventId
	 *            自定义事件ID
	 */
	public static void onEventCount(String eventId) {
		if (AccountFactory.isLogin()) {
			eventId = DCHelper.limit(eventId, 36);
			// A count of 1 per call; the overload below passes the caller's accumulate value
			// unchanged.
			DCDatabaseManager.getInstance().insertEventCountAsync(
					AccountFactory.getCurrentAccountId(), eventId, 1);
			
			EventNotify.notify(EventNotify.EventEnum.Event);
		} else {
			DCLogger.e("[DCAgent.onEventCount],error,not login");
		}
	}

	/**
	 * 添加自定义计数事件
	 * 
	 * @param eventId
	 *            自定义事件ID
	 * @param accumulate
	 *            此次叠加的数
	 */
	public static void onEventCount(String eventId, int accumulate) {
		if (AccountFactory.isLogin()) {
			eventId = DCHelper.limit(eventId, 36);
			DCDatabaseManager.getInstance().insertEventCountAsync(
					AccountFactory.getCurrentAccountId(), eventId, accumulate);
			
			EventNotify.notify(EventNotify.EventEnum.Event);
		} else {
			DCLogger.e("[DCAgent.onEventCount],error,not login");
		}
	}

	/**
	 * 添加自定义事件, 附带事件属性
	 * 例如:onEvent("A",argsMap)
	 * 
	 * @param eventId
	 *            自定义事件ID
	 * @param args
	 *            事件属性
	 */
	public static void onEvent(String eventId, Map<String, String> args) {
		if (AccountFactory.isLogin()) {
			eventId = DCHelper.limit(eventId, 36);
			String eventFlag = DCHelper.getCurrentTime() + "";
			DCDatabaseManager.getInstance().insertEventBeginAsync(
					AccountFactory.getCurrentAccountId(), eventId, 0, eventFlag,
					args, 0);
			
			EventNotify.notify(EventNotify.EventEnum.Event);
		} else {
			DCLogger.e("[DCAgent.onEvent],error,not login");
		}
	}
	/**
	 * 添加自定义事件, 附带事件属性和事件标志ID
	 * 例如:onEvent("A",args,"id")
	 * 
	 * @param eventId
	 *            自定义事件ID
	 * @param args
	 *            事件属性
	 * @param eventFlagId
	 *            事件标志ID
	 */
	public static void onEvent(String eventId, Map<String, String> args, String eventFlagId) {
		if (AccountFactory.isLogin()) {
			eventId = DCHelper.limit(eventId, 36);
			// The caller's flag replaces the time-based one and is passed as given.
			DCDatabaseManager.getInstance().insertEventBeginAsync(
					AccountFactory.getCurrentAccountId(), eventId, 0, eventFlagId,
					args, 0);
			
			EventNotify.notify(EventNotify.EventEnum.Event);
		} else {
			DCLogger.e("[DCAgent.onEvent],error,not login");
		}
	}

	/**
	 * 添加自定义事件
	 * 
	 * @param eventId	自定义事件ID
	 * @param label	标签名字
	 */
	public static void onEvent(String eventId, String label) {
		if (AccountFactory.isLogin()) {
			eventId = DCHelper.limit(eventId, 36);
			String eventFlag = DCHelper.getCurrentTime() + "";
			// The label is stored under the limited event id as key: onEvent("buy", "sword")
			// stores args {"buy": "sword"}.
			HashMap<String, String> argMap = new HashMap<String, String>();
			argMap.put(eventId, label);
			DCDatabaseManager.getInstance().insertEventBeginAsync(
					AccountFactory.getCurrentAccountId(), eventId, 0, eventFlag,
					argMap, 0);
			EventNotify.notify(EventNotify.EventEnum.Event);
		} else {
			DCLogger.e("[DCAgent.onEvent],error,not login");
		}
	}

	/**
	 * 添加持续时间统计事件
	 * 
	 * @param eventId
	 *            自定义事件ID
	 * @param duration
	 *            自定义事件持续时间
	 */
	public static void onEventDuration(String eventId, long duration) {
		if (AccountFactory.isLogin()) {
			eventId = DCHelper.limit(eventId, 36);
			String eventFlag = DCHelper.getCurrentTime() + "";
			// The same begin-record shape as onEvent, except that the caller's duration takes the
			// place of 0.
			DCDatabaseManager.getInstance().insertEventBeginAsync(
					AccountFactory.getCurrentAccountId(), eventId, 0, eventFlag,
					null, duration);
			
			EventNotify.notify(EventNotify.EventEnum.Event);
		} else {
			DCLogger.e("[DCAgent.onEventDuration],error,not login");
		}
	}
	
	/**
	 * 添加持续时间统计事件
	 * 
	 * @param eventId
	 *            自定义事件ID
	 * @param label
	 *            标签名字
	 * @param duration
	 *            自定义事件持续时间
	 */
	public static void onEventDuration(String eventId, String label, long duration) {
		if (AccountFactory.isLogin()) {
			eventId = DCHelper.limit(eventId, 36);
			String eventFlag = DCHelper.getCurrentTime() + "";
			Map<String, String> argMap = new HashMap<String, String>();
			argMap.put(eventId, label);
			DCDatabaseManager.getInstance().insertEventBeginAsync(
					AccountFactory.getCurrentAccountId(), eventId, 0, eventFlag,
					argMap, duration);
			EventNotify.notify(EventNotify.EventEnum.Event);
		} else {
			DCLogger.e("[DCAgent.onEventDuration],error,not login");
		}
	}

	/**
	 * 添加持续时间统计事件
	 * 
	 * @param eventId
	 *            自定义事件ID
	 * @param args
	 *            事件属性
	 * @param duration
	 *            自定义事件持续时间
	 */
	public static void onEventDuration(String eventId, Map<String, String> args, long duration) {
		if (AccountFactory.isLogin()) {
			eventId = DCHelper.limit(eventId, 36);
			String eventFlag = DCHelper.getCurrentTime() + "";
			DCDatabaseManager.getInstance().insertEventBeginAsync(
					AccountFactory.getCurrentAccountId(), eventId, 0, eventFlag,
					args, duration);
			
			EventNotify.notify(EventNotify.EventEnum.Event);
		} else {
			DCLogger.e("[DCAgent.onEventDuration],error,not login");
		}
	}

	/**
	 * 持续事件开始（使用时间戳作为标识区分相同事件）
	 * 
	 * @param eventId
	 *            事件ID
	 */
	public static void onEventBegin(String eventId) {
		// Unlike onEvent, this passes the current time as begin time and "" as flag. Unlike the
		// end methods, it sends no Event notification.
		if (AccountFactory.isLogin()) {
			eventId = DCHelper.limit(eventId, 36);
			String accountId = AccountFactory.getCurrentAccountId();
			int eventBeginTime = DCHelper.getCurrentTime();
			DCDatabaseManager.getInstance().insertEventBeginAsync(accountId,
					eventId, eventBeginTime, "", null, 0);
		} else {
			DCLogger.e("[DCAgent.onEventBegin],error,not login");
		}
	}
	
	/**
	 * 持续事件结束
	 * 
	 * @param eventId
	 *            事件ID
	 */
	public static void onEventEnd(String eventId) {
		if (AccountFactory.isLogin()) {
			eventId = DCHelper.limit(eventId, 36);
			String accountId = AccountFactory.getCurrentAccountId();
			// Ends with flag "", the same flag that the one-argument onEventBegin stores.
			DCDatabaseManager.getInstance().insertEventEndAsync(accountId,
					eventId,	"");
			
			EventNotify.notify(EventNotify.EventEnum.Event);
		} else {
			DCLogger.e("[DCAgent.onEventEnd],error,not login");
		}
	}
	/**
	 * 持续事件开始（使用时间戳作为标识区分相同事件）
	 * 
	 * @param eventId
	 *            事件ID
	 */
	public static void onEventBegin(String eventId, Map<String, String> args) {
		if (AccountFactory.isLogin()) {
			eventId = DCHelper.limit(eventId, 36);
			String accountId = AccountFactory.getCurrentAccountId();
			int eventBeginTime = DCHelper.getCurrentTime();
			DCDatabaseManager.getInstance().insertEventBeginAsync(accountId,
					eventId, eventBeginTime, "", args, 0);
		} else {
			DCLogger.e("[DCAgent.onEventBegin],error,not login");
		}
	}
	/**
	 * 持续事件开始
	 * 
	 * @param eventId
	 *            事件ID
	 * @param args
	 * 			传递的参数
	 * @param eventFlagId
	 * 			事件之间相互区分的标志ID
	 */
	public static void onEventBegin(String eventId, Map<String, String> args, String eventFlagId) {
		if (AccountFactory.isLogin()) {
			eventId = DCHelper.limit(eventId, 36);
			String accountId = AccountFactory.getCurrentAccountId();
			int eventBeginTime = DCHelper.getCurrentTime();
			// The caller's flag is stored with the begin time; the matching onEventEnd overloads
			// take a flag to pass along with the end record.
			DCDatabaseManager.getInstance().insertEventBeginAsync(accountId,
					eventId, eventBeginTime, eventFlagId, args, 0);
		} else {
			DCLogger.e("[DCAgent.onEventBegin],error,not login");
		}
	}
	/**
	 * 持续事件结束
	 * 
	 * @param eventId
	 *            事件ID
	 * @param eventFlag
	 * 			事件之间相互区分的标志ID
	 */
	public static void onEventEnd(String eventId, String eventFlag) {
		if (AccountFactory.isLogin()) {
			eventId = DCHelper.limit(eventId, 36);
			String accountId = AccountFactory.getCurrentAccountId();
			DCDatabaseManager.getInstance().insertEventEndAsync(accountId,
					eventId,	eventFlag);
			
			EventNotify.notify(EventNotify.EventEnum.Event);
		} else {
			DCLogger.e("[DCAgent.onEventEnd],error,not login");
		}
	}
	/**
	 * 持续事件结束
	 * 
	 * @param eventId 与开始函数的eventId相同
	 * @param args 事件参数
	 * @param eventFlag 同onEventBegin eventFlagId
	 */
	public static void onEventEnd(String eventId, Map<String, String> args, String eventFlag) {
		if (AccountFactory.isLogin()) {
			eventId = DCHelper.limit(eventId, 36);
			String accountId = AccountFactory.getCurrentAccountId();
			// This end overload also carries args to the end record, on top of the id and flag.
			DCDatabaseManager.getInstance().insertEventEndAsync(accountId,
					eventId, args,  eventFlag);
			EventNotify.notify(EventNotify.EventEnum.Event);
		} else {
			DCLogger.e("[DCAgent.onEventEnd],error,not login");
		}
	}
	
	/**
	 * 关闭日志打印
	 */
	public static void setDebugOff() {
		DCLogger.setDebugOff();
	}
	/***---------------------------------------------------网络监测-------------------------------------------------***/
	/*
	 * 权限
	 */
	final static String[] PERMISSION_LIST = new String[]{
			Manifest.permission.INTERNET,
			Manifest.permission.ACCESS_NETWORK_STATE,
			Manifest.permission.READ_PHONE_STATE
	};

	/**
	 * Tracks whether the receiver is currently registered, so it is only unregistered after a
	 * registration.
	 */
	private static boolean isRegistered = false;
	/**
	 * 网络变化接收器
	 */
	private static BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Only connectivity broadcasts with a usable network trigger work. The network info is
			// refreshed before the change is announced, so listeners see current values.
			if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)
					&& DCHelper.isNetworkAvailable(context)) { // 网络变化且网络可用
				DeviceInfo.initNetwork(context);
				Connectivity.init(context);
				
				EventNotify.notifyNetworkChange(context);
			}
		}

	};
	
	private static void registerReceiver(final Context ctx){
		// Clearing any earlier registration first keeps at most one active registration.
		unRegisterReceiver(ctx);
		
		IntentFilter intentFilter = new IntentFilter();
	    intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
	    ctx.registerReceiver(receiver, intentFilter);
	    isRegistered = true;
	}
	private static void unRegisterReceiver(final Context ctx){
		// The flag check skips unregistering when nothing is registered. Any error from
		// unregisterReceiver is logged rather than thrown.
		if(isRegistered && receiver != null){
			try {
				ctx.unregisterReceiver(receiver);
			} catch (Throwable t) {
				DCLogger.e("[DCAgent.onResume]:before registerReceiver unRegisterReceiver error,"+t.getMessage());
			}
		}
		// The flag is reset even if unregistering threw, so the next registerReceiver starts from
		// a cleared state.
		isRegistered = false;
	}
}
