// Stand-in for Facebook Audience Network's com.facebook.ads.Ad (the served SDK cannot run under
// Robolectric): what every ad listener is told about.
package com.facebook.ads;

public interface Ad {
    void loadAd();
    void destroy();
}
