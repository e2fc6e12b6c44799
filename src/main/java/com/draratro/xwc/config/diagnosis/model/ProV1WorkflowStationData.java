/*
 * Parses one little-endian binary record and formats it as text. Each entry constructor consumes
 * its own bytes from the shared ByteBuffer, so the loop order fixes the layout: six temperature
 * entries, five fan, two power, one SSD, then the hours count. That is 6×72 + 5×80 + 2×136 + 56 +
 * 8 = 1168 bytes. A shorter buffer throws BufferUnderflowException part way through.
 */
package com.draratro.xwc.config.diagnosis.model;

import com.draratro.xwc.common.log.CustomLogger;
import com.draratro.xwc.common.log.LogMarkerId;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ProV1WorkflowStationData {

	private static CustomLogger logger = new CustomLogger(ProV1WorkflowStationData.class);

	private ProV1WsdTemp[] tmp;
	private ProV1WsdFan[] fan;
	private ProV1WsdPower[] power;
	private ProV1WsdSsd[] ssd;
	private long hours;

	private static final int NUM_TMP = 6;
	private static final int NUM_FAN = 5;
	private static final int NUM_POWER = 2;
	private static final int NUM_SSD = 1;

	/**
	 * コンストラクタ
	 * @param bb
	 * @throws BufferUnderflowException
	 */
	public ProV1WorkflowStationData(ByteBuffer bb) throws BufferUnderflowException {
		logger.info(LogMarkerId.INPUT, "[ProV1WorkflowStationData] Parse binary data");
		// The order is set on the caller's buffer before any read. The entry classes read from
		// this same buffer, so they pick up little-endian order too.
		bb.order(ByteOrder.LITTLE_ENDIAN);

		tmp = new ProV1WsdTemp[NUM_TMP];
		for (int i = 0; i < NUM_TMP; i++) {
			tmp[i] = new ProV1WsdTemp(bb);
		}

		fan = new ProV1WsdFan[NUM_FAN];
		for (int i = 0; i < NUM_FAN; i++) {
			fan[i] = new ProV1WsdFan(bb);
		}

		power = new ProV1WsdPower[NUM_POWER];
		for (int i = 0; i < NUM_POWER; i++) {
			power[i] = new ProV1WsdPower(bb);
		}

		ssd = new ProV1WsdSsd[NUM_SSD];
		for (int i = 0; i < NUM_SSD; i++) {
			ssd[i] = new ProV1WsdSsd(bb);
		}

		hours = bb.getLong();
	}

	public ProV1WsdTemp[] getTmp() {
		return tmp;
	}

	public ProV1WsdFan[] getFan() {
		return fan;
	}

	public ProV1WsdPower[] getPower() {
		return power;
	}

	public ProV1WsdSsd[] getSsd() {
		return ssd;
	}

	public long getHours() {
		return hours;
	}

	/**
	 * Builds one newline-separated line per entry by indexing the fixed counts, so it relies on
	 * the constructor having filled every array. Fans print both readings, and the hours close the
	 * text.
	 */
	public String getProV1WorkflowStationData() {
		String data = "";
		for (int i = 0; i < NUM_TMP; i++) {
			data = data + tmp[i].getDesc() + " " + tmp[i].getValue() + " deg C\n";
		}
		for (int i = 0; i < NUM_FAN; i++) {
			data = data + fan[i].getDesc();
			for (int j = 0; j < 2; j++) {
				data = data + " " + fan[i].getValue()[j] + " rpm";
			}
			data = data + "\n";
		}
		for (int i = 0; i < NUM_POWER; i++) {
			data = data + power[i].getDesc() + " " + power[i].getStatus() + " " + power[i].getValue() + " rpm\n";
		}
		for (int i = 0; i < NUM_SSD; i++) {
			// The first five SSD values print as plain numbers, and the sixth and seventh are each
			// tagged MB.
			long[] value = ssd[i].getValue();
			for (int j = 0; j < 5; j++) {
				data = data + value[j] + " ";
			}
			data = data + value[5] + " MB ";
			data = data + value[6] + " MB\n";
		}
		data = data + hours + " hours";

		return data;
	}

}
