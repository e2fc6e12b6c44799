/*
 * Wraps an SLF4J logger so each message carries one of six fixed markers picked by a LogMarkerId,
 * which lets logging configuration filter messages by category.
 */
package com.draratro.xwc.common.log;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.Marker;
import org.slf4j.MarkerFactory;

public class CustomLogger {
	private Logger logger;

	/**
	 * Markers are created once and shared by every CustomLogger instance.
	 */
	private static Marker configM = MarkerFactory.getMarker("config");
	private static Marker inputM = MarkerFactory.getMarker("input");
	private static Marker outputM = MarkerFactory.getMarker("output");
	private static Marker userInputM = MarkerFactory.getMarker("user input");
	private static Marker userOutputM = MarkerFactory.getMarker("user output");
	private static Marker infoM = MarkerFactory.getMarker("info");

	public CustomLogger(Class clazz) {
		this.logger = LoggerFactory.getLogger(clazz);
	}

	/**
	 * Every current LogMarkerId constant has a case here, so the default branch is not reached
	 * today. A constant added without a case would return null, and the message would then be
	 * logged with a null marker.
	 */
	private Marker getMarker(LogMarkerId logMarkerId) {
		switch(logMarkerId) {
		case CONFIG:
			return configM;
		case INPUT:
			return inputM;
		case OUTPUT:
			return outputM;
		case USER_INPUT:
			return userInputM;
		case USER_OUTPUT:
			return userOutputM;
		case INFO:
			return infoM;
		default:
			return null;
		}
	}

	public void info(LogMarkerId logMarkerId, String msg) {
		logger.info(getMarker(logMarkerId), msg);
	}

	public void debug(LogMarkerId logMarkerId, String msg) {
		logger.debug(getMarker(logMarkerId), msg);
	}

	public void warn(LogMarkerId logMarkerId, String msg) {
		logger.warn(getMarker(logMarkerId), msg);
	}

	public void error(LogMarkerId logMarkerId, String msg) {
		logger.error(getMarker(logMarkerId), msg);
	}

}
