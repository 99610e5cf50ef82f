/*
 * Parsing is inherited whole from ComponentLayoutConfig; the class only marks the reward variant.
 */
package com.elvovia.ad.internal.ad.fullscreen;

import org.json.JSONObject;

/**
 * The layout of phase 1 that plays a reward video.
 */
public final class RewardLayoutConfig extends ComponentLayoutConfig {
    public RewardLayoutConfig(JSONObject json) {
        super(json);
    }
}
