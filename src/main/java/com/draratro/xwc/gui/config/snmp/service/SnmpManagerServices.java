/*
 * Spring service that holds the injected SnmpManager bean and returns that same instance from its
 * getter; the field is also public.
 */
package com.draratro.xwc.gui.config.snmp.service;

import com.draratro.xwc.config.snmp.SnmpManager;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SnmpManagerServices {

    @Autowired
    public SnmpManager snmpManager;

    /**
     * SnmpManagerを取得する
     * @return SnmpManager
     */
    public SnmpManager getSnmpManager() {
        return snmpManager;
    }

}
