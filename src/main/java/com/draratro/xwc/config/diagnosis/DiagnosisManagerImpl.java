/*
 * Reads a fixed binary file fully into memory and hands it to ProV1WorkflowStationData for
 * parsing. Any read or parse failure is logged and returns null, so callers get null instead of an
 * exception.
 */
package com.draratro.xwc.config.diagnosis;

import com.draratro.xwc.common.log.CustomLogger;
import com.draratro.xwc.common.log.LogMarkerId;
import com.draratro.xwc.config.diagnosis.model.ProV1WorkflowStationData;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

import org.springframework.stereotype.Service;

/**
 *  ProV1 workflow station data 取得クラス
 */
@Service
public class DiagnosisManagerImpl implements DiagnosisManager {

	private static CustomLogger logger = new CustomLogger(DiagnosisManagerImpl.class);

	private static final String PROV1_WSD_PATH = "/var/run/hkps/proV1WorkflowStationData";

	@Override
	public ProV1WorkflowStationData getProV1WorkflowStationData() {
		ProV1WorkflowStationData proV1Wsd = null;

		// (ファイルサイズ取得のため)
		File file = new File(PROV1_WSD_PATH);
		// 配列生成
		int length = (int) file.length();
		// The buffer length comes from the file size taken before opening. A missing file gives
		// length 0, and opening it then throws into the read-failure branch, which returns null.
		byte[] bytes = new byte[length];

		DataInputStream is = null;
		try {
			// DataInputStream取得
			is = new DataInputStream(new BufferedInputStream(new FileInputStream(PROV1_WSD_PATH)));

			// readFully fails into the read-failure branch when fewer bytes arrive than the length.
			is.readFully(bytes);

			// A file shorter than the record layout makes a buffer get throw
			// BufferUnderflowException, which the parse branch catches. Extra trailing bytes are
			// ignored.
			proV1Wsd = new ProV1WorkflowStationData(ByteBuffer.wrap(bytes));

		} catch (BufferUnderflowException e) {
			logger.warn(LogMarkerId.INPUT, "[getProV1WorkflowStationData] Failed to parse data");
			e.printStackTrace();
			proV1Wsd = null;
		} catch (Exception e) {
			logger.warn(LogMarkerId.INPUT, "[getProV1WorkflowStationData] Failed to read data");
			e.printStackTrace();
			proV1Wsd = null;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return proV1Wsd;
	}

}
