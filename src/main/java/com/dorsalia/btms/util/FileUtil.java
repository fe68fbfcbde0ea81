package com.dorsalia.btms.util;

import java.io.File;

public class FileUtil {
    /** Files older than this are removed from a folder. */
    private static final long KEEP_MILLIS = 24 * 60 * 60 * 1000L;

    /** Deletes the files of the folder that were last modified more than a day ago. */
    public static void removeFileByTime(String dir) {
        File[] files = new File(dir).listFiles();
        if (files == null) {
            return;
        }
        long now = System.currentTimeMillis();
        for (File file : files) {
            // Folders are skipped; lastModified is 0 for an unreadable file, so it always counts
            // as older and is deleted.
            if (file.isFile() && now - file.lastModified() > KEEP_MILLIS) {
                file.delete();
            }
        }
    }
}
