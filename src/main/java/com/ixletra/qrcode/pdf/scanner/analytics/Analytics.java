/*
 * Lazily created singleton that turns tracking calls into a key and a Bundle of name and value
 * strings, logs them and hands them to send.
 */
package com.ixletra.qrcode.pdf.scanner.analytics;

import android.os.Bundle;

import com.ixletra.qrcode.pdf.scanner.util.Logger;

public class Analytics
{
    /**
     * The nested holder is initialized by the JVM on the first getInstance call, so the instance
     * is created once, without locking.
     */
    private static class InstanceHolder
    {
        private static Analytics INSTANCE = new Analytics();
    }

    private Analytics()
    {}

    public static Analytics getInstance()
    {
        return InstanceHolder.INSTANCE;
    }

    public final String tag = this.getClass().getSimpleName();

    public void send(String key,Bundle bundle) {

    }

    public void track(String key)
    {
        Logger.logDebug(tag, "key:" + key);
        send(key, null);
    }

    /**
     * A null events array is skipped, so send still gets an empty Bundle. Events that share a name
     * overwrite each other, and the last one wins.
     */
    public void track(String key, AnalyticsEvent... events)
    {
        Logger.logDebug(tag, "key:" + key);
        Bundle bundle = new Bundle();
        if (events != null)
        {
            for (AnalyticsEvent event : events)
            {
                Logger.logDebug(tag, "AnalyticsObject key:" + event.name + "\tvalue:" + event.value);
                bundle.putString(event.name, event.value);
            }
        }
        send(key, bundle);
    }
}
