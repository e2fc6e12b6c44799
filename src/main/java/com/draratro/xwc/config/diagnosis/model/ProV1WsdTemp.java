/*
 * Reads one temperature entry: a 64-byte description with padding trimmed, then an 8-byte value,
 * 72 bytes in all.
 */
package com.draratro.xwc.config.diagnosis.model;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class ProV1WsdTemp {

	private String desc;
	private long value;

	public ProV1WsdTemp(ByteBuffer bb) throws BufferUnderflowException {
		byte[] bytes = new byte[64];
		bb.get(bytes);
		desc = new String(bytes).trim();
		value = bb.getLong();
	}

	public String getDesc() {
		return desc;
	}

	public long getValue() {
		return value;
	}

}
