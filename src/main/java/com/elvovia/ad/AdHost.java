package com.elvovia.ad;

/**
 * A view that hosts the ad's video.
 */
public interface AdHost {
    /** What a host reports to the ad object. */
    interface Listener {
        /** The video is on screen and may play. */
        void onVideoShown();
    }
}
