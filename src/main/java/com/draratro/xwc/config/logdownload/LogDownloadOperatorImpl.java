/*
 * Runs an external compression command through sudo, then finds the zip archives it leaves under a
 * configured directory. compressLogFiles only runs the command and returns its exit code.
 * getCompressedFilePathList only inspects the file system and never runs compression itself. Both
 * methods take the same splitMode flag, which selects several prefixed archives or one fixed-name
 * archive.
 */
package com.draratro.xwc.config.logdownload;

import com.draratro.xwc.common.log.CustomLogger;
import com.draratro.xwc.common.log.LogMarkerId;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.exec.CommandLine;
import org.apache.commons.exec.DefaultExecutor;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class LogDownloadOperatorImpl implements LogDownloadOperator {

    protected static CustomLogger logger = new CustomLogger(LogDownloadOperatorImpl.class);

    /**
     * In single mode this value is joined to the file name by plain concatenation, so it needs a
     * trailing separator. For example, "/var/zip/" gives "/var/zip/mvs_logs.zip", while "/var/zip"
     * would give "/var/zipmvs_logs.zip".
     */
    @Value("${xwc.setting.logdownload.path.zip}")
    private String zippedLogFilePath;

    private final static String LOG_FILE_PREFIX = "mvs_logs";

    private final static String LOG_FILE_SUFFIX = ".zip";

    private final static String LOG_COMPRESS_COMMAND = "log_compress";

    @Override
    public int compressLogFiles(boolean splitMode) {
        // Stays -1 when execute throws, so callers can tell a failed run from any accepted exit
        // code.
        int ret = -1;
        CommandLine command = new CommandLine("sudo");
        command.addArgument(LOG_COMPRESS_COMMAND);
        if(splitMode == true) {
            command.addArgument("-s");
        }

        DefaultExecutor executor = new DefaultExecutor();
        // Exit codes 0 to 6 are returned as results. Any other code makes commons-exec throw,
        // which the catch below turns into -1.
        executor.setExitValues(new int[]{0,1,2,3,4,5,6});
        try {
            logger.info(LogMarkerId.OUTPUT, "[compressLogFiles] Execute command : " + command.toString());
            // Blocks until the command finishes.
            ret = executor.execute(command);
            logger.info(LogMarkerId.INPUT, "[compressLogFiles] Result : " + ret);
        } catch(Exception e) {
            e.printStackTrace();
            logger.warn(LogMarkerId.INPUT, "[compressLogFiles] Failed to compress files (return " + ret + ")");
        }

        return ret;
    }

    @Override
    public List<String> getCompressedFilePathList(boolean splitMode) {
        List<String> pathList = new ArrayList<String>();

        if(splitMode == true) {
            // Split mode treats the configured path as a directory and lists its entries in
            // whatever order the file system gives.
            File[] files = new File(zippedLogFilePath).listFiles();
            // listFiles() returns null when the directory is missing or unreadable
            if(files != null) {
                for(File file : files) {
                    String fileName = file.toPath().getFileName().toString();
                    // "mvs_logs_1.zip" matches. The single-mode archive "mvs_logs.zip" does not,
                    // because the underscore is required.
                    if(fileName.startsWith(LOG_FILE_PREFIX+"_") && fileName.endsWith(LOG_FILE_SUFFIX)) {
                        pathList.add(file.toPath().toString());
                    }
                }
            }
        } else {
            // A missing file leaves the list empty instead of returning null.
            String path = zippedLogFilePath + LOG_FILE_PREFIX + LOG_FILE_SUFFIX;
            if(Files.exists(Paths.get(path)) == true) {
                pathList.add(path);
            } else {
                logger.warn(LogMarkerId.INPUT, "[getCompressedFilePathList] Compressed log file does not exist (all download mode)");
            }
        }

        return pathList;
    }
}
