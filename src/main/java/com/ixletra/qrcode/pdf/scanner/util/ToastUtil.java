/*
 * Shows short or long toasts from a resource id or text, each with a custom view. Resource calls
 * resolve the text and join showToastText, which drops the toast for a null context or a finishing
 * or destroyed activity, replaces the view with a TextView using the toast background, white text
 * and 6 dp padding, and lets ToastParams override duration and position.
 */
package com.ixletra.qrcode.pdf.scanner.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.widget.TextView;
import android.widget.Toast;

import com.ixletra.qrcode.pdf.scanner.R;

/**
 * 统一消息提示
 */
public class ToastUtil {

    public static void showToast(Context context, int messageRes) {
        showToastResource(context, messageRes, Toast.LENGTH_SHORT, null);
    }

    /**
     * @param context 上下文
     * @param messageRes messageRes
     * @param params {@link ToastParams}
     */
    public static void showToast(Context context, int messageRes, ToastParams params) {
        showToastResource(context, messageRes, Toast.LENGTH_SHORT, params);
    }

    public static void showToast(Context context, CharSequence message) {
        showToastText(context, message, Toast.LENGTH_SHORT, null);
    }

    public static void showLongToast(Context context,int messageRes) {
        showToastResource(context, messageRes, Toast.LENGTH_LONG, null);
    }

    private static void showToastResource(Context context,
                                          int messageRes, int duration, ToastParams params) {
        if (context == null) {
            return;
        }
        // The null check must come before getText, which needs the context's resources.
        showToastText(context, context.getResources().getText(messageRes), duration, params);
    }

    private static void showToastText(Context context, CharSequence message, int duration,
                                      ToastParams params) {
        if (context == null) {
            return;
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isFinishing()) {
                return;
            }
            // isDestroyed exists only from API 17, so older versions rely on the isFinishing check
            // alone.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if (activity.isDestroyed()) {
                    return;
                }
            }
        }
        Toast toast = Toast.makeText(context, message, duration);

        // 使用自定义背景和白色文字的视图
        TextView textView = new TextView(context);
        textView.setBackgroundResource(R.drawable.bg_toast);
        textView.setText(message);
        textView.setTextColor(Color.WHITE);
        int padding = DisplayUtil.dpToPx(6);
        textView.setPadding(padding, padding,padding, padding);
        toast.setView(textView);

        if (params != null) {
            // A params object replaces the duration passed in, and its gravity and offsets
            // position the toast.
            toast.setDuration(params.getDuration());
            toast.setGravity(params.getGravity(), params.getXOffset(), params.getYOffset());
        }

        toast.show();
    }

}
