/*
 * Application entry point that opens the database session, starts app-state tracking, records the
 * first launch time and restores the persistent notification when the "notification_bar" setting
 * is on. The static instance is set before any other work in onCreate, so getInstance and
 * getAppContext return null only before onCreate runs. showNotificationBar and hideNotificationBar
 * share NOTIFICATION_BAR_ID, so a later show replaces the earlier notification and hide removes
 * it.
 */
package com.ixletra.qrcode.pdf.scanner;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.ixletra.qrcode.pdf.scanner.appstate.AppStateManager;
import com.ixletra.qrcode.pdf.scanner.db.AppOpenHelper;
import com.ixletra.qrcode.pdf.scanner.db.DaoMaster;
import com.ixletra.qrcode.pdf.scanner.db.DaoSession;
import com.ixletra.qrcode.pdf.scanner.prefs.AppPrefs;
import com.ixletra.qrcode.pdf.scanner.ui.MainActivity;

/**
 * Stores itself before anything else runs, since static initializers (DisplayUtil, PdfManager)
 * read the application context and AppPrefs.
 */
public class MainApplication extends Application {

    /**
     * Both show and hide use this id, so notifying again updates the one notification instead of
     * adding another.
     */
    private static final int NOTIFICATION_BAR_ID = 1;
    private static final String NOTIFICATION_CHANNEL = "notification_bar";

    private static MainApplication instance;
    private DaoSession daoSession;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // The session comes from a writable "scanner.db"; getDaoSession returns it, so it is null
        // until this line has run.
        daoSession = new DaoMaster(new AppOpenHelper(this, "scanner.db").getWritableDb()).newSession();
        new AppStateManager(this);
        // Written once, on the first launch; the rating trigger measures the install age from it.
        if (AppPrefs.getInstance().getLong("install_time", 0L) == 0L) {
            AppPrefs.getInstance().putLong("install_time", System.currentTimeMillis());
        }
        // The setting defaults to false, so the bar appears at launch only once the setting has
        // been stored as true.
        if (AppPrefs.getInstance().getBoolean("notification_bar", false)) {
            showNotificationBar();
        }
    }

    public static MainApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance;
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }

    /**
     * A persistent notification that opens the documents list.
     */
    public void showNotificationBar() {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Notification channels exist from Android O on; on older versions the builder's channel
        // id is ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(NOTIFICATION_CHANNEL,
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
        Intent intent = new Intent(this, MainActivity.class);
        // Request code 0 with FLAG_IMMUTABLE: whoever fires the intent cannot change it, and each
        // show rebuilds the same intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        // The notification is ongoing, so the user cannot swipe it away; hideNotificationBar
        // cancels it by the shared id.
        manager.notify(NOTIFICATION_BAR_ID, new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL)
                .setSmallIcon(R.drawable.icon_share)
                .setContentTitle(getString(R.string.app_name))
                .setContentIntent(pendingIntent)
                .setOngoing(true)
                .build());
    }

    public void hideNotificationBar() {
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(NOTIFICATION_BAR_ID);
    }
}
