/*
 * Carries an error report as a Jce struct: a time, a title and a raw byte payload under tags 0 to
 * 2, all required when reading. The _id field has accessors but is neither written nor read, so it
 * is lost in a round trip through the stream.
 */
package com.dataeye.data;

import com.dataeye.protocol.JceInputStream;
import com.dataeye.protocol.JceOutputStream;
import com.dataeye.protocol.JceStruct;

public final class ErrorReport extends JceStruct implements Cloneable {

	public String className() {
		return "de";
	}

	public String fullClassName() {
		return "de";
	}

	public int errorTime = 0;
	public String title = "";
	public byte[] content = null;
	private int _id;

	public int getErrorTime() {
		return errorTime;
	}

	public void setErrorTime(int errorTime) {
		this.errorTime = errorTime;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public byte[] getContent() {
		return content;
	}

	public void setContent(byte[] content) {
		this.content = content;
	}

	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	@Override
	public void writeTo(JceOutputStream _os) {
		_os.write(errorTime, 0);
		_os.write(title, 1);
		_os.write(content, 2);
	}

	@Override
	public void readFrom(JceInputStream _is) {
		this.setErrorTime(_is.read(errorTime, 0, true));
		this.setTitle(_is.readString(1, true));
		// template array that tells the stream to read a byte array
		if (null == cache_content) {
			cache_content = new byte[1];
			cache_content[0] = 0;
		}
		this.setContent((byte[]) _is.read(cache_content, 2, true));
	}

	/**
	 * Shared static one-byte template, created on the first readFrom and reused by every later
	 * read.
	 */
	static byte[] cache_content;

}
