/*
 * Parses the ad's fullScreen JSON object into a background colour, the two phase configs and a
 * close behaviour. The phase objects are required, while background and closeBehavior are
 * optional.
 */
package com.elvovia.ad.internal.ad.fullscreen;

import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * How an ad fills the screen: background, the two phases, and what closing does to playback.
 */
public final class FullScreenConfig {
    /** What closing does to playback: nothing, resume it, pause it, or put it back as it was. */
    public static final class CloseBehavior {
        public enum Type {
            NOTHING,
            RESUME,
            PAUSE,
            AS_BEFORE
        }

        public final Type type;

        CloseBehavior(Type type) {
            this.type = type;
        }
    }

    /** A colour as #RRGGBB or #AARRGGBB, or null for the default. */
    @Nullable
    public final String background;
    public final Phase1Config phase1;
    public final Phase2Config phase2;
    public final CloseBehavior closeBehavior;

    public FullScreenConfig(JSONObject json) throws JSONException {
        this.background = json.has("background") ? json.getString("background") : null;
        // getJSONObject throws JSONException when phase1 or phase2 is missing, so the whole config
        // fails rather than holding a null phase.
        this.phase1 = new Phase1Config(json.getJSONObject("phase1"));
        this.phase2 = new Phase2Config(json.getJSONObject("phase2"));
        // A missing closeBehavior gives NOTHING; an unknown name makes valueOf throw
        // IllegalArgumentException.
        this.closeBehavior = new CloseBehavior(CloseBehavior.Type.valueOf(json.optString("closeBehavior", "NOTHING")));
    }
}
