/*
 * Adds nothing to ComponentLayoutConfig; the type alone tells the end screen apart.
 */
package com.elvovia.ad.internal.ad.fullscreen;

import org.json.JSONObject;

/**
 * The end screen shown in phase 2.
 */
public final class EndScreenConfig extends ComponentLayoutConfig {
    public EndScreenConfig(JSONObject json) {
        super(json);
    }
}
