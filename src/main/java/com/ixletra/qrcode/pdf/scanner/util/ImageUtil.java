/*
 * Loads image files as scaled-down bitmaps, rotates bitmaps, reads the EXIF rotation and feeds
 * compressed JPEG bytes to OCR. decodeBitmap first reads only the bounds, derives a target size
 * capped at maxWidth, then asks calculateInSampleSize for a power-of-two factor before the real
 * decode. recognizeText chains a 1080-wide decode, JPEG compression at quality 50 and
 * OcrClient.recognize.
 */
package com.ixletra.qrcode.pdf.scanner.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.text.TextUtils;

import com.ixletra.qrcode.pdf.scanner.OCR.OcrClient;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

public class ImageUtil {

    /** 
     * 读取一个缩放后的图片，限定图片大小，避免OOM。
     */  
    public static Bitmap decodeScaledBitmap(String path, int maxWidth) {
        return decodeBitmap(path, maxWidth, false);
    }

    /**
     * 读取一个缩放后的图片
     * @param path
     * @param maxWidth
     * @param isDecodeForOCR
     * @return
     */
    public static Bitmap decodeBitmap(String path, int maxWidth, boolean isDecodeForOCR) {
        // 先根据图片的宽高比设置宽度
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode allocates no pixels and just fills outWidth and outHeight, which
        // the later steps read as the original size.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int width = options.outWidth;
        int height = options.outHeight;
        Logger.logDebug("ImageUtil", "處理前圖片大小：" + options.outWidth + "x" + options.outHeight);

        // The aspect ratio is applied only when the image is at least maxWidth wide: 4000x3000
        // with maxWidth 1080 targets 1080x810, while 800x600 keeps 800x600.
        width = Math.min(width, maxWidth);
        if (width >= maxWidth) {
            height = (int) ((float) height * width / options.outWidth);
        }

        // inJustDecodeBounds==false时会真正的解码位图，返回有效实例。
        options.inJustDecodeBounds = false;
        // inPreferredConfig：强制使用ARGB_8888
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap bitmap = null;
        try {
            // For 4000x3000 against 1080x810 the factor goes 1, 2, 4 and stops because 3000/4 =
            // 750 is not above 810, so the decode yields about 1000x750.
            options.inSampleSize = calculateInSampleSize(options, width, height, isDecodeForOCR);
            Logger.logDebug("ImageUtil", "inSampleSize: " + options.inSampleSize);
            bitmap = BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError e) {
            // 内存不足时加大采样率再解码一次
            e.printStackTrace();
            // Retries once at twice the factor; a second OutOfMemoryError is not caught here.
            options.inSampleSize *= 2;
            Logger.logDebug("ImageUtil", "inSampleSize: " + options.inSampleSize);
            bitmap = BitmapFactory.decodeFile(path, options);
        }

        if (bitmap != null) {
            Logger.logDebug("ImageUtil", "occupy memroy size " + bitmap.getByteCount());
            Logger.logInfo("ImageUtil", "處理後圖片大小:" + bitmap.getWidth() + "x" + bitmap.getHeight());
        }

        return bitmap;
    }

    /**
     * 按2的幂计算inSampleSize，直到宽或高不再大于目标值。
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth,
                                            int reqHeight, boolean isDecodeForOCR) {

        // 维持原始的 长宽比
        final int height = options.outHeight;
        final int width = options.outWidth;

        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            // Doubling continues only while both sides stay above their targets, so it stops at
            // the first power of two that brings either side to its target or below, and the other
            // side can remain larger.
            while ((height / inSampleSize) > reqHeight && (width / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    public static Bitmap rotateBitmap(Bitmap bitmap, float degree) {
        if (bitmap == null) {
            return null;
        }
        final int w = bitmap.getWidth();
        final int h = bitmap.getHeight();

        Matrix matrix = new Matrix();
        matrix.setRotate(degree);
        Bitmap rotatedBitmap = bitmap;
        try {
            // On OutOfMemoryError the original bitmap is kept and returned unrotated.
            rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, false);
        } catch (OutOfMemoryError e) {
            Logger.logThrowable("ImageUtil", e);
        }

        // The input is recycled only when a new bitmap was produced, so callers must stop using
        // the bitmap they passed in whenever the result differs.
        if (!rotatedBitmap.equals(bitmap)) {
            bitmap.recycle();
        }

        return rotatedBitmap;
    }

    /**
     * 获取图片文件的旋转角度
     * @param path
     * @return
     */
    public static int getExifRotation(String path) {
        // Empty paths, missing files, unreadable EXIF data, absent tags and mirrored orientations,
        // which fall to the default branch, all give 0 degrees.
        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
            return 0;
        }

        ExifInterface exif = null;
        try {
            exif = new ExifInterface(path);
        } catch (IOException e) {
            Logger.logThrowable("ImageUtil", e);
        }

        int rotation = 0;
        if (exif != null) {
            int exifRotation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);       // 读出文件中的角度值
            if (exifRotation != -1) {
                switch (exifRotation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        rotation = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        rotation = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        rotation = 270;
                        break;
                    case ExifInterface.ORIENTATION_NORMAL:
                    case ExifInterface.ORIENTATION_UNDEFINED:
                    default:
                        rotation = 0;
                        break;
                }
            }
        }

        return rotation;
    }

    /**
     * 缩放图片后按JPEG格式压缩
     * @param path
     * @return
     */
    private static byte[] compressToJpegBytes(String path) {
        Bitmap bitmap = decodeBitmap(path, 1080, true); // 解码出缩放的图片
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // A missing or undecodable image gives no bytes.
        if (bitmap != null) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, bos);
        }
        return bos.toByteArray();
    }

    /**
     * 此API 为 调用 OCR 功能 的入口
     * @param filePath 图片路径
     * @return 返回OCR识别结果文本
     */
    public static String recognizeText(String filePath) {
        byte[] data = compressToJpegBytes(filePath);
        return OcrClient.recognize(data);
    }

}
