/*
 * Records the outcome and duration of one network or interface call per invocation, only for a
 * logged-in account. Each call builds a monitor record holding the name trimmed to 16 by
 * DCHelper.limit, the caller description, a success or failure count of one, and the elapsed time.
 * The record is queued for asynchronous storage under the current account id, and then a Monitor
 * notification is fired.
 */
package com.dataeye;

import android.text.TextUtils;

import com.dataeye.data.OSS;
import com.dataeye.utils.AccountFactory;
import com.dataeye.utils.DCDatabaseManager;
import com.dataeye.utils.DCHelper;
import com.dataeye.utils.DCLogger;
import com.dataeye.utils.EventNotify;

/**
 * 网络监测<br>
 * 追踪网络调用，监控并记录接口的服务质量；建议用在启动阶段、登陆阶段、购买阶段、RPC请求等。<br>
 */
public class DCMonitor {
	private DCMonitor(){}
	public  static final String DC_Deafault_Monitor_Wifi = "_dc_oss_def_wifi";
	public  static final String DC_Deafault_Monitor_Mobile = "_dc_oss_def_mobi";
	/**
	 * 增加接口（网络）监控数据
	 * @param monitorName 接口（网络）名称
	 * @param isSucc      接口（网络）访问是否成功，如果成功则请填写 true，失败则填写 false
	 * @param costTime    接口（网络）访问花费的时间长短（以毫秒为单位）
	 */
	public static void addMonitor(String monitorName,boolean isSucc, long costTime){
		// The short form passes "" as callerDesc, so it always takes the empty-description log
		// branch below, but the record is still stored.
		addMonitor(monitorName,"",isSucc,costTime);
	}
	
	/**
	 * 增加接口（网络）监控数据
	 * @param monitorName 接口（网络）名称
	 * @param callerDesc  调用接口的模块名称，应该对客户来说易懂
	 * @param isSucc      接口（网络）访问是否成功，如果成功则请填写 true，失败则填写 false
	 * @param costTime    接口（网络）访问花费的时间长短（以毫秒为单位）
	 */
	@Deprecated
	public static void addMonitor(String monitorName, String callerDesc, boolean isSucc, long costTime){
		if(!AccountFactory.isLogin())
			return;
		// An empty name or description is only logged; the record is still built and stored.
		if(TextUtils.isEmpty(monitorName)||TextUtils.isEmpty(callerDesc)){
			DCLogger.i("[DCMonitor.addMonitor]:monitorName or callerDesc empty.");
			
		}
		OSS oss = new OSS();
		oss.setMonitorName(DCHelper.limit(monitorName, 16));
		oss.setCallerDesc1(callerDesc);
		// Each call counts as exactly one attempt: success gives 1 success and 0 failures, and
		// failure the reverse.
		if(isSucc)
		{
			oss.setFailTimes(0);
			oss.setSuccTimes(1);
		}
		else
		{
			oss.setFailTimes(1);
			oss.setSuccTimes(0);
		}
		oss.setCostTime(costTime);
		DCDatabaseManager.getInstance().insertMonitorAsync(AccountFactory.getCurrentAccountId(), oss);
		EventNotify.notify(EventNotify.EventEnum.Monitor);
	}
	
}
