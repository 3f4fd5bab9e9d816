/*
 * Detects when the app as a whole moves between foreground and background. It counts activities
 * that are resumed and not yet paused, using lifecycle callbacks registered on the Application in
 * the constructor. A resume raises the count and logs a move to front once per foreground period.
 * A stop reads the count and, at zero, clears the flag and logs a move to back.
 */
package com.ixletra.qrcode.pdf.scanner.appstate;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.ixletra.qrcode.pdf.scanner.util.Logger;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class AppStateManager
{
    /**
     * True from the first resume of a foreground period until a stop finds the count at zero, so
     * onMoveToFront runs only once per period even though every resume checks it.
     */
    private final AtomicBoolean frontNotified = new AtomicBoolean(false);
    private static final ReadWriteLock rwLock = new ReentrantReadWriteLock();
    private static final Lock writeLock = rwLock.writeLock();

    private int activityCount;

    public AppStateManager(Application app)
    {
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks()
        {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState)
            {

            }

            @Override
            public void onActivityStarted(Activity activity)
            {

            }

            @Override
            public void onActivityResumed(Activity activity)
            {
                updateActivityCount(1);
                if (!frontNotified.get())
                {
                    frontNotified.set(true);
                    onMoveToFront();
                }
            }

            @Override
            public void onActivityPaused(Activity activity)
            {
                updateActivityCount(2);
            }

            @Override
            public void onActivityStopped(Activity activity)
            {
                // A stop only reads the count. In the usual order, switching from activity A to B
                // runs A paused (1 to 0), B resumed (0 to 1), then A stopped, which reads 1, so no
                // move to back is logged.
                int count = updateActivityCount(0);// I just want to get the
                // current value
                if (count == 0)
                {
                    frontNotified.set(false);
                    onMoveToBack();
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState)
            {

            }

            @Override
            public void onActivityDestroyed(Activity activity)
            {

            }
        });
    }

    // state 1 increments, 2 decrements, any other value only reads the count
    private int updateActivityCount(int state)
    {
        writeLock.lock();
        try
        {
            if (state == 1)
                activityCount += 1;
            else if (state == 2)
                activityCount -= 1;
            if (activityCount < 0)
                activityCount = 0;
            // I never should get below zero
            // but If I do,
            // I just reset to zero
            return activityCount;
        } finally
        {
            writeLock.unlock();
        }
    }

    private void onMoveToBack()
    {
        Logger.logDebug("AppStateManager","move to back");
    }

    private void onMoveToFront()
    {
        Logger.logDebug("AppStateManager","move to front");
    }
}
