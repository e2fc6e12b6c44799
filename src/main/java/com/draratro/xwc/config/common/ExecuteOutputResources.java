package com.draratro.xwc.config.common;

import com.draratro.xwc.common.log.CustomLogger;
import com.draratro.xwc.common.log.LogMarkerId;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Holds a new temp file with a reader and an output stream opened on it. Callers must call
 * release() to close both and delete the file.
 */
public class ExecuteOutputResources {

	protected static CustomLogger logger = new CustomLogger(ExecuteOutputResources.class);

	private BufferedReader br;
	private File tmp;
	private FileOutputStream out;

	public ExecuteOutputResources() throws IOException {
		tmp = File.createTempFile("scs_temporary", ".tmp");
		br = new BufferedReader(new FileReader(tmp));
		out = new FileOutputStream(tmp);
	}

	/**
	 * The reader and the output stream are closed before the file is deleted. Errors are only
	 * logged, and a second call does no harm.
	 */
	public void release() {
		try {
			if (br != null) br.close();
			if (out != null) out.close();
			if (tmp != null) Files.deleteIfExists(tmp.toPath());
		} catch (Exception e) {
			logger.warn(LogMarkerId.INPUT, "[release] Failed to release resources");
			e.printStackTrace();
		}
	}

	public BufferedReader getBr() {
		return br;
	}

	public File getTmp() {
		return tmp;
	}

	public FileOutputStream getOut() {
		return out;
	}

}
