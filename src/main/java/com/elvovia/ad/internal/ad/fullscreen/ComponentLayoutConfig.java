/*
 * Parses the JSON shared by every phase layout into a flag, an Android orientation constant and a
 * list of component events; the end-card, end-screen, reward and video layout classes only pass
 * their JSON to this constructor.
 */
package com.elvovia.ad.internal.ad.fullscreen;

import android.content.pm.ActivityInfo;

import com.elvovia.ad.internal.ad.custom_layout.ComponentEvent;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * What every full-screen layout is configured with: its orientation, its components, and whether
 * it advances to the next phase when playback ends.
 */
public class ComponentLayoutConfig {
    public final boolean autoAdvance;
    public final int orientation;
    public final List<ComponentEvent> components = new ArrayList<>();

    ComponentLayoutConfig(JSONObject json) {
        this.autoAdvance = json.optBoolean("autoAdvance");
        String orientation = json.optString("orientation");
        // Only the exact strings portrait and landscape map to fixed orientations; anything else,
        // including a missing key, gives SCREEN_ORIENTATION_UNSPECIFIED.
        this.orientation = "portrait".equals(orientation) ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                : "landscape".equals(orientation) ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                : ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        JSONArray components = json.optJSONArray("components");
        // A missing components array leaves the list empty.
        for (int i = 0; components != null && i < components.length(); i++) {
            this.components.add(new ComponentEvent(components.optJSONObject(i)));
        }
    }
}
