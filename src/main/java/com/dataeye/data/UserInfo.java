/*
 * Nested user fields of a sync at tags 0 to 3. On write, only the account name may be left out,
 * when null. On read, every tag is optional: a missing int keeps the field's current value, and a
 * missing name becomes null.
 */
package com.dataeye.data;

import com.dataeye.protocol.JceInputStream;
import com.dataeye.protocol.JceOutputStream;
import com.dataeye.protocol.JceStruct;

/**
 * User fields of a sync: account name, registration and activation times, account count.
 */
public final class UserInfo extends JceStruct implements Cloneable {

	public String accountName = "";
	public int regTime = 0;
	public int accountNum = 0;
	public int actTime = 0;

	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}

	public int getRegTime() {
		return regTime;
	}

	public void setRegTime(int regTime) {
		this.regTime = regTime;
	}

	public void setAccountNum(int accountNum) {
		this.accountNum = accountNum;
	}

	public int getActTime() {
		return actTime;
	}

	public void setActTime(int actTime) {
		this.actTime = actTime;
	}

	@Override
	public void writeTo(JceOutputStream _os) {
		if (null != accountName) {
			_os.write(accountName, 0);
		}
		// Ints are always written; a zero regTime costs only one ZERO_TAG head byte.
		_os.write(regTime, 1);
		_os.write(accountNum, 2);
		_os.write(actTime, 3);
	}

	@Override
	public void readFrom(JceInputStream _is) {
		this.setAccountName(_is.readString(0, false));
		// The current field is the fallback, so on a fresh instance an absent regTime reads as 0.
		this.setRegTime(_is.read(regTime, 1, false));
		this.setAccountNum(_is.read(accountNum, 2, false));
		this.setActTime(_is.read(actTime, 3, false));
	}

}
