/*
 * A static-only class: the private constructor blocks instances, and track writes the event and
 * its optional value to the debug log.
 */
package com.elvovia.ad.internal.moat;

import android.util.Log;

import androidx.annotation.Nullable;

/**
 * Viewability events. No vendor is wired in, so each event is logged.
 */
public final class MoatTracker {
    public enum Event {
        AD_EVT_EXIT_FULLSCREEN
    }

    private MoatTracker() {
    }

    public static void track(Event event, @Nullable Integer value) {
        Log.d("FiveAd", "moat " + event + " " + value);
    }
}
