/*
 * Full-screen host for one rewarded video from AdManager, started for a result through start. The
 * cancelled result is set first, so any exit other than a video that was shown and then closed
 * reports RESULT_CANCELED to the caller.
 */
package com.ixletra.qrcode.pdf.scanner.OCR;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ads.sdk.listener.AdListener;
import com.ads.sdk.manager.AdManager;
import com.ads.sdk.model.AdDataModel;

/**
 * Plays a rewarded video. The result is RESULT_OK only when the video was shown and then closed;
 * with no video ready it finishes at once with RESULT_CANCELED.
 */
public class VideoActivity extends Activity
{
    private static final String PLACEMENT_ID = "YOUR_VIDEO_PLACEMENT_ID";

    /**
     * Set by onAdShown and read by onAdClosed to decide between RESULT_OK and the default
     * cancelled result.
     */
    private boolean mWatched;

    public static void start(Activity activity, int requestCode)
    {
        activity.startActivityForResult(new Intent(activity, VideoActivity.class), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Set before any early finish, so backing out or having no ad ready returns cancelled.
        setResult(RESULT_CANCELED);
        if (!AdManager.getInstance().isReady(PLACEMENT_ID))
        {
            finish();
            return;
        }
        AdManager.getInstance().show(PLACEMENT_ID, new AdListener()
        {
            @Override
            public void onAdLoaded()
            {

            }

            @Override
            public void onAdDataLoaded(AdDataModel adDataModel)
            {

            }

            @Override
            public void onAdShown()
            {
                mWatched = true;
            }

            @Override
            public void onAdClosed()
            {
                // A close that comes without a prior shown callback keeps RESULT_CANCELED.
                if (mWatched)
                    setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onAdClicked()
            {

            }

            @Override
            public void onStateChanged(String state)
            {

            }
        });
    }
}
