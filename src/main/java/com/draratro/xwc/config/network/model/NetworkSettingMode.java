/*
 * Lists the modes a network setting can take.
 */
package com.draratro.xwc.config.network.model;

public enum NetworkSettingMode {
	OFF,
	MANUAL,
	DHCP,
	AUTO
}
