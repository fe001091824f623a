// Stand-in for Facebook Audience Network's com.facebook.ads.InterstitialAdListener (the served SDK cannot
// run under Robolectric).
package com.facebook.ads;

public interface InterstitialAdListener extends AdListener {
    void onInterstitialDisplayed(Ad ad);
    void onInterstitialDismissed(Ad ad);
}
