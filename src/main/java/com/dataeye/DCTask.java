/*
 * Tracks game tasks as paired begin and end events keyed by task id, only while an account is
 * logged in. begin sends a one-off begin event and also opens a timed end event through
 * DCAgent.onEventBegin. complete and fail close that end event through DCAgent.onEventEnd, adding
 * result "1" or "0" and the player's current level. The taskId passed to them should therefore
 * match the one given to begin.
 */
package com.dataeye;

import android.text.TextUtils;

import com.dataeye.utils.AccountFactory;
import com.dataeye.utils.DCHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * 任务统计使用DataEye的接口，可接收任务的开始和完成及失败统计<br>
 * 
 */
public class DCTask {
	/**
	 * 任务类型枚举
	 */
	public enum TaskType {
		GuideLine(1,"\ufffd\ufffd\u7248\ufffd\ufffd\u6d60\u8bf2\ufffd\ufffd"),
		MainLine(2,"\u6d93\u8364\u568e\u6d60\u8bf2\ufffd\ufffd"),
		BranchLine(3,"\ufffd\ufffd\ufffd\u7efe\u5938\u6362\ufffd\ufffd\ufffd"),
		Daily(4,"\ufffd\ufffd\u30e5\u7236\u6d60\u8bf2\ufffd\ufffd"),
		Activity(5,"\u5a32\u8bf2\ufffd\u3124\u6362\ufffd\ufffd\ufffd"),
		Other(6,"\ufffd\ufffd\u6735\ufffd\ufffd\u6d60\u8bf2\ufffd\ufffd");
		
		/**
		 * Numeric code sent in events; the constructor's second argument is not kept.
		 */
		int id;
		TaskType(int typeId,String typeName)
		{
			this.id=	typeId;
		}
		public int	val()
		{
			return	this.id;
		}
		public	static	 TaskType typeId2Type(int typeId)
		{
			 // Maps 1 to 6 onto the constants in order; any other number, e.g. 0 or 7, falls back
			 // to Other.
			 switch(typeId)
			 {
			 case 1:return	TaskType.GuideLine;
			 case 2: return	TaskType.MainLine;
			 case 3: return	TaskType.BranchLine;
			 case 4: return TaskType.Daily;
			 case 5: return TaskType.Activity;
			 case 6: return TaskType.Other;
			default: return TaskType.Other;
			 }
		}
	}
	/**
	 *  任务开始统计
	 * @param taskId     任务标识，名称必须前后一致（必须参数）
	 * @param taskType   任务类型，任务类型定义如下：1 代表新手引导任务， 2 代表主线任务，3 代表支线任务，
	 * 					               4 代表日常任务，5 代表活动任务，6 代表其他任务（必须参数）
	 */
	public static void begin(String taskId, TaskType taskType){
		if(AccountFactory.isLogin()){
			Map<String, String> eventMap = new HashMap<String, String>();
			eventMap.put("taskId", taskId);
			// The type is sent as its numeric code, e.g. Daily as "4".
			eventMap.put("taksType", taskType.val()+"");
			// taskId is passed as the extra argument to both calls, and complete and fail pass the
			// same value to onEventEnd.
			DCAgent.onEvent("_DESelf_TaskBegin", eventMap,taskId);
			DCAgent.onEventBegin("_DESelf_TaskEnd", eventMap,taskId);
		}
		
	}
	/**
	 * 任务开始统计
	 * @param taskId     任务标识，名称必须前后一致（必须参数）
	 * @param taskType   任务类型，任务类型定义如下：1 代表新手引导任务， 2 代表主线任务，3 代表支线任务，
	 * 					               4 代表日常任务，5 代表活动任务，6 代表其他任务（必须参数）
	 */
	public static void begin(String taskId, int taskType){
		TaskType type = TaskType.typeId2Type(taskType);
		begin(taskId,type);
	
	}
	/**
	 * 任务完成统计
	 * @param taskId     任务标识，名称必须前后一致（必须参数）
	 */
	public static void complete(String taskId){
		if(AccountFactory.isLogin()){
			Map<String, String> eventMap = new HashMap<String, String>();
			eventMap.put("taskId", taskId);
			eventMap.put("result", "1");
			// The level is read at completion time, not at begin.
			eventMap.put("level", AccountFactory.getCurrentAccountInfo().getLevel()+"");
			DCAgent.onEventEnd("_DESelf_TaskEnd", eventMap,taskId);
		}
	}
	/**
	 * 任务失败统计
	 * @param reason   失败原因，如果为null或空，统一为├-┤；
	 *                      长度在0到128字节之间（必须参数）
	 * @param taskId   任务标识，名称必须和任务开始中的参数一致（必须参数）
	 */
	public static void fail(String taskId, String reason){
		if(AccountFactory.isLogin()){
			// An empty reason becomes "-", and longer ones are cut to 128 by DCHelper.limit.
			reason = TextUtils.isEmpty(reason) ? "-" : DCHelper.limit(reason, 128);
			Map<String, String> eventMap = new HashMap<String, String>();
			eventMap.put("taskId", taskId);
			eventMap.put("result", "0");
			eventMap.put("level", AccountFactory.getCurrentAccountInfo().getLevel()+"");
			eventMap.put("reason", reason);
			DCAgent.onEventEnd("_DESelf_TaskEnd", eventMap,taskId);
		}
	}
}
