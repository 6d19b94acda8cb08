/*
 * Describes one tracked event as a Jce struct: an id string, a duration, a string label map and an
 * online duration, under tags 0 to 3. Only the event id is required when reading; the other three
 * tags may be absent. The _id field is kept locally and never serialized.
 */
package com.dataeye.data;

import com.dataeye.protocol.JceInputStream;
import com.dataeye.protocol.JceOutputStream;
import com.dataeye.protocol.JceStruct;

import java.util.HashMap;
import java.util.Map;

public final class Event extends JceStruct implements Cloneable {

	public String className() {
		return "dd";
	}

	public String fullClassName() {
		return "dd";
	}

	public String eventId = "";
	private int _id;
	public long duration = 0;
	public Map<String, String> labelMap = null;
	public long onlineDuration = 0;

	public String getEventId() {
		return eventId;
	}

	public void setEventId(String eventId) {
		this.eventId = eventId;
	}

	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public Map<String, String> getLabelMap() {
		return labelMap;
	}

	public void setLabelMap(Map<String, String> labelMap) {
		this.labelMap = labelMap;
	}

	public long getOnlineDuration() {
		return onlineDuration;
	}

	public void setOnlineDuration(long onlineDuration) {
		this.onlineDuration = onlineDuration;
	}

	@Override
	public void writeTo(JceOutputStream _os) {
		_os.write(eventId, 0);
		_os.write(duration, 1);
		// A null label map is left off the output, which pairs with readFrom treating tag 2 as
		// optional.
		if (null != labelMap) {
			_os.write(labelMap, 2);
		}
		_os.write(onlineDuration, 3);
	}

	@Override
	public void readFrom(JceInputStream _is) {
		this.setEventId(_is.readString(0, true));
		this.setDuration(_is.read(duration, 1, false));
		// template map whose sample entry tells the stream the key and value types
		if (null == cache_labelMap) {
			cache_labelMap = new HashMap<String, String>();
			cache_labelMap.put("", "");
		}
		this.setLabelMap((Map<String, String>) _is.read(cache_labelMap, 2, false));
		this.setOnlineDuration(_is.read(onlineDuration, 3, false));
	}

	/**
	 * Static template shared by all instances and built once, on the first read.
	 */
	static Map<String, String> cache_labelMap;

}
