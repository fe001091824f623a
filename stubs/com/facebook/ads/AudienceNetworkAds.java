// Stand-in for Facebook Audience Network's com.facebook.ads.AudienceNetworkAds (the served SDK cannot run
// under Robolectric). The SDK's own ads process never runs here.
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {
    public static boolean isInAdsProcess(Context context) {
        return false;
    }
}
