/*
 * Maps a fixed set of event kinds to the event-name strings that val() returns, one name per
 * constant.
 */
package com.dataeye;

public enum EventType {
	/**
	 * 等级任务事件
	 */
	Level("_DESelf_Level"),
	/**
	 * 任务事件
	 */
	Mission("_DESelf_Mission"),
	/**
	 * 次数事件
	 */
	EventCount("_DESelf_Count"),
	/**
	 * 调试事件
	 */
	EventDebug("_DESelf_Debug");
	
	private String eventId;
	EventType(String eventId) {
		this.eventId = eventId;
	}
	public String val() {
		return eventId;
	}
}
