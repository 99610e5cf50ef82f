/* Stand-in for Google Mobile Ads SDK (outside ad service, not available here): only the members the workers call. */
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250);
    /**
     * These are public fields in this stub, whereas the SDK's AdSize exposes getWidth and
     * getHeight.
     */
    public final int width, height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
