// Stand-in for the MoPub SDK's com.mopub.nativeads.MoPubStreamAdPlacer (the SDK is not served): ads
// would be placed between a stream's items, but no native ad ever fills, so no position is an ad, the
// adjusted count is the item count, positions map to themselves and the ads-loaded listener is never
// called.
package com.mopub.nativeads;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import java.util.ArrayList;
import java.util.List;

public class MoPubStreamAdPlacer {
    private final List<MoPubAdRenderer> renderers = new ArrayList<>();
    private MoPubNativeAdLoadedListener adLoadedListener;
    private int itemCount;

    /**
     * The activity is ignored here, while the SDK's placer loads its ads with it.
     */
    public MoPubStreamAdPlacer(Activity activity) {
    }

    public void registerAdRenderer(MoPubAdRenderer renderer) {
        renderers.add(renderer);
    }

    public void setAdLoadedListener(MoPubNativeAdLoadedListener listener) {
        this.adLoadedListener = listener;
    }

    public void loadAds(String adUnitId) {
        loadAds(adUnitId, null);
    }

    /** Requests ads for the stream; the answer is always "no fill", so nothing is placed. */
    public void loadAds(String adUnitId, RequestParameters requestParameters) {
    }

    public void setItemCount(int originalCount) {
        itemCount = originalCount;
    }

    /**
     * Empty here; the SDK's placer puts loaded ads at positions in this range.
     */
    public void placeAdsInRange(int startPosition, int endPosition) {
    }

    public boolean isAd(int position) {
        return false;
    }

    /** The ad view at an ad position, or null when there is none (always, here). */
    public View getAdView(int position, View convertView, ViewGroup parent) {
        return null;
    }

    public int getOriginalPosition(int position) {
        return position;
    }

    public int getAdjustedCount(int originalCount) {
        return originalCount;
    }

    public void destroy() {
        adLoadedListener = null;
    }
}
