/*
 * Carries one player account record as a Jce struct: twelve public fields, each with a getter and
 * setter, which writeTo emits under numeric tags 0 to 11 in field order and readFrom fills back
 * from the same tags. The tag numbers are the wire contract, so writeTo and readFrom must agree on
 * every number and on its type. When reading, tags 0 to 4 must be present and 5 to 11 may be
 * missing. The two string fields that writeTo can leave out, tags 6 and 9, are among the optional
 * ones.
 */
package com.dataeye.data;

import com.dataeye.protocol.JceInputStream;
import com.dataeye.protocol.JceOutputStream;
import com.dataeye.protocol.JceStruct;

public final class AccountInfo extends JceStruct implements Cloneable {

	/**
	 * Both name methods return fixed short literals, and here fullClassName returns a different
	 * value from className.
	 */
	public String className() {
		return "aa";
	}

	public String fullClassName() {
		return "na";
	}

	public String accountId = "";
	public String accountName = "";
	public int accountType = 0;
	public int gender = 0;
	public int age = 0;
	public int level = 0;
	public String gameServer = "";
	public int regTime = 0;
	public int payTime = 0;
	public String tag = "";
	public long totalOnline = 0;
	public long lastOnline = 0;

	public String getAccountId() {
		return accountId;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public String getAccountName() {
		return accountName;
	}

	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}

	public int getAccountType() {
		return accountType;
	}

	public void setAccountType(int accountType) {
		this.accountType = accountType;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public String getGameServer() {
		return gameServer;
	}

	public void setGameServer(String gameServer) {
		this.gameServer = gameServer;
	}

	public int getRegTime() {
		return regTime;
	}

	public void setRegTime(int regTime) {
		this.regTime = regTime;
	}

	public int getPayTime() {
		return payTime;
	}

	public void setPayTime(int payTime) {
		this.payTime = payTime;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public long getTotalOnline() {
		return totalOnline;
	}

	public void setTotalOnline(long totalOnline) {
		this.totalOnline = totalOnline;
	}

	public long getLastOnline() {
		return lastOnline;
	}

	public void setLastOnline(long lastOnline) {
		this.lastOnline = lastOnline;
	}

	@Override
	public void writeTo(JceOutputStream _os) {
		_os.write(accountId, 0);
		_os.write(accountName, 1);
		_os.write(accountType, 2);
		_os.write(gender, 3);
		_os.write(age, 4);
		_os.write(level, 5);
		// A null gameServer is left off the stream rather than written, so the record goes out
		// without tag 6; readFrom accepts that because it reads tag 6 as optional.
		if (null != gameServer) {
			_os.write(gameServer, 6);
		}
		_os.write(regTime, 7);
		_os.write(payTime, 8);
		if (null != tag) {
			_os.write(tag, 9);
		}
		_os.write(totalOnline, 10);
		_os.write(lastOnline, 11);
	}

	@Override
	public void readFrom(JceInputStream _is) {
		// Each read passes a tag and a required flag. Numeric reads also pass the field's current
		// value, and its Java type picks which overload decodes the tag, for example int for tag 2
		// and long for tag 10.
		this.setAccountId(_is.readString(0, true));
		this.setAccountName(_is.readString(1, true));
		this.setAccountType(_is.read(accountType, 2, true));
		this.setGender(_is.read(gender, 3, true));
		this.setAge(_is.read(age, 4, true));
		this.setLevel(_is.read(level, 5, false));
		this.setGameServer(_is.readString(6, false));
		this.setRegTime(_is.read(regTime, 7, false));
		this.setPayTime(_is.read(payTime, 8, false));
		this.setTag(_is.readString(9, false));
		this.setTotalOnline(_is.read(totalOnline, 10, false));
		this.setLastOnline(_is.read(lastOnline, 11, false));
	}

}
