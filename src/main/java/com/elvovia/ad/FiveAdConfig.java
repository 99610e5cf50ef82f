/*
 * App settings. appId is fixed, formats defaults to every FiveAdFormat, and isTest defaults to
 * false.
 */
package com.elvovia.ad;

import java.util.EnumSet;

/**
 * The app's settings, handed to FiveAd.initialize.
 */
public class FiveAdConfig {
    public final String appId;
    public EnumSet<FiveAdFormat> formats = EnumSet.allOf(FiveAdFormat.class);
    public boolean isTest;

    public FiveAdConfig(String appId) {
        this.appId = appId;
    }
}
