/*
 * Holds one online session record as a Jce struct: a login time, an online time, a level and a
 * first flag under tags 0 to 3. Login time and online time are required when reading, while level
 * and the flag are optional. The _id field, starting at 0, is not part of the wire format.
 */
package com.dataeye.data;

import com.dataeye.protocol.JceInputStream;
import com.dataeye.protocol.JceOutputStream;
import com.dataeye.protocol.JceStruct;

public final class Online extends JceStruct implements Cloneable {

	public String className() {
		return "do";
	}

	public String fullClassName() {
		return "do";
	}

	private int _id = 0;
	private int loginTime = 0;
	private int onlineTime = 0;
	private int level = 0;
	private boolean isFirst = false;

	public int getLoginTime() {
		return loginTime;
	}

	public void setLoginTime(int loginTime) {
		this.loginTime = loginTime;
	}

	public int getOnlineTime() {
		return onlineTime;
	}

	public void setOnlineTime(int onlineTime) {
		this.onlineTime = onlineTime;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public boolean getIsFirst() {
		return isFirst;
	}

	public void setIsFirst(boolean isFirst) {
		this.isFirst = isFirst;
	}

	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	@Override
	public void writeTo(JceOutputStream _os) {
		_os.write(loginTime, 0);
		_os.write(onlineTime, 1);
		_os.write(level, 2);
		_os.write(isFirst, 3);
	}

	@Override
	public void readFrom(JceInputStream _is) {
		this.setLoginTime(_is.read(loginTime, 0, true));
		this.setOnlineTime(_is.read(onlineTime, 1, true));
		this.setLevel(_is.read(level, 2, false));
		this.setIsFirst(_is.read(isFirst, 3, false));
	}

	/**
	 * The empty body appends nothing to the buffer when this struct is displayed.
	 */
	@Override
	public void display(StringBuilder _os, int _level) {
		
	}

}
