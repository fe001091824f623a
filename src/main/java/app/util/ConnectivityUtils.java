/*
 * Delegates to the Kotlin isNetworkConnected extension and returns its result unchanged.
 */
package app.util;

import android.content.Context;

import app.ui.extensions.CommonExtensionsKtKt;

/**
 * Whether the device has a connected network, for Java callers.
 */
public class ConnectivityUtils {
    public static boolean isConnected(Context context) {
        return CommonExtensionsKtKt.isNetworkConnected(context);
    }
}
