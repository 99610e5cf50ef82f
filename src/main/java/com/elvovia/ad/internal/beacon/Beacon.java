/*
 * Slot, event and playback time are fixed at construction, while macros is a public mutable field
 * that the constructor leaves null for callers to fill.
 */
package com.elvovia.ad.internal.beacon;

import androidx.annotation.Nullable;

import com.elvovia.ad.internal.ad.beacon.BeaconEvent;

import java.util.Map;

/**
 * One report to the ad server: what happened to which slot, at which playback time.
 */
public final class Beacon {
    public final String slotId;
    public final BeaconEvent event;
    public final int playbackTimeMs;
    @Nullable
    public Map<String, String> macros;

    public Beacon(String slotId, BeaconEvent event, int playbackTimeMs) {
        this.slotId = slotId;
        this.event = event;
        this.playbackTimeMs = playbackTimeMs;
    }
}
