/* Stand-in for MoPub SDK (outside ad service, not available here): only the members the workers call. */
package com.mopub.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class MoPub {
    private static boolean sInitialized;

    public static boolean isSdkInitialized() {
        return sInitialized;
    }

    public static void initializeSdk(Context context, SdkConfiguration config, SdkInitializationListener listener) {
        // This stub reports initialized at once, before the listener runs; MoPub does so only when
        // initialization finishes.
        sInitialized = true;
        if (listener != null) new Handler(Looper.getMainLooper()).post(listener::onInitializationFinished);
    }
}
