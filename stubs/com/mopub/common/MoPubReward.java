// Stand-in for the MoPub SDK's com.mopub.common.MoPubReward (the SDK is not served). No rewarded video
// ever plays here, so no reward is ever made.
package com.mopub.common;

public class MoPubReward {
    private MoPubReward() {
    }
}
