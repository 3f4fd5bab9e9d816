package com.ixletra.qrcode.pdf.scanner.view;

import android.os.SystemClock;
import android.view.View;

/**
 * Click listener that ignores a tap coming within 1 second of the last one it passed on.
 */
public abstract class OnSingleClickListener implements View.OnClickListener {

    private static final long MIN_INTERVAL = 1000L;
    // Starts one interval back, so the first tap passes even right after boot.
    private long lastClickTime = -MIN_INTERVAL;

    @Override
    public final void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < MIN_INTERVAL) {
            return;
        }
        lastClickTime = now;
        onSingleClick(v);
    }

    public abstract void onSingleClick(View v);
}
