/*
 * Turns the optional background colour from the ad's config into a colour int.
 */
package com.elvovia.ad;

import android.graphics.Color;

import androidx.annotation.Nullable;

/**
 * Colours of the ad's config.
 */
public final class ColorUtils {
    private ColorUtils() {
    }

    /** The configured background, or black when none or no valid colour is given. */
    public static int getBackgroundColor(@Nullable String background) {
        try {
            // For example, "#FF0000" gives red, while null or a string that parseColor cannot
            // read, such as "nope", gives black.
            return background == null ? Color.BLACK : Color.parseColor(background);
        } catch (IllegalArgumentException e) {
            return Color.BLACK;
        }
    }
}
