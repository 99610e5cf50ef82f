/*
 * Fixes the format to CUSTOM_LAYOUT, so a server ad of any other format fails with NO_AD. All
 * other behaviour comes from AdController.
 */
package com.elvovia.ad;

import android.app.Activity;

import androidx.annotation.NonNull;

/**
 * An interstitial, a full-screen video ad of the custom layout format.
 */
public class FiveAdInterstitial extends AdController {
    public FiveAdInterstitial(@NonNull Activity activity, @NonNull String slotId) {
        super(activity, slotId, FiveAdFormat.CUSTOM_LAYOUT);
    }
}
