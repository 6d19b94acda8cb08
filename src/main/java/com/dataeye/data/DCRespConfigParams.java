/*
 * Wraps an etag string and a string-to-string parameter map as a Jce struct, written and read
 * under tags 0 and 1; both tags are required when reading.
 */
package com.dataeye.data;

import com.dataeye.protocol.JceInputStream;
import com.dataeye.protocol.JceOutputStream;
import com.dataeye.protocol.JceStruct;

import java.util.HashMap;
import java.util.Map;

public final class DCRespConfigParams extends JceStruct implements Cloneable {

	public String className() {
		return "dd";
	}

	public String fullClassName() {
		return "dd";
	}

	public String etag = "";
	public Map<String, String> paramsMap = null;

	public String getEtag() {
		return etag;
	}

	public void setEtag(String etag) {
		this.etag = etag;
	}

	public Map<String, String> getParamsMap() {
		return paramsMap;
	}

	public void setParamsMap(Map<String, String> paramsMap) {
		this.paramsMap = paramsMap;
	}

	@Override
	public void writeTo(JceOutputStream _os) {
		_os.write(etag, 0);
		_os.write(paramsMap, 1);
	}

	@Override
	public void readFrom(JceInputStream _is) {
		this.setEtag(_is.readString(0, true));
		// template map whose sample entry tells the stream the key and value types
		if (null == cache_paramsMap) {
			cache_paramsMap = new HashMap<String, String>();
			cache_paramsMap.put("", "");
		}
		this.setParamsMap((Map<String, String>) _is.read(cache_paramsMap, 1, true));
	}

	/**
	 * Static and built lazily on the first readFrom, then reused as the type sample for every
	 * later read of tag 1 by any instance.
	 */
	static Map<String, String> cache_paramsMap;

}
