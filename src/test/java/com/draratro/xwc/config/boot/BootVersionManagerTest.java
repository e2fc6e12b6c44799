/*
 * Checks that BootVersionManager lists the version folders under /tftpboot/panel and
 * /tftpboot/menu, reads which folder the current symbolic link points at, and moves that link only
 * to an existing version folder. Before each test both trees are rebuilt with folders 1.0.0 and
 * 1.1.0, a current link to 1.1.0 and a plain file notes.txt. Each test therefore starts at version
 * 1.1.0, whatever an earlier test relinked.
 */
package com.draratro.xwc.config.boot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.draratro.xwc.ControllerTestBase;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * The boot versions of Others through BootVersionManager, on /tftpboot as the test lays it.
 */
public class BootVersionManagerTest extends ControllerTestBase {

    @Autowired
    private BootVersionManager bootVersionManager;

    @Before
    public void layTwoVersionsEach() throws Exception {
        for (String kind : new String[] { "panel", "menu" }) {
            Path root = Paths.get("/tftpboot", kind);
            // A missing root gives an empty array; only links and plain files are deleted, so the
            // version folders survive and createDirectories below simply finds them, while current
            // must go because createSymbolicLink fails when the link already exists.
            for (File f : root.toFile().exists() ? root.toFile().listFiles() : new File[0]) {
                if (Files.isSymbolicLink(f.toPath()) || f.isFile()) {
                    Files.delete(f.toPath());
                }
            }
            Files.createDirectories(root.resolve("1.0.0"));
            Files.createDirectories(root.resolve("1.1.0"));
            // A relative target, so the link resolves inside its own kind folder, e.g.
            // /tftpboot/panel/current to /tftpboot/panel/1.1.0.
            Files.createSymbolicLink(root.resolve("current"), Paths.get("1.1.0"));
            Files.write(root.resolve("notes.txt"), "not a version".getBytes());
        }
    }

    private static List<String> sorted(List<String> list) {
        Collections.sort(list);
        return list;
    }

    @Test
    public void versionListsAndCurrentVersions() {
        assertTrue(sorted(bootVersionManager.getPanelVersionList()).containsAll(Arrays.asList("1.0.0", "1.1.0")));
        // Neither the current link nor the plain file may be counted as a version.
        assertFalse(bootVersionManager.getPanelVersionList().contains("current"));
        assertFalse(bootVersionManager.getMenuVersionList().contains("notes.txt"));
        assertEquals("1.1.0", bootVersionManager.getCurrentPanelVersion());
        assertEquals("1.1.0", bootVersionManager.getCurrentMenuVersion());
    }

    @Test
    public void settingTheCurrentVersionRelinksCurrent() {
        // Each set returns true, and the getter then reports the new target of the link.
        assertTrue(bootVersionManager.setCurrentPanelVersion("1.0.0"));
        assertEquals("1.0.0", bootVersionManager.getCurrentPanelVersion());
        assertTrue(bootVersionManager.setCurrentMenuVersion("1.0.0"));
        assertEquals("1.0.0", bootVersionManager.getCurrentMenuVersion());
    }

    @Test
    public void aNameThatIsNoVersionFolderIsRefused() {
        // Refused in turn: a plain file, a folder that does not exist, a path leaving the kind's
        // folder, and null; after all of them the panel's current version is still 1.1.0.
        assertFalse(bootVersionManager.setCurrentPanelVersion("notes.txt"));
        assertFalse(bootVersionManager.setCurrentPanelVersion("2.0.0"));
        assertFalse(bootVersionManager.setCurrentPanelVersion("../menu/1.0.0"));
        assertFalse(bootVersionManager.setCurrentMenuVersion(null));
        assertEquals("1.1.0", bootVersionManager.getCurrentPanelVersion());
    }
}
