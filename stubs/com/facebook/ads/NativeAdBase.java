// Stand-in for Facebook Audience Network's com.facebook.ads.NativeAdBase (the served SDK cannot run under
// Robolectric): every load answers "no fill" to the listener on the main looper, so a native ad is never
// loaded and has no icon.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public abstract class NativeAdBase implements Ad {
    private final String placementId;
    private NativeAdListener adListener;

    NativeAdBase(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(NativeAdListener adListener) {
        this.adListener = adListener;
    }

    @Override
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adListener != null) adListener.onError(this, AdError.NO_FILL);
        });
    }

    public boolean isAdLoaded() {
        return false;
    }

    /** The advertiser's icon, or null before the ad has loaded (always, here). */
    public Image getAdIcon() {
        return null;
    }

    /**
     * This does nothing here, whereas the SDK's version stops tracking clicks and impressions on
     * the views the ad was registered with.
     */
    public void unregisterView() {
    }

    @Override
    public void destroy() {
        adListener = null;
    }

    public static class Image {
        private Image() {
        }
    }
}
