package com.bridarix.util;

import android.content.Context;

import java.io.File;

/**
 * The folder where the app keeps its downloads and recordings.
 */
public class FilePathUtils {
    private static FilePathUtils instance;
    private final File dir;

    private FilePathUtils(Context ct) {
        dir = new File(ct.getApplicationContext().getFilesDir(), "files");
        dir.mkdirs();
    }

    public static synchronized FilePathUtils getIntance(Context ct) {
        if (instance == null) {
            instance = new FilePathUtils(ct);
        }
        return instance;
    }

    public String getDefaultFilePath() {
        return dir.getAbsolutePath();
    }
}
