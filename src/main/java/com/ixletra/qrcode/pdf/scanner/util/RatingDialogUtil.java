/*
 * Decides whether to show the app rating dialog and records each showing in AppPrefs. It is
 * skipped once the user has rated, after three showings, or when one was already shown that day;
 * otherwise it is shown, the count and time are stored and the previewed and shared flags are
 * reset.
 */
package com.ixletra.qrcode.pdf.scanner.util;

import android.content.Context;

import com.ixletra.qrcode.pdf.scanner.feedback.RatingDialog;
import com.ixletra.qrcode.pdf.scanner.prefs.AppPrefs;

/**
 * 用来触发提示用户评价app的工具类
 *
 */
public class RatingDialogUtil {

    /**
     * 触发显示用户评价app提示的逻辑
     */
    public enum RatingTrigger {
        INSTALL_TIME_IS_MORE_THAN_24_HOURS, // 距离安装已经过去至少24小时
        SHOW_NOTIFY_MORE_THAN_2_TIMES, // 弹Notify消息的总次数大于2次
        SHOW_NOTIFY_BY_CAPTURE, // 由Capture界面弹出Notify消息触发
    }

    public interface RatingShownListener {
        /**
         * 用来通知是否弹出了评价用户的提示
         */
        void onRatingDialogShown();
    }

    /**
     * 满足条件时，弹出评价用户的对话框
     *
     * @param context 上下文
     * @param trigger 触发条件
     * @param listener 评价界面展示监听器
     * @return 如果显示了提示用户评价的对话框，返回该对话框，否则返回null
     */
    public static RatingDialog showRatingDialogIfNeeded(Context context, RatingTrigger trigger,
                                                        RatingShownListener listener) {
        if (context == null) {
            return null;
        }

        if (AppPrefs.getInstance().getBoolean("rating_us", false)) {
            return null;
        }

        int triggerTimes = AppPrefs.getInstance().getInt("rating_trigger_times", 0);
        final int MAX_TRIGGER_TIMES = 3;
        // Stored counts 0, 1 and 2 allow a showing; the third showing stores 3 and every later
        // call returns null here.
        if (triggerTimes >= MAX_TRIGGER_TIMES) {
            return null;
        }

        long lastTime = AppPrefs.getInstance().getLong("rating_is_show_today", 0L);
        // The time written after each showing makes later calls that DateUtils.isSameDay puts on
        // the same day return null.
        if (DateUtils.isSameDay(lastTime)) {
            Logger.logDebug("RatingDialogUtils", "same day,rating is shown");
            return null;
        }

        // Only this trigger changes what is stored: it clears the install-over-a-day first-open
        // flag.
        if (trigger == RatingTrigger.INSTALL_TIME_IS_MORE_THAN_24_HOURS) {
            AppPrefs.getInstance().putBoolean("install_app_over_day_frist_open", false);
        }
        RatingDialog ratingDialog = new RatingDialog(context, listener).build();
        ratingDialog.show();
        // The count rises only after show, so calls that return early never use up one of the
        // three showings.
        AppPrefs.getInstance().putInt("rating_trigger_times", ++triggerTimes);
        AppPrefs.getInstance().putLong("rating_is_show_today", System.currentTimeMillis());
        if (AppPrefs.getInstance().getBoolean("is_previewd", false)) {
            AppPrefs.getInstance().putBoolean("is_previewd", false);
        }

        if (AppPrefs.getInstance().getBoolean("is_shared", false)) {
            AppPrefs.getInstance().putBoolean("is_shared", false);
        }
        return ratingDialog;

    }

}
