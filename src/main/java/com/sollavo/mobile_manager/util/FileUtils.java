package com.sollavo.mobile_manager.util;

import com.sollavo.mobile_manager.util.log.AppLogger;

import java.io.File;

/**
 * File utilities
 *
 */
public final class FileUtils {

    /**
     * Makes the file executable
     *
     * @param file a file
     */
    public static void makeExecutable(File file) {
        String path = file.getAbsolutePath();
        String chmod = "chmod 775 " + path;
        try {
            // Waits for chmod and releases the process; its exit status is never checked. Only
            // failures to start it are logged.
            Process process = Runtime.getRuntime().exec(chmod);
            process.waitFor();
            process.destroy();
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
    }

}
