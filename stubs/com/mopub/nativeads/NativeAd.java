// Stand-in for the MoPub SDK's com.mopub.nativeads.NativeAd (the SDK is not served). No native ad ever
// fills here, so nothing creates one; the members are those the app calls on a pooled ad.
package com.mopub.nativeads;

import android.view.View;

public class NativeAd {
    private NativeAd() {
    }

    /** Detaches the ad from a view it was rendered into. */
    public void clear(View view) {
    }

    public void destroy() {
    }
}
