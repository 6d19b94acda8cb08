/*
 * Unchecked exception raised when decoding serialized data fails, carrying a message.
 */
package com.dataeye.protocol;

/**
 * Jce解析的异常类
 */
class JceDecodeException extends RuntimeException {

	public JceDecodeException(String string) {
		super(string);
	}

}
