// Stand-in for the unserved ad SDK's manager (com.ads.sdk.manager.AdManager): no ad is ever ready,
// and showing one does nothing.
package com.ads.sdk.manager;

import com.ads.sdk.listener.AdListener;

public class AdManager
{
    private static final AdManager INSTANCE = new AdManager();

    public static AdManager getInstance()
    {
        return INSTANCE;
    }

    public boolean isReady(String placementId)
    {
        return false;
    }

    public void show(String placementId, AdListener listener)
    {
    }
}
