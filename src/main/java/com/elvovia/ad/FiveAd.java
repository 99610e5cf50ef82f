/*
 * Keeps the one SdkComponents that every AdController constructor reads. It is created on the
 * first initialize call from the app's FiveAdConfig and the server URL property. All access is
 * synchronized on the class, so concurrent initialize calls create it only once, and any later
 * call is ignored even if its config differs.
 */
package com.elvovia.ad;

import android.content.Context;

import androidx.annotation.Nullable;

import com.elvovia.ad.internal.SdkConfig;

/**
 * The SDK's entry. It is set up once per process; the SDK-wide state lives in one SdkComponents.
 */
public final class FiveAd {
    /** The one setting: a system property with the ad server's base URL, e.g. http://127.0.0.1:8080 */
    public static final String AD_SERVER_URL_PROPERTY = "com.elvovia.ad.serverUrl";

    private static final int SDK_VERSION = 1;

    /**
     * Null until initialize has run. AdController refuses to be built while it is null.
     */
    @Nullable
    private static SdkComponents components;

    private FiveAd() {
    }

    public static synchronized boolean isInitialized() {
        return components != null;
    }

    public static synchronized void initialize(Context context, FiveAdConfig config) {
        if (components != null) {
            return;
        }
        // The property is read once, here. If it is unset, System.getProperty returns null and
        // that null is passed into SdkConfig as it is.
        SdkConfig sdkConfig = new SdkConfig(config.appId, config.formats, config.isTest,
                System.getProperty(AD_SERVER_URL_PROPERTY));
        ErrorHandler errorHandler = new ErrorHandler();
        components = new SdkComponents(sdkConfig, errorHandler, new BeaconSender(sdkConfig, errorHandler));
    }

    public static int getSdkVersion() {
        return SDK_VERSION;
    }

    @Nullable
    static synchronized SdkComponents components() {
        return components;
    }
}
