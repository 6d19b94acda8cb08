/*
 * Request for online parameters. writeTo emits tags 0 to 6 in rising order, as JceInputStream
 * needs, and drops the channel and app version when they are null. readFrom mirrors writeTo: those
 * two tags are optional and come back null when absent, and the rest are required.
 */
package com.dataeye.data;

import com.dataeye.protocol.JceInputStream;
import com.dataeye.protocol.JceOutputStream;
import com.dataeye.protocol.JceStruct;

/**
 * Online parameters request with tags 0 to 6; the etag is the one of the parameters kept.
 */
public final class DCReqConfigParams extends JceStruct implements Cloneable {

	public String appId = "";
	public String channelId = "";
	public String uid = "";
	public String accountId = "";
	public String appVersion = "";
	public byte platformType = 0;
	public String etag = "";

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public void setPlatformType(byte platformType) {
		this.platformType = platformType;
	}

	public void setEtag(String etag) {
		this.etag = etag;
	}

	@Override
	public void writeTo(JceOutputStream _os) {
		_os.write(appId, 0);
		// channelId and appVersion are the only strings skipped when null; write(String) calls
		// getBytes, so a null uid, accountId or etag throws NullPointerException.
		if (null != channelId) {
			_os.write(channelId, 1);
		}
		_os.write(uid, 2);
		_os.write(accountId, 3);
		if (null != appVersion) {
			_os.write(appVersion, 4);
		}
		// A platformType of 0 goes out as a ZERO_TAG head with no value byte, and readNumber maps
		// that back to 0.
		_os.write(platformType, 5);
		_os.write(etag, 6);
	}

	@Override
	public void readFrom(JceInputStream _is) {
		this.setAppId(_is.readString(0, true));
		this.setChannelId(_is.readString(1, false));
		this.setUid(_is.readString(2, true));
		this.setAccountId(_is.readString(3, true));
		this.setAppVersion(_is.readString(4, false));
		// The current value is passed only as the fallback for an absent tag, and tag 5 is
		// required, so an absent tag throws instead.
		this.setPlatformType(_is.read(platformType, 5, true));
		this.setEtag(_is.readString(6, true));
	}

}
