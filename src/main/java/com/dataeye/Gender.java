/*
 * Fixed set of three genders, each holding the int sent in a sync: 0 unknown, 1 male, 2 female;
 * the private constructor allows no others.
 */
package com.dataeye;

import java.io.Serializable;

/**
 * 账户性别
 */
public final class Gender implements Serializable {
	private int value;

	public int value() {
		return value;
	}

	/**
	 * 未知
	 */
	public static final Gender UNKNOWN = new Gender(0);
	/**
	 * 男
	 */
	public static final Gender MALE = new Gender(1);
	/**
	 * 女
	 */
	public static final Gender FEMALE = new Gender(2);

	private Gender(int val) {
		value = val;
	}
}
