// Stand-in for Google Mobile Ads' com.google.android.gms.ads.reward.RewardItem (play-services-ads is not
// served). No rewarded video ever plays here, so no reward is ever made.
package com.google.android.gms.ads.reward;

/**
 * Unlike the real interface, this has no getType or getAmount.
 */
public interface RewardItem {
}
