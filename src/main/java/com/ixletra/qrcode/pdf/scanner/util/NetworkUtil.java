/*
 * Reports whether an active network connection is usable. A missing connectivity service and
 * having no active network both count as unavailable, so the method returns false without touching
 * isAvailable in those two cases.
 */
package com.ixletra.qrcode.pdf.scanner.util;

import android.content.Context;
import android.net.ConnectivityManager;

public class NetworkUtil {

    /**
     * @param context {@link Context}
     * @return true:网络可用  false:网络不可用
     */
    public static  boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null) {
            return false;
        } else if (connectivity.getActiveNetworkInfo() == null) {
            return false;
        } else {
            return connectivity.getActiveNetworkInfo().isAvailable();
        }
    }

}
