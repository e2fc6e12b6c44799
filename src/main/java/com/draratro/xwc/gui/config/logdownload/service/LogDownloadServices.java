/*
 * Spring service bean that receives the LogDownloadOperator by autowiring and exposes it, so
 * LogDownloadLayout can fetch it by bean name.
 */
package com.draratro.xwc.gui.config.logdownload.service;

import com.draratro.xwc.config.logdownload.LogDownloadOperator;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class LogDownloadServices {
	@Autowired
	LogDownloadOperator logDownloadOperator;

	public LogDownloadOperator getLogDownloadOperator() {
		return logDownloadOperator;
	}

}
