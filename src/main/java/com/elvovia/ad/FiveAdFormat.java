/*
 * A loaded ad must match the ad object's own format and be among the formats the app enabled.
 */
package com.elvovia.ad;

/**
 * The ad formats an app can enable. Interstitials use the custom layout.
 */
public enum FiveAdFormat {
    VIDEO_REWARD,
    CUSTOM_LAYOUT
}
