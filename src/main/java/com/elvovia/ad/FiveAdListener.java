/*
 * Each callback receives the ad object the event is about, so one listener can serve several ads.
 */
package com.elvovia.ad;

/**
 * What an ad object reports to the app.
 */
public interface FiveAdListener {

    /**
     * NETWORK_ERROR covers an IOException or a status other than 200 or 204. NO_AD covers an empty
     * answer or a format mismatch, INTERNAL_ERROR covers unreadable JSON, and PLAYER_ERROR comes
     * from the video player.
     */
    enum ErrorCode {
        NETWORK_ERROR,
        NO_AD,
        INTERNAL_ERROR,
        PLAYER_ERROR
    }

    void onFiveAdLoad(FiveAdInterface ad);

    void onFiveAdError(FiveAdInterface ad, ErrorCode errorCode);

    void onFiveAdClick(FiveAdInterface ad);

    void onFiveAdClose(FiveAdInterface ad);

    void onFiveAdStart(FiveAdInterface ad);

    void onFiveAdPause(FiveAdInterface ad);

    void onFiveAdResume(FiveAdInterface ad);

    void onFiveAdViewThrough(FiveAdInterface ad);

    void onFiveAdReplay(FiveAdInterface ad);

    void onFiveAdImpressionImage(FiveAdInterface ad);

    void onFiveAdStall(FiveAdInterface ad);

    void onFiveAdRecover(FiveAdInterface ad);
}
