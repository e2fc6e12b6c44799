/*
 * Declares log compression in split or single mode, and listing archive paths.
 */
package com.draratro.xwc.config.logdownload;

import java.util.List;

public interface LogDownloadOperator {
    int compressLogFiles(boolean splitMode);

    List<String> getCompressedFilePathList(boolean splitMode);
}
