/*
 * Converts dp values to pixels and reads the default display's size in pixels. Density and metrics
 * are read once, in the static initializer, from the application context, so loading the class
 * needs MainApplication.getAppContext() to already return a context.
 */
package com.ixletra.qrcode.pdf.scanner.util;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.ixletra.qrcode.pdf.scanner.MainApplication;

public class DisplayUtil {

    public static final float density;
    public static final DisplayMetrics displayMetrics;
    private static Context context;

    static {
        context = MainApplication.getAppContext();
        density = context.getResources().getDisplayMetrics().density;
        displayMetrics = context.getResources().getDisplayMetrics();
    }

    /**
     * 转换dp到px
     *
     * @param dp 需要转化的dp数值
     * @return dp对应的px
     */
    public static int dpToPx(float dp) {
        // Rounds to the nearest pixel: at density 2.75, 6 dp gives 16.5, which rounds to 17.
        return Math.round(density * dp);
    }

    /**
     * 获取屏幕的高度
     *
     * @param context 上下文对象
     * @return 屏幕高度，出错时，返回0
     */
    public static int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(
                Context.WINDOW_SERVICE);
        // A missing window service gives 0, the documented error value.
        if (wm == null) {
            return 0;
        }
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        // getSize puts the display width in x and the height in y.
        display.getSize(size);
        return size.y;
    }

    /**
     * 获取屏幕的宽度
     *
     * @param context 上下文对象
     * @return 屏幕宽度，出错时，返回0
     */
    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(
                Context.WINDOW_SERVICE);
        if (wm == null) {
            return 0;
        }
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.x;
    }

}
