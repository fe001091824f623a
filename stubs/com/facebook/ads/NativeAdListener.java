// Stand-in for Facebook Audience Network's com.facebook.ads.NativeAdListener (the served SDK cannot run
// under Robolectric).
package com.facebook.ads;

public interface NativeAdListener extends AdListener {
    void onMediaDownloaded(Ad ad);
}
