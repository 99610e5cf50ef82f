/*
 * Parsing is inherited whole from ComponentLayoutConfig; the class only marks the plain video
 * variant.
 */
package com.elvovia.ad.internal.ad.fullscreen;

import org.json.JSONObject;

/**
 * The layout of phase 1 that plays the video.
 */
public final class VideoLayoutConfig extends ComponentLayoutConfig {
    public VideoLayoutConfig(JSONObject json) {
        super(json);
    }
}
