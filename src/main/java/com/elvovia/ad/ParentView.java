package com.elvovia.ad;

import androidx.annotation.NonNull;

import com.elvovia.ad.internal.SdkConfig;

/**
 * The SDK-wide state that every ad and its views share: config, error handler, beacon sender.
 */
public final class ParentView {
    @NonNull
    public final SdkConfig sdkConfig;
    @NonNull
    public final ErrorHandler errorHandler;
    @NonNull
    public final BeaconSender beaconSender;

    ParentView(@NonNull SdkConfig sdkConfig, @NonNull ErrorHandler errorHandler, @NonNull BeaconSender beaconSender) {
        this.sdkConfig = sdkConfig;
        this.errorHandler = errorHandler;
        this.beaconSender = beaconSender;
    }
}
