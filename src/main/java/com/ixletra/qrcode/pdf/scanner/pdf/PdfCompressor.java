/*
 * Builds three versions of an image set for PDF export: the originals, a quality-50 JPEG set and a
 * quality-10 JPEG set, each wrapped in a PdfJob with a readable total size. The work runs on an IO
 * thread and reports on the main thread through the list callback, but only if all three jobs were
 * built and cancel() was not called. Compressed files are cached through PdfImageCache, keyed by
 * the MD5 of the source file's contents, so an unchanged image is compressed once per level. The
 * static running flag is shared by all calls and is checked between stages and between images.
 */
package com.ixletra.qrcode.pdf.scanner.pdf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.text.TextUtils;

import com.ixletra.qrcode.pdf.scanner.config.DebugConfig;
import com.ixletra.qrcode.pdf.scanner.util.Logger;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class PdfCompressor {
    /**
     * Set by compress and cleared by cancel; volatile because the IO worker reads it while the
     * main thread may clear it.
     */
    private static volatile boolean running = false;

    /**
     * Resets running to true, so a cancel from an earlier call no longer applies; directories are
     * created up front because compressImage writes into them.
     */
    public static void compress(List<String> imgPaths,String name, PdfCallbacks.ListCallback listCallback,PdfCallbacks.ResultCallback resultCallback) {
        running = true;
        PdfImageCache.createDirs();

        // Filled on the IO thread and read in onComplete on the main thread; its size tells
        // whether both compressed sets were built.
        final List<PdfJob> jobs = new ArrayList<>();

        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) {
                try {
                    // The original images become the first job unchanged; only their sizes are
                    // read.
                    PdfJob jobOriginal = new PdfJob(imgPaths, name, resultCallback);
                    jobOriginal.sourceSize =  formatSize(totalSize(imgPaths));
                    jobOriginal.sizeTag = "big";

                    jobs.add(jobOriginal);

                    PdfJob jobLargeCompress;
                    PdfJob jobSmallCompress;

                    if (running) {
                        // Level 0 is the medium set and level 1 the small one; a null return, from
                        // a caught exception, leaves that tier out.
                        jobLargeCompress = compressSet(imgPaths,0,name, resultCallback);
                        if(jobLargeCompress != null) {
                            jobLargeCompress.sizeTag = "mid";
                            jobs.add(jobLargeCompress);
                        }
                    }
                    if (running) {
                        jobSmallCompress = compressSet(imgPaths,1,name, resultCallback);
                        if(jobSmallCompress != null) {
                            jobSmallCompress.sizeTag = "small";
                            jobs.add(jobSmallCompress);
                        }
                    }

                    // One token is emitted before completion; its value is not used.
                    emitter.onNext(1);
                    emitter.onComplete();
                } catch (Exception e) {
                    // The error is only logged: no completion is emitted, so listCallback is not
                    // called for this run.
                    Logger.logThrowable("PDFCompress", e);
                }
            }
        }).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Observer<Integer>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                public void onValue(Integer value) {

                }

                @Override
                public void onNext(Integer value) {
                    onValue(value);
                }

                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onComplete() {
                    // Three jobs means the original plus both compressed tiers; a cancel during
                    // the work, or a tier that failed, suppresses the callback.
                    if(running && jobs.size() == 3)
                        listCallback.onJobsCreated(jobs);
                }
            });
    }

    /**
     * Only clears the flag; work in progress stops at its next check and its result is dropped in
     * onComplete.
     */
    public static void cancel() {
        running = false;
    }

    /**
     * Builds one tier by reusing a cached file for each source whose MD5 is already stored for
     * this level, else compressing it now. If running turns false mid-loop, the job is returned
     * with only the images handled so far. The size label is summed over the output paths.
     */
    private static PdfJob compressSet(List<String> imgPaths, int level, String name, PdfCallbacks.ResultCallback resultCallback) {
        try {
            List<String> set = new ArrayList<>();
            for(String path : imgPaths) {
                if(!running)
                    break;
                File file = new File(path);
                // The digest covers the file contents, so the same picture under another path hits
                // the same cache entry.
                String md5 = fileMd5(file);
                String cached = PdfImageCache.getCachedPath(md5, level);
                if(cached != null) {
                    set.add(cached);
                } else {
                    // compressImage returns null on an I/O failure; that null still goes into the
                    // list, and totalSize skips it.
                    set.add(compressImage(path, level, md5));
                }
            }
            PdfJob newJob = new PdfJob(set,name, resultCallback);
            newJob.sourceSize = formatSize(totalSize(set));
            return newJob;
        } catch (Exception e) {
            Logger.logThrowable("PDFCompress", e);
        }
        return null;
    }

    /**
     * Decodes the source, writes it as a JPEG at the cache path for its MD5 and level, then copies
     * the EXIF orientation across, returning the new path or null on an I/O error.
     */
    private static String compressImage(String path, int level, String md5) {
        Bitmap bitmap;
        try {
            // On OutOfMemoryError the image is decoded again with inSampleSize 2, halving width
            // and height, so a 4000x3000 photo becomes 2000x1500 with a quarter of the pixels.
            bitmap = BitmapFactory.decodeFile(path);
        } catch (OutOfMemoryError e) {
            Logger.logThrowable("PDFCompress", e);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = false;
            options.inSampleSize = 2;

            options.inPurgeable=true;
            options.inInputShareable=true;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            bitmap = BitmapFactory.decodeFile(path, options);

        }

        String outputPath = PdfImageCache.buildCachePath(md5,level);
        File outputFile = new File(outputPath);
        // Level 0 uses JPEG quality 50, every other level 10.
        int quality = 50;
        if(level != 0) {
            quality = 10;
        }

        try {
            if (!outputFile.exists()) {
                outputFile.createNewFile();
            }
            FileOutputStream fOut = new FileOutputStream(outputFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fOut);

            fOut.flush();
            fOut.close();
            bitmap.recycle();

            // copy the orientation of the source image to the compressed one
            ExifInterface inputInterface = new ExifInterface(path);
            // Bitmap.compress writes no EXIF, so without this copy a rotated photo would lose the
            // orientation that createPdf reads back; -1 is stored when the source has no tag.
            int exifOrientation = inputInterface.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    -1);

            ExifInterface exifInterface = new ExifInterface(outputFile.getPath());
            exifInterface.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(exifOrientation));
            exifInterface.saveAttributes();

            return outputFile.getPath();

        } catch (IOException e) {
            e.printStackTrace();
            Logger.logThrowable("PDFCompress", e);
            return null;
        }

    }

    /**
     * Sums file sizes in bytes, skipping null or empty paths; if a file cannot be measured the
     * error is logged and the sum so far is returned.
     */
    private static long totalSize(List<String> paths) {
        long total = 0;
        try
        {
            for( String path : paths) {
                if(TextUtils.isEmpty(path))
                    continue;
                total += fileSize(path);
            }
        }
        catch (Exception e) {
            Logger.logThrowable("PDFCompress", e);
        }
        catch (Throwable e) {
            // other errors are ignored, the size counted so far is returned
        }
        return total;
    }


    private static long fileSize(String filePath) throws Exception {
        if(TextUtils.isEmpty(filePath))
            return 0;
        return fileSize(new File(filePath));
    }

    /**
     * The size comes from available() on a newly opened stream. A missing file throws in debug
     * builds, ending totalSize's loop, and counts as 0 otherwise.
     */
    private static long fileSize(File file) throws Exception {
        long size = 0;
        FileInputStream fis = null;
        try {
            if (file.exists()) {
                fis = new FileInputStream(file);
                size = fis.available();

            } else {
                if (DebugConfig.isDebug())
                    throw new Exception(file.getPath() + " file no exist");
                else
                    return 0;
            }

        } finally {
            try {
                if(fis!=null)
                    fis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return size;
    }

    /**
     * Picks the largest unit not above the size and prints two decimals: 500 gives 500.00B, 1536
     * gives 1.50KB and 3145728 gives 3.00MB.
     */
    private static String formatSize(long size) {
        DecimalFormat df = new DecimalFormat("#.00");
        String fileSizeString = "";
        if (size == 0) {
            fileSizeString = "0B";
        } else if (size < 1024) {
            fileSizeString = df.format((double) size) + "B";
        } else if (size < 1048576) {
            fileSizeString = df.format((double) size / 1024) + "KB";
        } else if (size < 1073741824) {
            fileSizeString = df.format((double) size / 1048576) + "MB";
        } else {
            fileSizeString = df.format((double) size / 1073741824) + "GB";
        }

        return fileSizeString;
    }

    /**
     * Streams the file in 1024-byte blocks through MD5 and returns the lowercase hex digest, or
     * null for a non-file or a read error.
     */
    private static String fileMd5(File file) {
        if (!file.isFile()) {
            return null;
        }
        MessageDigest digest = null;
        FileInputStream in = null;
        byte buffer[] = new byte[1024];
        int len;
        try {
            digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            while ((len = in.read(buffer, 0, 1024)) != -1) {
                digest.update(buffer, 0, len);
            }
            in.close();
            return toHex(digest.digest());
        } catch (Exception e) {
            Logger.logThrowable("PDFCompress", e);
            return null;
        } finally {
            try {
                if(in!=null)
                    in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Each byte is masked to 0-255 and padded to two hex digits, so 0x0A becomes 0a and a 16-byte
     * MD5 yields 32 characters; empty or null input gives null.
     */
    private static String toHex(byte[] digest) {
        if (digest != null && digest.length > 0) {
            StringBuilder result = new StringBuilder();
            for (int i = 0; i < digest.length; i++) {
                String hex = Integer.toHexString(digest[i] & 0xFF);
                if (hex.length() < 2) {
                    result.append(0);
                }
                result.append(hex);
            }
            return result.toString();
        }
        return null;
    }
}
