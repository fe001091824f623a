// Stand-in for Facebook Audience Network's com.facebook.ads.NativeAdView (the served SDK cannot run under
// Robolectric). No native ad ever loads here, so there is never any ad content to lay out.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class NativeAdView {
    /** A view showing the ad's content; empty, as the ad has none. */
    public static View render(Context context, NativeAd nativeAd) {
        return new NativeAdLayout(context);
    }
}
