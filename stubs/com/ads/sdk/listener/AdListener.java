// Stand-in for the unserved ad SDK's listener (com.ads.sdk.listener.AdListener); the stand-in
// AdManager never calls it.
package com.ads.sdk.listener;

import com.ads.sdk.model.AdDataModel;

public interface AdListener
{
    void onAdLoaded();

    void onAdDataLoaded(AdDataModel adDataModel);

    void onAdShown();

    void onAdClosed();

    void onAdClicked();

    void onStateChanged(String state);
}
