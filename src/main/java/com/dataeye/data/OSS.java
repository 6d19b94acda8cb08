/*
 * Records a monitored call as a Jce struct: a monitor name, a caller description, a cost time, and
 * success and failure counts, all private with accessors. Tags 0 to 4 carry them in field order,
 * and every one of them is required when reading. _id stays local and is not serialized.
 */
package com.dataeye.data;

import com.dataeye.protocol.JceInputStream;
import com.dataeye.protocol.JceOutputStream;
import com.dataeye.protocol.JceStruct;

public final class OSS extends JceStruct implements Cloneable {

	public String className() {
		return "do";
	}

	public String fullClassName() {
		return "do";
	}

	private String monitorName = "";
	private String callerDesc1 = "";
	private long costTime = 0;
	private int succTimes = 0;
	private int failTimes = 0;
	private int _id;

	public String getMonitorName() {
		return monitorName;
	}

	public void setMonitorName(String monitorName) {
		this.monitorName = monitorName;
	}

	public String getCallerDesc1() {
		return callerDesc1;
	}

	public void setCallerDesc1(String callerDesc1) {
		this.callerDesc1 = callerDesc1;
	}

	public long getCostTime() {
		return costTime;
	}

	public void setCostTime(long costTime) {
		this.costTime = costTime;
	}

	public int getSuccTimes() {
		return succTimes;
	}

	public void setSuccTimes(int succTimes) {
		this.succTimes = succTimes;
	}

	public int getFailTimes() {
		return failTimes;
	}

	public void setFailTimes(int failTimes) {
		this.failTimes = failTimes;
	}

	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	@Override
	public void writeTo(JceOutputStream _os) {
		// The strings are written without a null check, so setting monitorName or callerDesc1 to
		// null leaves the outcome to JceOutputStream.
		_os.write(monitorName, 0);
		_os.write(callerDesc1, 1);
		_os.write(costTime, 2);
		_os.write(succTimes, 3);
		_os.write(failTimes, 4);
	}

	@Override
	public void readFrom(JceInputStream _is) {
		this.setMonitorName(_is.readString(0, true));
		this.setCallerDesc1(_is.readString(1, true));
		this.setCostTime(_is.read(costTime, 2, true));
		this.setSuccTimes(_is.read(succTimes, 3, true));
		this.setFailTimes(_is.read(failTimes, 4, true));
	}

	/**
	 * The empty override means this struct appends nothing to the buffer it is given.
	 */
	@Override
	public void display(StringBuilder _os, int _level) {
	}

}
