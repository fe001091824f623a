// Stand-in for Google Mobile Ads' com.google.android.gms.ads.MobileAds (play-services-ads is not served):
// initialisation does nothing, and the rewarded video ad answers every load with "no fill" on the main
// looper, so a video is never loaded.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

public class MobileAds {
    private static RewardedVideoAd rewardedVideoAd;

    public static void initialize(Context context, String applicationId) {
    }

    /** The one rewarded video ad of the process. */
    public static synchronized RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        if (rewardedVideoAd == null) rewardedVideoAd = new NoFillRewardedVideoAd();
        return rewardedVideoAd;
    }

    private static final class NoFillRewardedVideoAd implements RewardedVideoAd {
        private volatile RewardedVideoAdListener listener;

        @Override public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
            this.listener = listener;
        }

        @Override public void loadAd(String adUnitId, AdRequest adRequest) {
            new Handler(Looper.getMainLooper()).post(() -> {
                RewardedVideoAdListener l = listener;
                if (l != null) l.onRewardedVideoAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            });
        }

        /**
         * Always false here, since no load ever succeeds; the real ad reports true once a load has
         * finished.
         */
        @Override public boolean isLoaded() {
            return false;
        }

        @Override public void show() {
        }

        @Override public void pause(Context context) {
        }

        @Override public void resume(Context context) {
        }

        @Override public void destroy(Context context) {
            listener = null;
        }
    }
}
