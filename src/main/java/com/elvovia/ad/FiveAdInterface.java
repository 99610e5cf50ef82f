/*
 * AdController implements it and passes itself as the ad in every listener callback.
 */
package com.elvovia.ad;

/**
 * What every ad object offers its listener.
 */
public interface FiveAdInterface {
    String getSlotId();

    void enableSound(boolean enabled);
}
