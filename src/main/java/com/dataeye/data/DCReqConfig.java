/*
 * Config request holding only the app id at tag 0; readFrom marks the tag required, so a stream
 * without it throws JceDecodeException.
 */
package com.dataeye.data;

import com.dataeye.protocol.JceInputStream;
import com.dataeye.protocol.JceOutputStream;
import com.dataeye.protocol.JceStruct;

/**
 * Upload config request: the app id under tag 0.
 */
public final class DCReqConfig extends JceStruct implements Cloneable {

	public String appId = "";

	public void setAppId(String appId) {
		this.appId = appId;
	}

	@Override
	public void writeTo(JceOutputStream _os) {
		_os.write(appId, 0);
	}

	@Override
	public void readFrom(JceInputStream _is) {
		this.setAppId(_is.readString(0, true));
	}

}
