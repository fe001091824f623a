// Stand-in for the MoPub SDK's com.mopub.nativeads.NativeAd (the SDK is not served). No native ad ever
// fills here, so nothing creates one; the members are those the app calls on a pooled ad.
package com.mopub.nativeads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class NativeAd {
    private NativeAd() {
    }

    /** A view for the ad's content; empty, as the ad has none. */
    public View createAdView(Context context, ViewGroup parent) {
        return new FrameLayout(context);
    }

    /**
     * Empty here; the SDK fills the view's bound fields from the ad.
     */
    public void renderAdView(View view) {
    }

    /** Starts tracking impressions and clicks on the view. */
    public void prepare(View view) {
    }

    /** Detaches the ad from a view it was rendered into. */
    public void clear(View view) {
    }

    public void destroy() {
    }
}
