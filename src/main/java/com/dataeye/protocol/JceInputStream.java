/*
 * Decodes Jce bytes by tag over a ByteBuffer. Each read first calls find, which uses skipToTag to
 * pass lower tags and stop at the wanted tag, a higher tag or a struct end. Fields must therefore
 * be requested in rising tag order: once passed, a lower tag cannot be found. find leaves the
 * head's type in the shared field, and the typed read then switches on it. Lists, maps and structs
 * recurse into read on the same buffer, with elements at tag 0 and map values at tag 1.
 */
package com.dataeye.protocol;

import java.io.UnsupportedEncodingException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Jce解码：按tag查找字段，读者不要的tag被跳过
 */
public class JceInputStream {
	private final ByteBuffer bs;
	/**
	 * The type and tag of the last head read. Every readHead overwrites them, so callers use them
	 * right after their own readHead.
	 */
	private int type;
	private int tag;

	public JceInputStream(byte[] bytes) {
		bs = ByteBuffer.wrap(bytes);
	}

	private void readHead() {
		// The low four bits give the type and the high four the tag; tag 15 means the real tag is
		// in the next byte. For example, 0x16 is tag 1 with type 6, STRING1.
		int b = bs.get() & 0xFF;
		type = b & 0x0F;
		tag = b >> 4;
		if (tag == 15) {
			tag = bs.get() & 0xFF;
		}
	}

	/**
	 * Fields stand in rising tag order: stops at the first tag not below the one asked for, with
	 * the stream left before that field's head.
	 */
	private boolean skipToTag(int wanted) {
		try {
			while (bs.hasRemaining()) {
				int start = bs.position();
				readHead();
				if (type == JceStruct.STRUCT_END || wanted <= tag) {
					// Rewinds to the head, so find can read it again or a later lookup for a
					// higher tag can start here.
					bs.position(start);
					// False both for a struct end and for a higher tag; either way the wanted
					// field is absent.
					return type != JceStruct.STRUCT_END && wanted == tag;
				}
				skipField(type);
			}
		} catch (BufferUnderflowException e) {
			// Running off the end while skipping is reported as a decode error, not as a raw
			// buffer exception.
			throw new JceDecodeException("buffer underflow while looking for tag " + wanted);
		}
		return false;
	}

	private void skipField(int fieldType) {
		switch (fieldType) {
		case JceStruct.BYTE:
			skip(1);
			break;
		case JceStruct.SHORT:
			skip(2);
			break;
		case JceStruct.INT:
		case JceStruct.FLOAT:
			skip(4);
			break;
		case JceStruct.LONG:
		case JceStruct.DOUBLE:
			skip(8);
			break;
		case JceStruct.STRING1:
			skip(bs.get() & 0xFF);
			break;
		case JceStruct.STRING4:
			skip(bs.getInt());
			break;
		case JceStruct.MAP:
		case JceStruct.LIST: {
			// The count is a tag-0 number; a map's count is doubled because each entry is a key
			// field plus a value field, so 3 entries skip 6 fields.
			int count = read(0, 0, true) * (fieldType == JceStruct.MAP ? 2 : 1);
			for (int i = 0; i < count; i++) {
				readHead();
				skipField(type);
			}
			break;
		}
		case JceStruct.SIMPLE_LIST:
			// A SIMPLE_LIST holds an inner BYTE head, then a tag-0 length, then that many raw
			// bytes.
			readHead();
			skip(read(0, 0, true));
			break;
		case JceStruct.STRUCT_BEGIN:
			skipToStructEnd();
			break;
		case JceStruct.STRUCT_END:
		case JceStruct.ZERO_TAG:
			break;
		default:
			throw new JceDecodeException("unknown type " + fieldType);
		}
	}

	private void skip(int count) {
		// Skipping past the limit makes ByteBuffer.position throw IllegalArgumentException, not
		// BufferUnderflowException.
		bs.position(bs.position() + count);
	}

	/**
	 * Skipping a nested field reads further heads, so each field's own type is kept to tell the end.
	 */
	private void skipToStructEnd() {
		int fieldType;
		do {
			readHead();
			// The type is saved first, because skipping a nested field reads further heads and
			// overwrites type.
			fieldType = type;
			skipField(fieldType);
		} while (fieldType != JceStruct.STRUCT_END);
	}

	/**
	 * True with the field's head read when the tag is there; a required tag that is absent throws.
	 */
	private boolean find(int wanted, boolean isRequire) {
		if (skipToTag(wanted)) {
			readHead();
			return true;
		}
		if (isRequire) {
			throw new JceDecodeException("require field not exist, tag: " + wanted);
		}
		return false;
	}

