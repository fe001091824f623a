// Stand-in for the MoPub SDK's com.mopub.common.logging.MoPubLog (the SDK is not served).
package com.mopub.common.logging;

public class MoPubLog {
    public enum LogLevel { DEBUG }
}
