/*
 * Encodes fields into an in-memory buffer, each as a head holding type and tag, then the value.
 * Integer writes chain down to the narrowest width that holds the value, ending in a value-less
 * ZERO_TAG for 0. Strings take a one-byte or four-byte length. Callers must give tags in rising
 * order, as JceInputStream needs. Lists, maps and structs nest by writing their heads and
 * recursing through writeObject, which takes only strings and structs.
 */
package com.dataeye.protocol;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Collection;
import java.util.Map;

/**
 * Jce编码：每个字段先写字段头（类型与tag），再写值
 */
public class JceOutputStream {
	private final ByteArrayOutputStream out = new ByteArrayOutputStream(128);

	public byte[] toByteArray() {
		return out.toByteArray();
	}

	private void writeHead(int type, int tag) {
		// Tags 0 to 14 share the head byte; higher tags add a byte, so LIST at tag 17 gives 0xF9
		// then 17. out.write keeps only the low eight bits, so tags must stay below 256.
		if (tag < 15) {
			out.write((tag << 4) | type);
		} else {
			out.write(0xF0 | type);
			out.write(tag);
		}
	}

	private void writeBytes(long value, int count) {
		// Big-endian, the default order of the reader's ByteBuffer: 300 over 2 bytes gives 0x01
		// 0x2C.
		for (int i = count - 1; i >= 0; i--) {
			out.write((int) (value >> (i * 8)));
		}
	}

	public void write(boolean b, int tag) {
		write((byte) (b ? 1 : 0), tag);
	}

	public void write(byte b, int tag) {
		if (b == 0) {
			writeHead(JceStruct.ZERO_TAG, tag);
		} else {
			writeHead(JceStruct.BYTE, tag);
			out.write(b);
		}
	}

	public void write(short n, int tag) {
		if (n >= Byte.MIN_VALUE && n <= Byte.MAX_VALUE) {
			write((byte) n, tag);
		} else {
			writeHead(JceStruct.SHORT, tag);
			writeBytes(n, 2);
		}
	}

	/**
	 * 300 falls outside the short-to-byte range and goes out as SHORT 0x01 0x2C, 100 as BYTE, and
	 * 0 as ZERO_TAG.
	 */
	public void write(int n, int tag) {
		if (n >= Short.MIN_VALUE && n <= Short.MAX_VALUE) {
			write((short) n, tag);
		} else {
			writeHead(JceStruct.INT, tag);
			writeBytes(n, 4);
		}
	}

	public void write(long n, int tag) {
		if (n >= Integer.MIN_VALUE && n <= Integer.MAX_VALUE) {
			write((int) n, tag);
		} else {
			writeHead(JceStruct.LONG, tag);
			writeBytes(n, 8);
		}
	}

	public void write(double d, int tag) {
		writeHead(JceStruct.DOUBLE, tag);
		writeBytes(Double.doubleToLongBits(d), 8);
	}

	public void write(String s, int tag) {
		byte[] bytes;
		try {
			// A null string throws NullPointerException here.
			bytes = s.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new JceEncodeException(e.getMessage());
		}
		// The limit counts UTF-8 bytes, not characters: a string longer than 255 bytes gets a
		// STRING4 head with a four-byte length.
		if (bytes.length > 255) {
			writeHead(JceStruct.STRING4, tag);
			writeBytes(bytes.length, 4);
		} else {
			writeHead(JceStruct.STRING1, tag);
			out.write(bytes.length);
		}
		out.write(bytes, 0, bytes.length);
	}

	public void write(byte[] bytes, int tag) {
		writeHead(JceStruct.SIMPLE_LIST, tag);
		// The inner BYTE head and the tag-0 length are what JceInputStream's SIMPLE_LIST branch
		// reads.
		writeHead(JceStruct.BYTE, 0);
		write(bytes.length, 0);
		out.write(bytes, 0, bytes.length);
	}

	/**
	 * A null map is written as an empty one.
	 */
	public <K, V> void write(Map<K, V> map, int tag) {
		writeHead(JceStruct.MAP, tag);
		// The count goes out as a tag-0 int and shrinks like any other int.
		write(map == null ? 0 : map.size(), 0);
		if (map != null) {
			for (Map.Entry<K, V> entry : map.entrySet()) {
				writeObject(entry.getKey(), 0);
				writeObject(entry.getValue(), 1);
			}
		}
	}

	/**
	 * A null list is written as an empty one.
	 */
	public <T> void write(Collection<T> list, int tag) {
		writeHead(JceStruct.LIST, tag);
		write(list == null ? 0 : list.size(), 0);
		if (list != null) {
			for (T item : list) {
				writeObject(item, 0);
			}
		}
	}

	public void write(JceStruct struct, int tag) {
		writeHead(JceStruct.STRUCT_BEGIN, tag);
		struct.writeTo(this);
		// The end head uses tag 0; the reader stops on the STRUCT_END type whatever its tag.
		writeHead(JceStruct.STRUCT_END, 0);
	}

	private void writeObject(Object o, int tag) {
		if (o instanceof String) {
			write((String) o, tag);
		} else if (o instanceof JceStruct) {
			write((JceStruct) o, tag);
		} else {
			// Numbers, byte arrays and null elements inside lists or maps are rejected.
			throw new JceEncodeException("unsupported type: " + (o == null ? "null" : o.getClass().getName()));
		}
	}
}
