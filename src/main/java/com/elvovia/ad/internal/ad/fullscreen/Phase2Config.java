/*
 * Reads phase 2's type and builds an end screen or end card config for each object present; CLOSE
 * and REPLAY need neither, and nothing checks that the type matches the objects given.
 */
package com.elvovia.ad.internal.ad.fullscreen;

import androidx.annotation.Nullable;

import org.json.JSONObject;

/**
 * What follows the video: an end screen, closing, a replay, or an end card.
 */
public final class Phase2Config {
    public enum Type {
        END_SCREEN,
        CLOSE,
        REPLAY,
        END_CARD
    }

    public final Type type;
    @Nullable
    public final EndScreenConfig endScreen;
    @Nullable
    public final EndCardConfig endCard;

    public Phase2Config(JSONObject json) {
        // A missing or unknown type makes valueOf throw IllegalArgumentException.
        this.type = Type.valueOf(json.optString("type"));
        JSONObject endScreen = json.optJSONObject("endScreen");
        JSONObject endCard = json.optJSONObject("endCard");
        this.endScreen = endScreen == null ? null : new EndScreenConfig(endScreen);
        this.endCard = endCard == null ? null : new EndCardConfig(endCard);
    }
}
