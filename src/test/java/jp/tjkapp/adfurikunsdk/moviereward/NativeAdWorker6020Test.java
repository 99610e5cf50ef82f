/*
 * Drives NativeAdWorker_6020 through init, preload and a settled main looper inside a Robolectric
 * activity, with Recorder turning every listener callback into a short string, kept in order. One
 * test follows a successful load through setup, resizing, attaching to a window and a click.
 * Another removes the active network to see the mapped failure, and a third checks which params
 * bundles the worker accepts. Recorder is package-visible and reused by RectangleWorkerAdMobTest,
 * so its event strings are the format both tests assert on.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.AdTestSupport.params;
import static testsupport.AdTestSupport.settle;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NativeAdWorker6020Test {
    /** Records what a NativeAdWorker reports; shared with the rectangle worker's test. */
    static class Recorder implements NativeAdWorker.Listener {
        final List<String> events = new ArrayList<>();
        AdfurikunMovieNativeAdInfo info;

        @Override public void onLoadSuccess(AdfurikunMovieNativeAdInfo info) { this.info = info; events.add("loadSuccess"); }
        /**
         * Failures are recorded as loadFail:TYPE:KEY, for example loadFail:NO_NETWORK:6020, so one
         * string checks both the mapped error type and the network key.
         */
        @Override public void onLoadFail(AdfurikunMovieError error, String key) { events.add("loadFail:" + error.getErrorType() + ":" + key); }
        @Override public void onClick(String key) { events.add("click"); }
        @Override public void onViewableImpression(String key) { events.add("impression"); }
    }

    private final Recorder recorder = new Recorder();
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Builds a worker, starts loading and runs the main looper for half a second, so the posted
     * load result reaches the recorder before the test asserts.
     */
    private NativeAdWorker_6020 preloaded() {
        NativeAdWorker_6020 worker = new NativeAdWorker_6020();
        worker.init(activity, params("ad_unit_id", "unit-1"), recorder);
        worker.preload();
        settle();
        return worker;
    }

    @Test
    public void loadsShowsResizesAndReportsImpressionAndClick() {
        NativeAdWorker_6020 worker = preloaded();
        assertEquals(List.of("loadSuccess"), recorder.events);
        assertTrue(worker.isPrepared());
        assertEquals("6020", recorder.info.getAdNetworkKey());

        // At 640 by 180 the ad fills the width and the bottom area is 72 high; after changeAdSize
        // to 320 by 180 it is 36, so it follows the width.
        worker.setup(640, 180);
        View adView = ((ViewGroup) worker.getNativeAdView()).getChildAt(0);
        assertEquals(640, adView.getLayoutParams().width);
        assertEquals(72, adView.findViewById(R.id.mopub_native_bottom_area).getLayoutParams().height);

        worker.changeAdSize(320, 180);
        assertEquals(180, adView.getLayoutParams().height);
        assertEquals(36, adView.findViewById(R.id.mopub_native_bottom_area).getLayoutParams().height);
        assertEquals(28, adView.findViewById(R.id.mopub_native_icon).getLayoutParams().width);
        TextView callToAction = adView.findViewById(R.id.mopub_native_call_to_action);
        assertEquals(28, callToAction.getLayoutParams().height);
        // TextView reports text sizes in pixels, and these values are fractional, hence the 0.01
        // tolerance.
        assertEquals(10.8f, callToAction.getTextSize(), 0.01f);
        assertEquals(14.4f, ((TextView) adView.findViewById(R.id.mopub_native_title)).getTextSize(), 0.01f);
        assertEquals(7.2f, ((TextView) adView.findViewById(R.id.mopub_native_text)).getTextSize(), 0.01f);

        // The impression comes only after the view is attached to the activity's window and the
        // looper has run, and it lands ahead of the click.
        activity.setContentView(recorder.info.getNativeAdView());
        settle();
        adView.performClick();
        assertEquals(List.of("loadSuccess", "impression", "click"), recorder.events);
        assertSame(worker.getNativeAdView(), recorder.info.getNativeAdView());
    }

    @Test
    public void failedRequestReportsTheMappedError() {
        // With no active network the load fails, the worker reports NO_NETWORK under its key 6020,
        // and it stays unprepared.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        NativeAdWorker_6020 worker = preloaded();
        assertEquals(List.of("loadFail:NO_NETWORK:6020"), recorder.events);
        assertFalse(worker.isPrepared());
    }

    @Test
    public void paramsNeedAdUnitId() {
        NativeAdWorker_6020 worker = new NativeAdWorker_6020();
        // A null bundle and a blank ad_unit_id are both rejected, while a non-blank id passes.
        assertFalse(worker.isCheckParams(null));
        assertFalse(worker.isCheckParams(params("ad_unit_id", " ")));
        assertTrue(worker.isCheckParams(params("ad_unit_id", "unit-1")));
    }
}
