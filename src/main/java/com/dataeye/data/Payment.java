/*
 * Describes one payment as a Jce struct: real and virtual currency amounts, a currency type, a pay
 * type, a pay time, an item id, a level and a first-payment flag, under tags 0 to 7. Tags 0 to 4
 * are required when reading and tags 5 to 7 are optional. Two fields stay off the wire: _id, and
 * isFirstPayment, which only reaches the output through the boolean flag its setter updates.
 */
package com.dataeye.data;

import com.dataeye.protocol.JceInputStream;
import com.dataeye.protocol.JceOutputStream;
import com.dataeye.protocol.JceStruct;

public final class Payment extends JceStruct implements Cloneable {

	public String className() {
		return "aa";
	}

	public String fullClassName() {
		return "aa";
	}

	public double currencyAmount = 0;
	public double virtualCurrencyAmount = 0;
	public String currencyType = "";
	public String payType = "";
	public int payTime = 0;
	public String iapid = "";
	public int level = 0;
	public boolean isFirst = false;
	/**
	 * Starts at 1 while isFirst starts at false, so the two disagree until setIsFirstPayment is
	 * called.
	 */
	public int isFirstPayment = 1;
	public int _id;

	public double getCurrencyAmount() {
		return currencyAmount;
	}

	public void setCurrencyAmount(double currencyAmount) {
		this.currencyAmount = currencyAmount;
	}

	public double getVirtualCurrencyAmount() {
		return virtualCurrencyAmount;
	}

	public void setVirtualCurrencyAmount(double virtualCurrencyAmount) {
		this.virtualCurrencyAmount = virtualCurrencyAmount;
	}

	public String getCurrencyType() {
		return currencyType;
	}

	public void setCurrencyType(String currencyType) {
		this.currencyType = currencyType;
	}

	public String getPayType() {
		return payType;
	}

	public void setPayType(String payType) {
		this.payType = payType;
	}

	public int getPayTime() {
		return payTime;
	}

	public void setPayTime(int payTime) {
		this.payTime = payTime;
	}

	public String getIapid() {
		return iapid;
	}

	public void setIapid(String iapid) {
		this.iapid = iapid;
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

	public int getIsFirstPayment() {
		return isFirstPayment;
	}
	
	public void setIsFirstPayment(int isFirstPayment) {
		this.isFirstPayment = isFirstPayment;
		// Keeps the boolean in step with the int: 1 gives isFirst true, and any other value, such
		// as 0 or 2, gives false.
		this.setIsFirst(isFirstPayment == 1);
	}

	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	@Override
	public void writeTo(JceOutputStream _os) {
		_os.write(currencyAmount, 0);
		_os.write(virtualCurrencyAmount, 1);
		_os.write(currencyType, 2);
		_os.write(payType, 3);
		_os.write(payTime, 4);
		// A null iapid is omitted, which matches readFrom reading tag 5 as optional.
		if (null != iapid) {
			_os.write(iapid, 5);
		}
		_os.write(level, 6);
		_os.write(isFirst, 7);
	}

	@Override
	public void readFrom(JceInputStream _is) {
		this.setCurrencyAmount(_is.read(currencyAmount, 0, true));
		this.setVirtualCurrencyAmount(_is.read(virtualCurrencyAmount, 1, true));
		this.setCurrencyType(_is.readString(2, true));
		this.setPayType(_is.readString(3, true));
		this.setPayTime(_is.read(payTime, 4, true));
		this.setIapid(_is.readString(5, false));
		this.setLevel(_is.read(level, 6, false));
		// Reading sets isFirst directly, so isFirstPayment keeps whatever value it already held
		// and can differ from the flag afterwards.
		this.setIsFirst(_is.read(isFirst, 7, false));
	}

}
