// Stand-in for Google Mobile Ads' com.google.android.gms.ads.reward.RewardedVideoAd (play-services-ads is
// not served); MobileAds.getRewardedVideoAdInstance gives the instance.
package com.google.android.gms.ads.reward;

import android.content.Context;
import com.google.android.gms.ads.AdRequest;

public interface RewardedVideoAd {
    void setRewardedVideoAdListener(RewardedVideoAdListener listener);
    void loadAd(String adUnitId, AdRequest adRequest);
    boolean isLoaded();
    void show();
    void pause(Context context);
    void resume(Context context);
    void destroy(Context context);
}
