/*
 * The constructor is package-private, so only this package builds the holder, and its final fields
 * keep the same three services for the holder's whole life.
 */
package com.elvovia.ad;

import androidx.annotation.NonNull;

import com.elvovia.ad.internal.SdkConfig;

/**
 * The SDK-wide state that every ad and its views share: config, error handler, beacon sender.
 */
public final class SdkComponents {
    @NonNull
    public final SdkConfig sdkConfig;
    @NonNull
    public final ErrorHandler errorHandler;
    @NonNull
    public final BeaconSender beaconSender;

    SdkComponents(@NonNull SdkConfig sdkConfig, @NonNull ErrorHandler errorHandler, @NonNull BeaconSender beaconSender) {
        this.sdkConfig = sdkConfig;
        this.errorHandler = errorHandler;
        this.beaconSender = beaconSender;
    }
}
