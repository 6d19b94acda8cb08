/*
 * Holds client configuration as a Jce struct: sync intervals, retry and upload timing, a debug
 * flag, a server time and four lists of strings. writeTo and readFrom walk the same thirteen
 * fields in the same order under tags 0 to 13, with tag 6 never used, and reading requires every
 * one of them. The list fields start out null and are only filled by readFrom or a setter. The two
 * upload times start at 1500 and 500 until a read overwrites them.
 */
package com.dataeye.data;

import com.dataeye.protocol.JceInputStream;
import com.dataeye.protocol.JceOutputStream;
import com.dataeye.protocol.JceStruct;

import java.util.ArrayList;

public final class DCConfig extends JceStruct implements Cloneable {

	public String className() {
		return "dd";
	}

	public String fullClassName() {
		return "dd";
	}

	public int syncIntval = 0;
	public int minSyncIntval = 0;
	public ArrayList<String> ipList = null;
	public int retryTime = 0;
	public int hisFilePassway = 0;
	/**
	 * These defaults only last until readFrom runs; because tags 5 and 7 are required, a
	 * successful read always replaces both.
	 */
	public int defaultUploadTimeMoblie = 1500;
	public int defaultUploadTimeWIFI = 500;
	public ArrayList<String> ipList1 = null;
	public ArrayList<String> ipList2 = null;
	public ArrayList<String> ipList3 = null;
	public int syncIntvalFirst3Mins = 0;
	public int serverTime = 0;
	public boolean isDebug = false;

	public int getSyncIntval() {
		return syncIntval;
	}

	public void setSyncIntval(int syncIntval) {
		this.syncIntval = syncIntval;
	}

	public int getMinSyncIntval() {
		return minSyncIntval;
	}

	public void setMinSyncIntval(int minSyncIntval) {
		this.minSyncIntval = minSyncIntval;
	}

	public ArrayList<String> getIpList() {
		return ipList;
	}

	public void setIpList(ArrayList<String> ipList) {
		this.ipList = ipList;
	}

	public int getRetryTime() {
		return retryTime;
	}

	public void setRetryTime(int retryTime) {
		this.retryTime = retryTime;
	}

	public int getHisFilePassway() {
		return hisFilePassway;
	}

	public void setHisFilePassway(int hisFilePassway) {
		this.hisFilePassway = hisFilePassway;
	}

	public int getDefaultUploadTimeMoblie() {
		return defaultUploadTimeMoblie;
	}

	public void setDefaultUploadTimeMoblie(int defaultUploadTimeMoblie) {
		this.defaultUploadTimeMoblie = defaultUploadTimeMoblie;
	}

	public int getDefaultUploadTimeWIFI() {
		return defaultUploadTimeWIFI;
	}

	public void setDefaultUploadTimeWIFI(int defaultUploadTimeWIFI) {
		this.defaultUploadTimeWIFI = defaultUploadTimeWIFI;
	}

	public ArrayList<String> getIpList1() {
		return ipList1;
	}

	public void setIpList1(ArrayList<String> ipList1) {
		this.ipList1 = ipList1;
	}

	public ArrayList<String> getIpList2() {
		return ipList2;
	}

	public void setIpList2(ArrayList<String> ipList2) {
		this.ipList2 = ipList2;
	}

	public ArrayList<String> getIpList3() {
		return ipList3;
	}

	public void setIpList3(ArrayList<String> ipList3) {
		this.ipList3 = ipList3;
	}

	public int getSyncIntvalFirst3Mins() {
		return syncIntvalFirst3Mins;
	}

	public void setSyncIntvalFirst3Mins(int syncIntvalFirst3Mins) {
		this.syncIntvalFirst3Mins = syncIntvalFirst3Mins;
	}

	public int getServerTime() {
		return serverTime;
	}

	public void setServerTime(int serverTime) {
		this.serverTime = serverTime;
	}

	public boolean getIsDebug() {
		return isDebug;
	}

	public void setIsDebug(boolean isDebug) {
		this.isDebug = isDebug;
	}

	@Override
	public void writeTo(JceOutputStream _os) {
		_os.write(syncIntval, 0);
		_os.write(minSyncIntval, 1);
		// Lists are written without a null check, so what a null list produces on the wire is
		// decided by JceOutputStream.
		_os.write(ipList, 2);
		_os.write(retryTime, 3);
		_os.write(hisFilePassway, 4);
		_os.write(defaultUploadTimeMoblie, 5);
		// Tag 6 is skipped between the two upload times, and readFrom skips it the same way;
		// giving tag 6 to a new field would need both methods changed together.
		_os.write(defaultUploadTimeWIFI, 7);
		_os.write(ipList1, 8);
		_os.write(ipList2, 9);
		_os.write(ipList3, 10);
		_os.write(syncIntvalFirst3Mins, 11);
		_os.write(serverTime, 12);
		_os.write(isDebug, 13);
	}

	@Override
	public void readFrom(JceInputStream _is) {
		this.setSyncIntval(_is.read(syncIntval, 0, true));
		this.setMinSyncIntval(_is.read(minSyncIntval, 1, true));
		// template list whose sample element tells the stream the element type
		if (null == cache_ipList) {
			cache_ipList = new ArrayList<String>();
			cache_ipList.add("");
		}
		// The stream's result is cast to ArrayList<String> without a runtime check before it
		// reaches the setter.
		this.setIpList((ArrayList<String>) _is.read(cache_ipList, 2, true));
		this.setRetryTime(_is.read(retryTime, 3, true));
		this.setHisFilePassway(_is.read(hisFilePassway, 4, true));
		this.setDefaultUploadTimeMoblie(_is.read(defaultUploadTimeMoblie, 5, true));
		this.setDefaultUploadTimeWIFI(_is.read(defaultUploadTimeWIFI, 7, true));
		if (null == cache_ipList1) {
			cache_ipList1 = new ArrayList<String>();
			cache_ipList1.add("");
		}
		this.setIpList1((ArrayList<String>) _is.read(cache_ipList1, 8, true));
		if (null == cache_ipList2) {
			cache_ipList2 = new ArrayList<String>();
			cache_ipList2.add("");
		}
		this.setIpList2((ArrayList<String>) _is.read(cache_ipList2, 9, true));
		if (null == cache_ipList3) {
			cache_ipList3 = new ArrayList<String>();
			cache_ipList3.add("");
		}
		this.setIpList3((ArrayList<String>) _is.read(cache_ipList3, 10, true));
		this.setSyncIntvalFirst3Mins(_is.read(syncIntvalFirst3Mins, 11, true));
		this.setServerTime(_is.read(serverTime, 12, true));
		this.setIsDebug(_is.read(isDebug, 13, true));
	}

	/**
	 * The template lists are static, so each is built once, on the first readFrom of any DCConfig,
	 * and then reused as the type sample for every later read of its tag.
	 */
	static ArrayList<String> cache_ipList;

	static ArrayList<String> cache_ipList1;

	static ArrayList<String> cache_ipList2;

	static ArrayList<String> cache_ipList3;

}
