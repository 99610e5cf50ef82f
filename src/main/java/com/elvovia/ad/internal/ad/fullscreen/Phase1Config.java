/*
 * Reads phase 1's type and whichever layout objects are present; the type is not checked against
 * the layouts, so either field can be null whatever the type.
 */
package com.elvovia.ad.internal.ad.fullscreen;

import androidx.annotation.Nullable;

import org.json.JSONObject;

/**
 * Phase 1 plays the video in a video layout or a reward layout.
 */
public final class Phase1Config {
    public enum Type {
        VIDEO_LAYOUT,
        REWARD_LAYOUT
    }

    public final Type type;
    @Nullable
    public final VideoLayoutConfig videoLayout;
    @Nullable
    public final RewardLayoutConfig rewardLayout;

    public Phase1Config(JSONObject json) {
        // A missing or unknown type makes valueOf throw IllegalArgumentException.
        this.type = Type.valueOf(json.optString("type"));
        JSONObject video = json.optJSONObject("videoLayout");
        JSONObject reward = json.optJSONObject("rewardLayout");
        this.videoLayout = video == null ? null : new VideoLayoutConfig(video);
        this.rewardLayout = reward == null ? null : new RewardLayoutConfig(reward);
    }
}
