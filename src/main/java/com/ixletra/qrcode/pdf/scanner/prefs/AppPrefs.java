/*
 * Keeps the app's settings in one private SharedPreferences file, behind a singleton that is built
 * on the first getInstance call. Each getter returns its default when the key is absent. Each put
 * opens a new editor and calls apply, so the value can be read back at once while the disk write
 * finishes in the background.
 */
package com.ixletra.qrcode.pdf.scanner.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixletra.qrcode.pdf.scanner.MainApplication;

/**
 * The app's settings and flags, in one SharedPreferences file.
 */
public final class AppPrefs {

    private static AppPrefs instance;
    private final SharedPreferences prefs;

    private AppPrefs(Context context) {
        prefs = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
    }

    /**
     * synchronized so that two threads making the first call together still build only one
     * instance. The context comes from MainApplication.getAppContext on that first call only.
     */
    public static synchronized AppPrefs getInstance() {
        if (instance == null) {
            instance = new AppPrefs(MainApplication.getAppContext());
        }
        return instance;
    }

    /**
     * As with SharedPreferences, each typed getter throws ClassCastException if the key was stored
     * with a different type.
     */
    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public long getLong(String key, long defValue) {
        return prefs.getLong(key, defValue);
    }

    public void putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }
}
