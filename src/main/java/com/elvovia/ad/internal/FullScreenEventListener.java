/*
 * Callers pass the event object and the current video position in milliseconds; the event carries
 * its action and optional URL.
 */
package com.elvovia.ad.internal;

import androidx.annotation.NonNull;

import com.elvovia.ad.internal.ad.custom_layout.ComponentEvent;

/**
 * Hears the component events of a full-screen layout, with the playback time when they fired.
 */
public interface FullScreenEventListener {
    void onEvent(@NonNull ComponentEvent componentEvent, int videoPlaybackTimeMillis);
}
