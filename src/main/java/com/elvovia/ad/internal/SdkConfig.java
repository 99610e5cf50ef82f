/*
 * Holds the app's settings in final fields set once by the constructor; the format set is an
 * EnumSet, so each ad format appears in it at most once.
 */
package com.elvovia.ad.internal;

import androidx.annotation.Nullable;

import com.elvovia.ad.FiveAdFormat;

import java.util.EnumSet;

/**
 * The app's settings as the SDK keeps them, with the ad server's base URL.
 */
public final class SdkConfig {
    public final String appId;
    /**
     * Only the reference is final; the set itself stays mutable.
     */
    public final EnumSet<FiveAdFormat> formats;
    public final boolean isTest;
    @Nullable
    public final String adServerUrl;

    public SdkConfig(String appId, EnumSet<FiveAdFormat> formats, boolean isTest, @Nullable String adServerUrl) {
        this.appId = appId;
        this.formats = formats;
        this.isTest = isTest;
        this.adServerUrl = adServerUrl;
    }
}
