/*
 * Loads applicationContext.xml through the Spring JUnit runner and checks that each service bean
 * the screens fetch by name exists under that name with the expected type. Its single test fails
 * when a name is unknown, because getBean throws, or when the bean has another class. The debug
 * service is also expected to come with its module DAO already injected.
 */
package com.draratro.xwc;

import static org.junit.Assert.assertTrue;

import com.draratro.xwc.gui.config.diagnosis.service.DiagnosisServices;
import com.draratro.xwc.gui.config.logdownload.service.LogDownloadServices;
import com.draratro.xwc.gui.config.network.service.NetworkServices;
import com.draratro.xwc.gui.config.snmp.service.SnmpManagerServices;
import com.draratro.xwc.gui.config.system.service.SystemConfigServices;
import com.draratro.xwc.gui.config.time.service.TimeServices;
import com.draratro.xwc.gui.config.util.service.UtilityServices;
import com.draratro.xwc.gui.config.version.service.VersionServices;
import com.draratro.xwc.gui.debug.DebugService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

/**
 * The program's own Spring configuration starts against PostgreSQL (Hibernate checks Module's named
 * queries) and hands out the beans that the screens look up by name.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration("classpath:applicationContext.xml")
public class ApplicationContextTest {

    /**
     * Injected by the runner once the context has started, so the lookups below run against the
     * same context that created the beans.
     */
    @Autowired
    private ApplicationContext context;

    @Test
    public void screensFindTheirServicesByName() {
        // Each lookup uses the exact name the screens pass; getBean throws for an unknown name, so
        // a renamed bean fails here with an exception rather than a false assertion.
        assertTrue(context.getBean("systemConfigServices") instanceof SystemConfigServices);
        assertTrue(context.getBean("networkServices") instanceof NetworkServices);
        assertTrue(context.getBean("timeServices") instanceof TimeServices);
        assertTrue(context.getBean("snmpManagerServices") instanceof SnmpManagerServices);
        assertTrue(context.getBean("logDownloadServices") instanceof LogDownloadServices);
        assertTrue(context.getBean("versionServices") instanceof VersionServices);
        assertTrue(context.getBean("diagnosisServices") instanceof DiagnosisServices);
        assertTrue(context.getBean("utilityServices") instanceof UtilityServices);
        // Here the check goes past the type: a debug service whose module DAO was not injected
        // fails the test.
        assertTrue(((DebugService) context.getBean("debugService")).getModuleDao() != null);
    }
}
