/*
 * Maps an image's MD5 and compression level to a JPEG path under the app cache directory, keeping
 * the two levels in separate subfolders; createDirs must run before files are written there.
 */
package com.ixletra.qrcode.pdf.scanner.pdf;

import com.ixletra.qrcode.pdf.scanner.util.FileUtils;

import java.io.File;

public class PdfImageCache {
    private static final String rootDir = FileUtils.getAppCacheDirPath();
    private static final String mediumDir = rootDir + "/medium";
    private static final String ordinaryDir = rootDir + "/ordinary";

    public static void createDirs() {
        // The root is made first because mkdir does not create missing parents.
        makeDir(rootDir);
        makeDir(mediumDir);
        makeDir(ordinaryDir);
    }

    private static void makeDir(String dir) {
        File file = new File(dir);
        if (!file.exists())
            file.mkdir();
    }

    /**
     * Returns the path only when a file already exists there, otherwise null, so callers know to
     * compress afresh.
     */
    public static String getCachedPath(String md5, int level) {
        File file = new File(buildCachePath(md5, level));
        if(file.exists()) {
            return file.getPath();
        } else {
            return null;
        }
    }

    // level 0 goes to the medium folder, any other level to the ordinary folder
    public static String buildCachePath(String md5, int level) {
        if(level == 0) {
            return mediumDir + "/"+md5+".jpg";
        }
        return ordinaryDir + "/"+md5+".jpg";
    }
}