	/**
	 * Any integer width is accepted, since the writer picks the narrowest one: 300 written as
	 * SHORT reads back as 300. The narrowing casts in read(byte) and read(int) cut wider values.
	 */
	private long readNumber(long n, int wanted, boolean isRequire) {
		if (!find(wanted, isRequire)) {
			return n;
		}
		switch (type) {
		case JceStruct.ZERO_TAG:
			return 0;
		case JceStruct.BYTE:
			// The byte is signed: 0xFF reads as -1, matching the writer, which uses BYTE only for
			// -128 to 127.
			return bs.get();
		case JceStruct.SHORT:
			return bs.getShort();
		case JceStruct.INT:
			return bs.getInt();
		case JceStruct.LONG:
			return bs.getLong();
		default:
			throw new JceDecodeException("type mismatch, tag: " + wanted + ", type: " + type);
		}
	}

	public boolean read(boolean b, int tag, boolean isRequire) {
		// Any nonzero stored value reads as true.
		return readNumber(b ? 1 : 0, tag, isRequire) != 0;
	}

	public byte read(byte b, int tag, boolean isRequire) {
		return (byte) readNumber(b, tag, isRequire);
	}

	public int read(int n, int tag, boolean isRequire) {
		return (int) readNumber(n, tag, isRequire);
	}

	public long read(long n, int tag, boolean isRequire) {
		return readNumber(n, tag, isRequire);
	}

	/**
	 * A FLOAT field is widened to double; integer heads other than ZERO_TAG are rejected.
	 */
	public double read(double d, int wanted, boolean isRequire) {
		if (!find(wanted, isRequire)) {
			return d;
		}
		switch (type) {
		case JceStruct.ZERO_TAG:
			return 0;
		case JceStruct.FLOAT:
			return bs.getFloat();
		case JceStruct.DOUBLE:
			return bs.getDouble();
		default:
			throw new JceDecodeException("type mismatch, tag: " + wanted + ", type: " + type);
		}
	}

	public String readString(int wanted, boolean isRequire) {
		if (!find(wanted, isRequire)) {
			// An absent optional string gives null, not a default.
			return null;
		}
		int len;
		if (type == JceStruct.STRING1) {
			len = bs.get() & 0xFF;
		} else if (type == JceStruct.STRING4) {
			len = bs.getInt();
		} else {
			throw new JceDecodeException("type mismatch, tag: " + wanted + ", type: " + type);
		}
		byte[] bytes = new byte[len];
		bs.get(bytes);
		try {
			return new String(bytes, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new JceDecodeException(e.getMessage());
		}
	}

	/**
	 * Reads a byte[], a list, a map or a struct shaped like the template: a list's or map's sample
	 * entry gives the element types. An optional tag that is absent gives null.
	 */
	public Object read(Object template, int wanted, boolean isRequire) {
		// A String template needs no head check here, because readString does its own find.
		if (template instanceof String) {
			return readString(wanted, isRequire);
		}
		if (!find(wanted, isRequire)) {
			return null;
		}
		if (template instanceof byte[] && type == JceStruct.SIMPLE_LIST) {
			readHead();
			// The inner element head is read and not checked, then the length is read as a tag-0
			// number.
			byte[] bytes = new byte[read(0, 0, true)];
			bs.get(bytes);
			return bytes;
		}
		if (template instanceof List && type == JceStruct.LIST) {
			// A list template must hold at least one element, or get(0) throws
			// IndexOutOfBoundsException; each element is read at tag 0, where the writer put it.
			Object sample = ((List<?>) template).get(0);
			int size = read(0, 0, true);
			List<Object> list = new ArrayList<Object>(size);
			for (int i = 0; i < size; i++) {
				list.add(read(sample, 0, true));
			}
			return list;
		}
		if (template instanceof Map && type == JceStruct.MAP) {
			Map.Entry<?, ?> sample = ((Map<?, ?>) template).entrySet().iterator().next();
			int size = read(0, 0, true);
			Map<Object, Object> map = new HashMap<Object, Object>();
			for (int i = 0; i < size; i++) {
				// The key is read at tag 0 and the value at tag 1, as JceOutputStream writes map
				// entries.
				Object key = read(sample.getKey(), 0, true);
				map.put(key, read(sample.getValue(), 1, true));
			}
			return map;
		}
		if (template instanceof JceStruct && type == JceStruct.STRUCT_BEGIN) {
			JceStruct struct;
			try {
				// newInstance needs an accessible no-argument constructor on the struct's class.
				struct = (JceStruct) template.getClass().newInstance();
			} catch (Exception e) {
				throw new JceDecodeException("can not create " + template.getClass().getName());
			}
			struct.readFrom(this);
			// After readFrom takes the tags it knows, this skips any later fields and the
			// STRUCT_END head, so outer reading resumes just past the struct.
			skipToStructEnd();
			return struct;
		}
		throw new JceDecodeException("type mismatch, tag: " + wanted + ", type: " + type);
	}
}
