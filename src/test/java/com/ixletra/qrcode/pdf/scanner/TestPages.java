package com.ixletra.qrcode.pdf.scanner;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;

import com.ixletra.qrcode.pdf.scanner.comom.Doc;
import com.ixletra.qrcode.pdf.scanner.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Pages for tests: real JPEG files on disk and their rows in the app's database. */
public final class TestPages {

    /** A white page with a dark block, as a JPEG in the camera folder. */
    public static File writeJpeg(String name, int width, int height) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint();
        paint.setColor(Color.DKGRAY);
        canvas.drawRect(width / 4f, height / 4f, width * 3 / 4f, height / 2f, paint);
        File file = new File(FileUtils.getCameraDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** Inserts one page of the folder whose pages share createTime. */
    public static Doc insertPage(String folderName, long createTime, long position, String name) throws IOException {
        Doc doc = new Doc(null, folderName, createTime, position, writeJpeg(name, 60, 80).getPath(), null, 1);
        MainApplication.getInstance().getDaoSession().getDocDao().insert(doc);
        return doc;
    }

    /** Runs the main looper until the condition holds (work on RxJava's io threads posts back). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("condition not met in time", condition.getAsBoolean());
    }
}
