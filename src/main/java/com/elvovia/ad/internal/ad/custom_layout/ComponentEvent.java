/*
 * Pairs an action with an optional URL and can be built straight from a layout's JSON component
 * entry.
 */
package com.elvovia.ad.internal.ad.custom_layout;

import androidx.annotation.Nullable;

import org.json.JSONObject;

/**
 * A component of a full-screen layout: a button and the action it fires.
 */
public final class ComponentEvent {
    public enum Action {
        NONE,
        CLICK,
        PLAYBACK_STATE,
        FULL_SCREEN,
        TOGGLE_MUTE,
        REPLAY,
        CLOSE,
        OPEN_URL
    }

    public final Action action;
    @Nullable
    public final String url;

    public ComponentEvent(Action action, @Nullable String url) {
        this.action = action;
        this.url = url;
    }

    public ComponentEvent(JSONObject json) {
        // A missing action becomes NONE and a missing url stays null; an action name outside the
        // enum makes valueOf throw IllegalArgumentException.
        this(Action.valueOf(json.optString("action", "NONE")), json.has("url") ? json.optString("url") : null);
    }
}
