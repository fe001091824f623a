// Stand-in for MoPub's AdMob mediation adapter renderer com.mopub.nativeads.GooglePlayServicesAdRenderer
// (the adapter is not served).
package com.mopub.nativeads;

public class GooglePlayServicesAdRenderer implements MoPubAdRenderer {
    private final MediaViewBinder mediaViewBinder;

    public GooglePlayServicesAdRenderer(MediaViewBinder mediaViewBinder) {
        this.mediaViewBinder = mediaViewBinder;
    }
}
