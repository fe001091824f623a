// Stand-in for Facebook Audience Network's com.facebook.ads.NativeAd (the served SDK cannot run under
// Robolectric); see NativeAdBase.
package com.facebook.ads;

import android.content.Context;

public class NativeAd extends NativeAdBase {
    public NativeAd(Context context, String placementId) {
        super(context, placementId);
    }
}
