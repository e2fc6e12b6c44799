/*
 * Reads one fan entry: a 64-byte description, then two 8-byte readings, 80 bytes in all.
 */
package com.draratro.xwc.config.diagnosis.model;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class ProV1WsdFan {

	private String desc;
	private long[] value;

	public ProV1WsdFan(ByteBuffer bb) throws BufferUnderflowException {
		byte[] bytes = new byte[64];
		bb.get(bytes);
		// trim strips the NUL padding as well as spaces, because NUL sorts below the space
		// character.
		desc = new String(bytes).trim();
		value = new long[2];
		value[0] = bb.getLong();
		value[1] = bb.getLong();
	}

	public String getDesc() {
		return desc;
	}

	public long[] getValue() {
		return value;
	}

}
