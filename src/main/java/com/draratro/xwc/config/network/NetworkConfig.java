/*
 * Declares the network configuration operations. These read interface names and the host name from
 * the system, and read or apply user LAN and MVS LAN settings, either separately or together. Each
 * apply method returns an int result.
 */
package com.draratro.xwc.config.network;

import com.draratro.xwc.config.network.model.HostName;
import com.draratro.xwc.config.network.model.MvsLanSetting;
import com.draratro.xwc.config.network.model.UsersLanSetting;

public interface NetworkConfig {

    String getInterfaceNameByAlphabetical(int index);

    String getHostNameFromSystem();

    int applyNewHostName(HostName newHostName);

    UsersLanSetting getUsersLanSettingByNetwork2();

    int applyNewUsersLanSetting(UsersLanSetting newUsersLanSetting);

    MvsLanSetting getMvsLanSettingByNetwork2();

    int applyNewMvsLanSetting(MvsLanSetting newMvsLanSetting);

    int applyAllNetworkSetting(UsersLanSetting newUsersLanSetting, MvsLanSetting newMvsLanSetting);

}
