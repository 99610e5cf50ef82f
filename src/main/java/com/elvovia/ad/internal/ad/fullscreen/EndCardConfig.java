/*
 * Carries no fields of its own; all parsing happens in ComponentLayoutConfig.
 */
package com.elvovia.ad.internal.ad.fullscreen;

import org.json.JSONObject;

/**
 * The end card shown in phase 2.
 */
public final class EndCardConfig extends ComponentLayoutConfig {
    public EndCardConfig(JSONObject json) {
        super(json);
    }
}
