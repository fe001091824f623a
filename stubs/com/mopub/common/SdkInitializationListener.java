// Stand-in for the MoPub SDK's com.mopub.common.SdkInitializationListener (the SDK is not served).
package com.mopub.common;

public interface SdkInitializationListener {
    void onInitializationFinished();
}
