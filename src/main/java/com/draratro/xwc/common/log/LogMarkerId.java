/*
 * Categories that CustomLogger maps one to one onto SLF4J markers.
 */
package com.draratro.xwc.common.log;

public enum LogMarkerId {
	CONFIG, INPUT, OUTPUT, USER_INPUT, USER_OUTPUT, INFO
}
