/*
 * Base type for encoded records: each subclass writes and reads its own fields by tag, and
 * toByteArray runs writeTo into a fresh stream. The type codes below fill the low four bits of a
 * head byte, so each must stay below 16.
 */
package com.dataeye.protocol;

/**
 * Jce数据结构的基类：每个字段按固定的tag写入与读出
 */
public abstract class JceStruct {
	// 字段头的类型：低4位为类型，高4位为tag
	static final int BYTE = 0;
	static final int SHORT = 1;
	static final int INT = 2;
	static final int LONG = 3;
	static final int FLOAT = 4;
	static final int DOUBLE = 5;
	static final int STRING1 = 6;
	static final int STRING4 = 7;
	static final int MAP = 8;
	static final int LIST = 9;
	static final int STRUCT_BEGIN = 10;
	static final int STRUCT_END = 11;
	static final int ZERO_TAG = 12;
	static final int SIMPLE_LIST = 13;

	protected abstract void writeTo(JceOutputStream _os);

	protected abstract void readFrom(JceInputStream _is);

	public byte[] toByteArray() {
		JceOutputStream os = new JceOutputStream();
		writeTo(os);
		return os.toByteArray();
	}

	/**
	 * Writes nothing here.
	 */
	public void display(StringBuilder _os, int _level) {
	}
}
