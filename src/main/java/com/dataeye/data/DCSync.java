/*
 * One upload record: device and account fields, user info, and the five row lists. writeTo lays
 * out tags 0 to 21 in rising order, which is the order JceInputStream.skipToTag relies on.
 * readFrom reads the tags back in that same order. Six strings may be left out when null; every
 * other field is always written. Lists are built from one-element templates made by sampleList, so
 * the stream knows each element's struct type.
 */
package com.dataeye.data;

import com.dataeye.protocol.JceInputStream;
import com.dataeye.protocol.JceOutputStream;
import com.dataeye.protocol.JceStruct;

import java.util.ArrayList;

/**
 * One upload: device and account fields, user info, and the stored rows, tags 0 to 21. Strings
 * that may be unknown (null) are left out and read back as optional.
 */
public final class DCSync extends JceStruct implements Cloneable {

	public String appId = "";
	public String channelId = "";
	public String appVersion = "";
	public String uid = "";
	public String accountId = "";
	public String gameServer = "";
	public String resolution = "";
	public String operSystem = "";
	public String brand = "";
	public int accountType = 0;
	public int gender = 0;
	public int age = 0;
	public int netType = 0;
	public UserInfo userInfo = new UserInfo();
	public String ssid = "";
	public long totalOnlineTime = 0;
	public String userTag = "";
	/**
	 * A null list is encoded as a zero-length list, so after a round trip this becomes an empty
	 * list, not null.
	 */
	public ArrayList<Online> onlineList = null;
	public ArrayList<Payment> paymentList = null;
	public ArrayList<Event> eventList = null;
	public ArrayList<OSS> ossList = null;
	public ArrayList<ErrorReport> errorReportList = null;

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}

	public void setSsid(String ssid) {
		this.ssid = ssid;
	}

	public void setTotalOnlineTime(long totalOnlineTime) {
		this.totalOnlineTime = totalOnlineTime;
	}

	public void setUserTag(String userTag) {
		this.userTag = userTag;
	}

	public void setOnlineList(ArrayList<Online> onlineList) {
		this.onlineList = onlineList;
	}

	public void setPaymentList(ArrayList<Payment> paymentList) {
		this.paymentList = paymentList;
	}

	public void setEventList(ArrayList<Event> eventList) {
		this.eventList = eventList;
	}

	public void setOssList(ArrayList<OSS> ossList) {
		this.ossList = ossList;
	}

	public void setErrorReportList(ArrayList<ErrorReport> errorReportList) {
		this.errorReportList = errorReportList;
	}

	@Override
	public void writeTo(JceOutputStream _os) {
		_os.write(appId, 0);
		if (null != channelId) {
			_os.write(channelId, 1);
		}
		if (null != appVersion) {
			_os.write(appVersion, 2);
		}
		_os.write(uid, 3);
		if (null != accountId) {
			_os.write(accountId, 4);
		}
		if (null != gameServer) {
			_os.write(gameServer, 5);
		}
		_os.write(resolution, 6);
		_os.write(operSystem, 7);
		_os.write(brand, 8);
		_os.write(accountType, 9);
		_os.write(gender, 10);
		_os.write(age, 11);
		_os.write(netType, 12);
		// Written as a nested struct between STRUCT_BEGIN and STRUCT_END heads; a null userInfo
		// throws, since write(JceStruct) calls writeTo on it.
		_os.write(userInfo, 13);
		if (null != ssid) {
			_os.write(ssid, 14);
		}
		// Although a long, it shrinks to the narrowest integer width that holds it, e.g. 0 becomes
		// a head byte alone.
		_os.write(totalOnlineTime, 15);
		if (null != userTag) {
			_os.write(userTag, 16);
		}
		_os.write(onlineList, 17);
		_os.write(paymentList, 18);
		_os.write(eventList, 19);
		_os.write(ossList, 20);
		_os.write(errorReportList, 21);
	}

	@Override
	public void readFrom(JceInputStream _is) {
		appId = _is.readString(0, true);
		channelId = _is.readString(1, false);
		appVersion = _is.readString(2, false);
		uid = _is.readString(3, true);
		accountId = _is.readString(4, false);
		gameServer = _is.readString(5, false);
		resolution = _is.readString(6, true);
		operSystem = _is.readString(7, true);
		brand = _is.readString(8, true);
		accountType = _is.read(accountType, 9, true);
		gender = _is.read(gender, 10, true);
		age = _is.read(age, 11, true);
		netType = _is.read(netType, 12, true);
		// cache_userInfo is only a template: read builds a fresh instance of its class, so the
		// shared static object is never filled.
		userInfo = (UserInfo) _is.read(cache_userInfo, 13, true);
		ssid = _is.readString(14, false);
		totalOnlineTime = _is.read(totalOnlineTime, 15, true);
		userTag = _is.readString(16, false);
		// Each list tag is required, so an absent one throws JceDecodeException; each call builds
		// a fresh one-element template list.
		onlineList = (ArrayList<Online>) _is.read(sampleList(new Online()), 17, true);
		paymentList = (ArrayList<Payment>) _is.read(sampleList(new Payment()), 18, true);
		eventList = (ArrayList<Event>) _is.read(sampleList(new Event()), 19, true);
		ossList = (ArrayList<OSS>) _is.read(sampleList(new OSS()), 20, true);
		errorReportList = (ArrayList<ErrorReport>) _is.read(sampleList(new ErrorReport()), 21, true);
	}

	/**
	 * template list whose sample element tells the stream the element type
	 */
	private static <T> ArrayList<T> sampleList(T sampleItem) {
		// read looks only at element 0 to learn the element type; the sample itself is never
		// returned.
		ArrayList<T> list = new ArrayList<T>();
		list.add(sampleItem);
		return list;
	}

	/**
	 * Shared by every DCSync; only its class is used, by readFrom above.
	 */
	static UserInfo cache_userInfo = new UserInfo();

}
