package com.ixletra.qrcode.pdf.scanner.util;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.ixletra.qrcode.pdf.scanner.MainApplication;
import com.ixletra.qrcode.pdf.scanner.comom.Doc;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

/**
 * The app's folders live in its external files and cache directories, which the FileProvider
 * serves.
 */
public final class FileUtils {

    /** Photos and their crops. */
    public static File getCameraDir() {
        File dir = new File(MainApplication.getAppContext().getExternalFilesDir(null), "camera");
        dir.mkdirs();
        return dir;
    }

    /** Output of the PDFs; its parent exists, so one mkdir makes it. */
    public static String getAppDirPath() {
        return new File(MainApplication.getAppContext().getExternalFilesDir(null), "pdf").getPath();
    }

    /** Root of the PDF image cache; its parent exists, so one mkdir makes it. */
    public static String getAppCacheDirPath() {
        return new File(MainApplication.getAppContext().getExternalCacheDir(), "pdf_images").getPath();
    }

    /**
     * The image to show or export for a page: the edit (tempPath), else the crop, else the
     * original.
     */
    public static String getDocFilePath(Doc doc) {
        if (!TextUtils.isEmpty(doc.tempPath)) {
            return doc.tempPath;
        }
        if (!TextUtils.isEmpty(doc.cropPath)) {
            return doc.cropPath;
        }
        return doc.originPath;
    }

    public static String getFileName(String path) {
        return new File(path).getName();
    }

    public static void deleteFiles(List<String> paths) {
        for (String path : paths) {
            deleteFile(path);
        }
    }

    public static void deleteFile(String path) {
        if (!TextUtils.isEmpty(path)) {
            new File(path).delete();
        }
    }

    /**
     * A name that can serve as a folder or file name: not blank, no path separator or
     * characters that file systems refuse, not "." or "..".
     */
    public static boolean isValidFileName(String name) {
        if (name == null || name.trim().isEmpty() || name.equals(".") || name.equals("..")) {
            return false;
        }
        return !name.matches(".*[\\\\/:*?\"<>|\\x00-\\x1F].*");
    }

    public static void saveBitmap(File file, Bitmap bitmap) {
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            Logger.logThrowable("FileUtils", e);
        }
    }
}
