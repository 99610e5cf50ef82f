/*
 * Turns the ad server's JSON for one slot into three parts: slot and format, the ad's video and
 * click addresses, and the full-screen config. Only the format and fullScreen keys are required,
 * and a missing one makes construction throw.
 */
package com.elvovia.ad.internal.context;

import androidx.annotation.Nullable;

import com.elvovia.ad.FiveAdFormat;
import com.elvovia.ad.internal.ad.fullscreen.FullScreenConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A loaded ad: which slot and format it is for, its content, and how it fills the screen.
 */
public final class AdContext {
    public static final class AdInfo {
        public final String slotId;
        public final FiveAdFormat format;

        AdInfo(String slotId, FiveAdFormat format) {
            this.slotId = slotId;
            this.format = format;
        }
    }

    public static final class Ad {
        /** The video's address; a path is taken relative to the ad server. */
        @Nullable
        public final String videoUrl;
        @Nullable
        public final String clickUrl;

        Ad(@Nullable String videoUrl, @Nullable String clickUrl) {
            this.videoUrl = videoUrl;
            this.clickUrl = clickUrl;
        }
    }

    public final AdInfo adInfo;
    public final Ad ad;
    public final FullScreenConfig fullScreenConfig;

    /** Builds the context from the ad server's answer for a slot. */
    public AdContext(String slotId, JSONObject json, String adServerUrl) throws JSONException {
        // An unknown format name makes valueOf throw IllegalArgumentException rather than
        // JSONException.
        this.adInfo = new AdInfo(slotId, FiveAdFormat.valueOf(json.getString("format")));
        String video = json.has("video") ? json.getString("video") : null;
        // Only a video value starting with a slash gets the server base prepended: with base B, a
        // video of /v/1.mp4 becomes B/v/1.mp4, while any other value passes through unchanged and
        // a missing one stays null.
        this.ad = new Ad(video != null && video.startsWith("/") ? adServerUrl + video : video,
                json.has("clickUrl") ? json.getString("clickUrl") : null);
        this.fullScreenConfig = new FullScreenConfig(json.getJSONObject("fullScreen"));
    }
}
