// Stand-in for the MoPub SDK's com.mopub.nativeads.MoPubStaticNativeAdRenderer (the SDK is not served).
package com.mopub.nativeads;

public class MoPubStaticNativeAdRenderer implements MoPubAdRenderer {
    private final ViewBinder viewBinder;

    public MoPubStaticNativeAdRenderer(ViewBinder viewBinder) {
        this.viewBinder = viewBinder;
    }
}
