package com.draratro.xwc.config.network.model;

/**
 * The MVS LAN's settings: the same values as the User's LAN, each starting as "".
 */
public class MvsLanSetting extends UsersLanSetting {
}
