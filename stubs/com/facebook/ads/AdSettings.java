// Stand-in for Facebook Audience Network's com.facebook.ads.AdSettings (the served SDK cannot run under
// Robolectric).
package com.facebook.ads;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class AdSettings {
    private static final Set<String> testDevices = new CopyOnWriteArraySet<>();

    public static void addTestDevice(String deviceIdHash) {
        // The id is only kept here, whereas the SDK uses it to serve test ads to that device.
        testDevices.add(deviceIdHash);
    }
}
