/*
 * Unchecked exception raised when encoding data fails, carrying only a message.
 */
package com.dataeye.protocol;

/**
 * Jce编码的异常类
 */
class JceEncodeException extends RuntimeException {

	public JceEncodeException(String string) {
		super(string);
	}

}
