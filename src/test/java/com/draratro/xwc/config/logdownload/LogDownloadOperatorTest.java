/*
 * Checks that LogDownloadOperator packs the files of the logs folder under $XWC_STUB_STATE,
 * through the log_compress command, into either one archive or several split ones and reports
 * their paths. Before each test that folder is emptied and three small logs are written, so each
 * test starts with the same three entries. compressLogFiles returns 0 in the passing cases and
 * other codes on failure, and getCompressedFilePathList takes the same split flag to list that
 * mode's archives.
 */
package com.draratro.xwc.config.logdownload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.draratro.xwc.ControllerTestBase;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipFile;

import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Log Download through LogDownloadOperator, against the log_compress stand-in; the zip folder is
 * the setting xwc.setting.logdownload.path.zip of the tests.
 */
public class LogDownloadOperatorTest extends ControllerTestBase {

    @Autowired
    private LogDownloadOperator logDownloadOperator;

    @Before
    public void threeLogs() throws Exception {
        // Clears every file, including a big.log left by failureAndSizeOverAreReturned, so the
        // archive contents compared below hold only the three logs.
        for (File f : state("logs").toFile().exists() ? state("logs").toFile().listFiles() : new File[0]) {
            Files.delete(f.toPath());
        }
        writeState("logs/messages", "boot", "ready");
        writeState("logs/xpp.log", "xpp u");
        writeState("logs/xwc.log", "started");
    }

    private static List<String> entries(String path) throws Exception {
        List<String> names = new ArrayList<>();
        // try-with-resources closes the zip after reading; the names are sorted so the comparison
        // does not depend on the order inside the archive.
        try (ZipFile zip = new ZipFile(path)) {
            zip.stream().forEach(e -> names.add(e.getName()));
        }
        Collections.sort(names);
        return names;
    }

    @Test
    public void oneArchiveHoldsEveryLog() throws Exception {
        // false asks for a single archive, expected as mvs_logs.zip.
        assertEquals(0, logDownloadOperator.compressLogFiles(false));
        List<String> paths = logDownloadOperator.getCompressedFilePathList(false);
        assertEquals(1, paths.size());
        assertTrue(paths.get(0).endsWith("/mvs_logs.zip"));
        assertEquals("[messages, xpp.log, xwc.log]", entries(paths.get(0)).toString());
    }

    @Test
    public void splitArchivesHoldTheLogsBetweenThem() throws Exception {
        // true splits the logs; two archives are expected, the first named mvs_logs_1.zip, and
        // together they must hold each log exactly once.
        assertEquals(0, logDownloadOperator.compressLogFiles(true));
        List<String> paths = logDownloadOperator.getCompressedFilePathList(true);
        Collections.sort(paths);
        assertEquals(2, paths.size());
        assertTrue(paths.get(0).endsWith("/mvs_logs_1.zip"));
        List<String> all = new ArrayList<>();
        for (String path : paths) {
            all.addAll(entries(path));
        }
        Collections.sort(all);
        assertEquals("[messages, xpp.log, xwc.log]", all.toString());
        // the single archive of an earlier run is gone, so it is not offered
        assertTrue(logDownloadOperator.getCompressedFilePathList(false).isEmpty());
    }

    @Test
    public void failureAndSizeOverAreReturned() throws Exception {
        // A log of 2 x 1024 x 1024 = 2097152 zero bytes makes the single-archive run return 6.
        Files.write(state("logs/big.log"), new byte[2 * 1024 * 1024]);
        assertEquals(6, logDownloadOperator.compressLogFiles(false));
        for (File f : state("logs").toFile().listFiles()) {
            Files.delete(f.toPath());
        }
        // With the logs folder emptied the split run returns 1 and lists no archives, yet the zip
        // folder must still exist.
        assertEquals(1, logDownloadOperator.compressLogFiles(true));
        assertTrue(logDownloadOperator.getCompressedFilePathList(true).isEmpty());
        assertTrue(Files.isDirectory(Paths.get(System.getProperty("xwc.setting.logdownload.path.zip"))));
    }
}
