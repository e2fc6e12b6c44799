/*
 * Reads one power entry: a 64-byte description, a 64-byte status, then one 8-byte value, 136 bytes
 * in all.
 */
package com.draratro.xwc.config.diagnosis.model;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class ProV1WsdPower {

	private String desc;
	private String status;
	private long value;

	public ProV1WsdPower(ByteBuffer bb) throws BufferUnderflowException {
		byte[] bytes = new byte[64];
		bb.get(bytes);
		desc = new String(bytes).trim();
		// The array is reused for the status. The description string has already been built, so
		// overwriting the bytes does not change it.
		bb.get(bytes);
		status = new String(bytes).trim();
		value = bb.getLong();
	}

	public String getDesc() {
		return desc;
	}

	public String getStatus() {
		return status;
	}

	public long getValue() {
		return value;
	}

}
