package com.bridarix.util;

import android.content.Context;

import java.io.File;

/**
 * The folder where the app keeps its downloads and recordings.
 */
public class FilePathUtils {
    private final File dir;

    private FilePathUtils(Context ct) {
        dir = new File(ct.getApplicationContext().getFilesDir(), "files");
        dir.mkdirs();
    }

    public static FilePathUtils getIntance(Context ct) {
        return new FilePathUtils(ct);
    }

    public String getDefaultFilePath() {
        return dir.getAbsolutePath();
    }
}
