// Stand-in for the MoPub SDK's com.mopub.mobileads.MoPubRewardedVideos (the SDK is not served): every
// load answers "no fill" on the main looper, no video is ever ready, and showing one reports that no
// video is available. Callbacks go to the listener set when they are delivered (none after it is
// cleared).
package com.mopub.mobileads;

import android.os.Handler;
import android.os.Looper;

public class MoPubRewardedVideos {
    private static volatile MoPubRewardedVideoListener listener;

    public static void setRewardedVideoListener(MoPubRewardedVideoListener rewardedVideoListener) {
        listener = rewardedVideoListener;
    }

    public static void loadRewardedVideo(String adUnitId) {
        new Handler(Looper.getMainLooper()).post(() -> {
            MoPubRewardedVideoListener l = listener;
            if (l != null) l.onRewardedVideoLoadFailure(adUnitId, MoPubErrorCode.NO_FILL);
        });
    }

    public static boolean hasRewardedVideo(String adUnitId) {
        return false;
    }

    public static void showRewardedVideo(String adUnitId) {
        new Handler(Looper.getMainLooper()).post(() -> {
            MoPubRewardedVideoListener l = listener;
            if (l != null) l.onRewardedVideoPlaybackError(adUnitId, MoPubErrorCode.VIDEO_NOT_AVAILABLE);
        });
    }
}
