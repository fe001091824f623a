// Stand-in for the MoPub SDK's com.mopub.common.MoPub (the SDK is not served): initialisation always
// completes and reports back on the main looper; there is no ad service behind it.
package com.mopub.common;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class MoPub {

    /**
     * The context and configuration are ignored here; the SDK initialises from them before calling
     * back.
     */
    public static void initializeSdk(Context context, SdkConfiguration sdkConfiguration,
                                     SdkInitializationListener sdkInitializationListener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (sdkInitializationListener != null) sdkInitializationListener.onInitializationFinished();
        });
    }

    public static void onDestroy(Activity activity) {
    }
}
