/*
 * Reads one SSD entry as seven consecutive 8-byte values, 56 bytes, in the buffer's current byte
 * order.
 */
package com.draratro.xwc.config.diagnosis.model;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class ProV1WsdSsd {

	private long[] value;

	public ProV1WsdSsd(ByteBuffer bb) throws BufferUnderflowException {
		value = new long[7];
		for (int i = 0; i < 7; i++) {
			value[i] = bb.getLong();
		}
	}

	public long[] getValue() {
		return value;
	}

}
