/*
 * Exercises RectangleWorker_AdMob, created with the key 6016, through the shared Recorder. It
 * covers a full load, show and click cycle with pause, resume and destroy, a repeated preload, the
 * custom-event extras passed on for FiveAd, and the mapping of AdMob load error codes to
 * AdfurikunMovieError types. The local ad server is started first, so its URL is set if FiveAd
 * gets initialized here. Clicks and impressions come from the PublisherAdView in the view tree,
 * which reacts only while it is loaded, unpaused and holding a listener.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static testsupport.AdTestSupport.params;
import static testsupport.AdTestSupport.settle;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.elvovia.ad.FiveAd;
import com.elvovia.ad.FiveAdConfig;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import testsupport.AdTestSupport;

@RunWith(RobolectricTestRunner.class)
public class RectangleWorkerAdMobTest {
    private final NativeAdWorker6020Test.Recorder recorder = new NativeAdWorker6020Test.Recorder();
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // This must run before any FiveAd.initialize call, so the ad server URL property is
        // already set.
        AdTestSupport.server();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private RectangleWorker_AdMob preloaded(Bundle params) {
        RectangleWorker_AdMob worker = new RectangleWorker_AdMob("6016", "AdMob");
        worker.init(activity, params, recorder);
        worker.preload();
        settle();
        return worker;
    }

    @Test
    public void loadsPlaysAndPassesTapsPauseResumeAndDestroyToItsView() {
        RectangleWorker_AdMob worker = preloaded(params("ad_unit_id", "unit-1"));
        assertTrue(worker.isPrepared());
        View view = worker.getNativeAdView();
        assertEquals(view, recorder.info.getNativeAdView());
        activity.setContentView(view);
        worker.play();
        settle();
        // The expected events run as follows: the impression fires on attach, and the click after
        // play counts. The click while paused is dropped, the one after resume counts, and after
        // destroy the view has no listener, giving two clicks in all.
        view.performClick();
        worker.pause();
        view.performClick();
        worker.resume();
        view.performClick();
        worker.destroy();
        view.performClick();
        assertEquals(List.of("loadSuccess", "impression", "click", "click"), recorder.events);
        // destroy also lets go of the view, so getNativeAdView returns null.
        assertNull(worker.getNativeAdView());
    }

    @Test
    public void preloadAgainDestroysThePreviousView() {
        RectangleWorker_AdMob worker = preloaded(params("ad_unit_id", "unit-1"));
        View first = worker.getNativeAdView();
        worker.preload();
        settle();
        // The second preload destroyed the first view, so its click reaches no listener and adds
        // nothing.
        first.performClick();
        assertEquals(List.of("loadSuccess"), recorder.events);
    }

    @Test
    public void customEventExtrasNeedFiveValuesAndAnInitializedFive() {
        Bundle fiveValues = params("app_id", "app-1", "slot_id", "interstitial");
        Bundle params = params("ad_unit_id", "unit-1");
        // A custom-event bundle with app_id but no slot_id must not add extras.
        params.putBundle(RectangleWorker.KEY_CUSTOM_EVENT_DATA, params("app_id", "app-1"));
        preloaded(params);
        params.putBundle(RectangleWorker.KEY_CUSTOM_EVENT_DATA, fiveValues);
        // FiveAd initialization is process-wide and may already have happened in this run, so the
        // not-yet-initialized case is checked only when it has not.
        if (!FiveAd.isInitialized()) {
            preloaded(params);
            assertFalse(extrasAdded());
            FiveAd.initialize(activity, new FiveAdConfig("app-1"));
        }
        // ShadowLog holds this test's log lines so far, and none of them shows isValue:[true]. The
        // next preload, with both values present and FiveAd initialized, must log it.
        assertFalse(extrasAdded());
        preloaded(params);
        assertTrue(extrasAdded());
    }

    private static boolean extrasAdded() {
        return ShadowLog.getLogsForTag("adfurikun").stream().anyMatch(log -> log.msg.contains("isValue:[true]"));
    }

    @Test
    public void loadErrorsMapAsTheListenerSays() {
        // A blank unit id makes the preload itself fail with AdMob code 1, reported as
        // INVALID_APP_ID. After that, codes 0, 2 and 3 map to OTHER_ERROR, NO_NETWORK and NO_AD,
        // and the unknown 99 falls back to NO_AD.
        RectangleWorker_AdMob worker = preloaded(params("ad_unit_id", " "));
        int[] codes = {PublisherAdRequest.ERROR_CODE_INTERNAL_ERROR, PublisherAdRequest.ERROR_CODE_NETWORK_ERROR,
                PublisherAdRequest.ERROR_CODE_NO_FILL, 99};
        for (int code : codes) {
            worker.getAdMobListener().onAdFailedToLoad(code);
        }
        assertEquals(List.of("loadFail:INVALID_APP_ID:6016", "loadFail:OTHER_ERROR:6016", "loadFail:NO_NETWORK:6016",
                "loadFail:NO_AD:6016", "loadFail:NO_AD:6016"), recorder.events);

        // Without an ad_unit_id no view is created, and isCheckParams rejects an empty bundle.
        RectangleWorker_AdMob withoutId = preloaded(params());
        assertNull(withoutId.getNativeAdView());
        assertFalse(withoutId.isCheckParams(params()));
        assertTrue(withoutId.isCheckParams(params("ad_unit_id", "unit-1")));
    }
}
