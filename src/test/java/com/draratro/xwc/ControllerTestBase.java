package com.draratro.xwc;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;

import com.draratro.xwc.config.network.NetworkConfig;

import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

/**
 * Runs a test in the program's own Spring configuration against the stand-ins of stubs/bin (first
 * on PATH, see the surefire configuration), whose state is the folder $XWC_STUB_STATE.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration("classpath:applicationContext.xml")
public abstract class ControllerTestBase {

    @Autowired
    protected NetworkConfig networkConfig;

    /** The SCS's MAC as the program reads it: the address of the MVS LAN's interface, lower-cased. */
    protected String scsMac() throws IOException {
        String nic = networkConfig.getInterfaceNameByAlphabetical(1);
        return new String(Files.readAllBytes(Paths.get("/sys/class/net/" + nic + "/address"))).trim().toLowerCase();
    }

    protected static Path state(String name) {
        return Paths.get(System.getenv("XWC_STUB_STATE"), name);
    }

    protected static void writeState(String name, String... lines) throws IOException {
        Files.createDirectories(state(name).getParent());
        Files.write(state(name), Arrays.asList(lines), StandardCharsets.UTF_8);
    }

    /** The requests that the stand-ins recorded, one a line. */
    protected static String requests() throws IOException {
        Path log = state("requests.log");
        return Files.exists(log) ? new String(Files.readAllBytes(log), StandardCharsets.UTF_8) : "";
    }

    /** Runs the job the given number of times; fewer than 10 more files may be open after. */
    protected static void assertLeavesNoFileOpen(int times, Runnable job) {
        int before = new File("/proc/self/fd").list().length;
        for (int i = 0; i < times; i++) {
            job.run();
        }
        assertTrue(new File("/proc/self/fd").list().length - before < 10);
    }
}
