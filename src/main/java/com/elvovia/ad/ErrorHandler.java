/*
 * Logs each exception it is given at error level under the tag "FiveAd" and then returns normally.
 */
package com.elvovia.ad;

import android.util.Log;

/**
 * Where the SDK's own failures end: they are logged and never reach the app.
 */
public final class ErrorHandler {
    public void handle(Exception e) {
        Log.e("FiveAd", "error in the ad SDK", e);
    }
}
