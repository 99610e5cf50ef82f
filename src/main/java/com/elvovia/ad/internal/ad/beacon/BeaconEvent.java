/*
 * Each constant names one kind of report a Beacon can carry.
 */
package com.elvovia.ad.internal.ad.beacon;

/**
 * The events the SDK reports to the ad server.
 */
public enum BeaconEvent {
    EXIT_FULL_SCREEN,
    SEEK
}
