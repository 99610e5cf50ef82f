/*
 * Holds the view to size, which is null for a layout without video, and resizes it whenever
 * onSizeChanged is called.
 */
package com.elvovia.ad;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

/**
 * Places a layout's video for the layout's size: the largest 16:9 box that fits, centred.
 */
public final class LayoutContainer {
    /** Hears the size of a layout when it changes. */
    public interface Callback {
        void onSizeChanged(int w, int h);
    }

    @Nullable
    private final View video;

    LayoutContainer(@Nullable View video) {
        this.video = video;
    }

    public void onSizeChanged(int w, int h) {
        // A layout with no video, or a size of zero or less, leaves the layout params as they are.
        if (video == null || w <= 0 || h <= 0) {
            return;
        }
        // The box uses integer division. For example, 1080x1920 gives a width of min(1080, 3413) =
        // 1080 and a height of 607, while 2000x900 gives a width of min(2000, 1600) = 1600 and a
        // height of 900.
        int width = Math.min(w, h * 16 / 9);
        video.setLayoutParams(new FrameLayout.LayoutParams(width, width * 9 / 16, Gravity.CENTER));
    }
}
