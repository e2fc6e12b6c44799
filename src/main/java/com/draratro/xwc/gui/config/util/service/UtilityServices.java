/*
 * Spring service that holds the injected system shutdown manager and boot version manager and
 * hands them out through getters, so code that receives this one bean can reach both managers.
 */
package com.draratro.xwc.gui.config.util.service;

import com.draratro.xwc.config.boot.BootVersionManager;
import com.draratro.xwc.config.util.SystemShutdownManager;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * サービスを利用するためのモジュールManagerInterfaceの取得を行うビジネスクラスです。
 *
 */
@Service
public class UtilityServices {

    /**
     * システムシャットダウン(再起動)Managerのインタフェースです。
     * 
     */
    @Autowired
    SystemShutdownManager systemShutdownManager;

    /**
     * ブートバージョン Managerのインタフェースです。
     * 
     */
    @Autowired
    BootVersionManager bootVersionManager;

    /**
     * システムシャットダウン(再起動)ManagerのGetterです。
     * 
     * @return SystemShutdownManager システムシャットダウン(再起動)Manager
     */
    public SystemShutdownManager getSystemShutdownManager() {
        // Returns the injected field as is; it is null until Spring has performed field injection.
        return systemShutdownManager;
    }

    /**
     * ブートバージョン ManagerのGetterです。
     * 
     * @return bootVersionManager ブートバージョンManager
     */
    public BootVersionManager getBootVersionManager() {
        return bootVersionManager;
    }

}
