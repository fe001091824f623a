// Stand-in for the MoPub SDK's com.mopub.nativeads.NativeErrorCode (the SDK is not served).
package com.mopub.nativeads;

public enum NativeErrorCode {
    NETWORK_NO_FILL
}
