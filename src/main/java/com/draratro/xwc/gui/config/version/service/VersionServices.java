/*
 * Spring service that exposes the injected VersionManager; VersionLayout fetches this bean by the
 * name versionServices and calls the getter to read version data.
 */
package com.draratro.xwc.gui.config.version.service;

import com.draratro.xwc.config.version.VersionManager;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * バージョンを利用するためのモジュールManagerInterfaceの取得を行うビジネスクラスです。
 *
 */
@Service
public class VersionServices {


    /**
     * バージョン管理のManagerのインタフェースです。
     * 
     */
    @Autowired
    VersionManager versionManager;

    
    /**
     * バージョン管理ManagerのGetterです。
     * 
     * @return versionManager バージョン管理Manager
     */
    public VersionManager getVersionManager() {
        // Null until Spring injects the field.
        return versionManager;
    }
       
}
