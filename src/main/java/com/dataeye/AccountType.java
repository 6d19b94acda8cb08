/*
 * Defines a fixed set of sixteen account kinds. Each kind is a single shared instance that pairs
 * an int code with a display text. While the static constants are being initialised, the private
 * constructor registers each instance into a shared array at its index. The two convert methods
 * scan that array to map an int code or a text back to the matching instance.
 */
package com.dataeye;

import java.io.Serializable;

/**
 * 账号类型
 */
public final class AccountType implements Serializable {
	/**
	 * Declared before the constants, so the array already exists when their constructors store
	 * into it. Moving it below them would make the first constructor call write into a null array.
	 * Indices 0 to 15 are each filled by exactly one constant, so all 16 slots are non-null once
	 * the class is initialised.
	 */
	private static AccountType[] values = new AccountType[16];
	private int value;
	
	/**
	 * Linear scan comparing codes: convert(3) checks slots 0 to 3 and returns QQ. For an unknown
	 * code, the assert fails when assertions are enabled; otherwise the method returns null.
	 */
	public static AccountType convert(int val){
		for (int i = 0; i < values.length; i++) {
			if(values[i].value()==val){
				return values[i];
			}
		}
		assert false;
		return null;
	}
	
	/**
	 * The text is compared with equals, so case matters: "QQ" returns QQ, but "qq" falls through
	 * to the assert and null.
	 */
	public static AccountType convert(String val){
		for (int i = 0; i < values.length; i++) {
			if(values[i].toString().equals(val)) {
				return values[i];
			}
		}
		assert false;
		return null;
	}
	
		private String text = "";
		public int value() {
			return value;
		}
		public String toString() {
			return text;
		}
		/**
		 * 匿名
		 */
		public static final int _Anonymous = 0;
		public static final AccountType Anonymous = new AccountType(_Anonymous, 0, "Anonymous");
		/**
		 * 自定义注册
		 */
		public static final int _Registered = 1;
		public static final AccountType Registered = new AccountType(_Registered, 1, "Registered");
		/**
		 * 新浪微博
		 */
		public static final int _SinaWeibo = 2;
		public static final AccountType SinaWeibo = new AccountType(_SinaWeibo, 2, "SinaWeibo");
		/**
		 * QQ帐号
		 */
		public static final int _QQ = 3;
		public static final AccountType QQ = new AccountType(_QQ, 3, "QQ");
		/**
		 * 腾讯微博
		 */
		public static final int _QQWeibo = 4;
		public static final AccountType QQWeibo = new AccountType(_QQWeibo, 4, "QQWeibo");
		/**
		 * 91通行证
		 */
		public static final int _ND91 = 5;
		public static final AccountType ND91 = new AccountType(_ND91, 5, "ND91");
		/**
		 * 第三方帐号类型1
		 */
		public static final int _Type1 = 6;
		public static final AccountType Type1 = new AccountType(_Type1, 6, "Type1");
		/**
		 * 第三方帐号类型2
		 */
		public static final int _Type2 = 7;
		public static final AccountType Type2 = new AccountType(_Type2, 7, "Type2");
		/**
		 * 第三方帐号类型3
		 */
		public static final int _Type3 = 8;
		public static final AccountType Type3 = new AccountType(_Type3, 8, "Type3");
		/**
		 * 第三方帐号类型4
		 */
		public static final int _Type4 = 9;
		public static final AccountType Type4 = new AccountType(_Type4, 9, "Type4");
		/**
		 * 第三方帐号类型5
		 */
		public static final int _Type5 = 10;
		public static final AccountType Type5 = new AccountType(_Type5, 10, "Type5");
		/**
		 * 第三方帐号类型6
		 */
		public static final int _Type6 = 11;
		public static final AccountType Type6 = new AccountType(_Type6, 11, "Type6");
		/**
		 * 第三方帐号类型7
		 */
		public static final int _Type7 = 12;
		public static final AccountType Type7 = new AccountType(_Type7, 12, "Type7");
		/**
		 * 第三方帐号类型8
		 */
		public static final int _Type8 = 13;
		public static final AccountType Type8 = new AccountType(_Type8, 13, "Type8");
		/**
		 * 第三方帐号类型9
		 */
		public static final int _Type9 = 14;
		public static final AccountType Type9 = new AccountType(_Type9, 14, "Type9");
		/**
		 * 第三方帐号类型10
		 */
		public static final int _Type10 = 15;
		public static final AccountType Type10 = new AccountType(_Type10, 15, "Type10");
		
		/**
		 * Every constant passes the same number as index and code, so slot n holds the type whose
		 * value() is n. convert(int) still compares codes rather than indexing the array directly.
		 */
		private AccountType(int index, int val, String str) {
			text = str;
			value = val;
			values[index] = this;
		}
}
