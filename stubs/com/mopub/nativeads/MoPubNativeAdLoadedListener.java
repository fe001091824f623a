// Stand-in for the MoPub SDK's com.mopub.nativeads.MoPubNativeAdLoadedListener (the SDK is not served).
package com.mopub.nativeads;

public interface MoPubNativeAdLoadedListener {
    void onAdLoaded(int position);
    void onAdRemoved(int position);
}
