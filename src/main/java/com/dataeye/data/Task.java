/*
 * Declares an empty struct that contributes no tags to the stream when written or read.
 */
package com.dataeye.data;

import com.dataeye.protocol.JceInputStream;
import com.dataeye.protocol.JceOutputStream;
import com.dataeye.protocol.JceStruct;

public final class Task extends JceStruct implements Cloneable {

	@Override
	protected void writeTo(JceOutputStream _os) {
	}

	@Override
	protected void readFrom(JceInputStream _is) {
	}
}
