/*
 * Holds the mutable playback flags of one loaded ad, which AdController reads and writes. Playback
 * time and seeking are passed straight to the AdView.
 */
package com.elvovia.ad;

/**
 * Playback of a loaded ad's video.
 */
public final class AdState {
    private final AdView adView;
    /**
     * Set on the first play and never cleared, so later plays are reported as resumes.
     */
    boolean started;
    boolean playing;
    /**
     * Set when the video completes and cleared by a replay. It decides the reward macro on the
     * exit beacon.
     */
    boolean playbackFinished;

    AdState(AdView adView) {
        this.adView = adView;
    }

    public boolean isPlaybackFinished() {
        return playbackFinished;
    }

    public boolean isPlaying() {
        return playing;
    }

    public int getPlaybackTimeMs() {
        return adView.getCurrentPosition();
    }

    public void seekTo(int timeMs) {
        adView.seekTo(timeMs);
    }

    /** The full screen is gone, and with it the video. */
    public void onExitFullScreen() {
        playing = false;
        adView.stopPlayback();
    }
}
