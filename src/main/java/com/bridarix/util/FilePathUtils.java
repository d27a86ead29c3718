package com.bridarix.util;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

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

    /**
     * Copies what the address holds (a picked picture) into the file; false when it can't be read.
     */
    public static boolean copy(Context ct, Uri uri, File file) {
        try (InputStream in = ct.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
