/*
 * Exercises AdNetworkWorker_6008 the way the mediator does: init with app_id and slot_id params,
 * then preload, play and close, recording each Listener callback by name. The tests cover
 * reloading per load mode, load expiry, error reporting, the sound option, Activity changes and
 * parameter checks, all against the test ad server.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.AdTestSupport.button;
import static testsupport.AdTestSupport.dialog;
import static testsupport.AdTestSupport.endVideo;
import static testsupport.AdTestSupport.find;
import static testsupport.AdTestSupport.idle;
import static testsupport.AdTestSupport.idleUntil;
import static testsupport.AdTestSupport.params;

import android.app.Activity;
import android.os.Bundle;
import android.widget.VideoView;

import com.elvovia.ad.AdView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import testsupport.AdTestSupport;

@RunWith(RobolectricTestRunner.class)
public class AdNetworkWorker6008Test {
    private final List<String> events = new ArrayList<>();
    /**
     * Records callback names in order; keys and the replay flag are ignored.
     */
    private final AdNetworkWorker.Listener listener = new AdNetworkWorker.Listener() {
        @Override public void onPrepareSuccess(String key) { events.add("prepareSuccess"); }
        @Override public void onLoadFailed(String key) { events.add("loadFailed"); }
        @Override public void onPlayStart(String key) { events.add("playStart"); }
        @Override public void onPlayComplete(String key) { events.add("playComplete"); }
        @Override public void onPlayFinish(String key) { events.add("playFinish"); }
        @Override public void onFailedPlaying(String key) { events.add("failedPlaying"); }
        @Override public void onReplay(String key, boolean isReplay) { events.add("replay"); }
    };
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        AdTestSupport.server();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // The sound status lives in a process-wide object, so it is reset to keep one test's
        // choice from leaking into the next.
        AdfurikunMovieOptions.setSoundStatus(AdfurikunSdk.Sound.DEFAULT);
    }

    /** Creates and inits the worker as the mediator does, then preloads it. */
    private AdNetworkWorker_6008 preloaded(String slotId, boolean interstitial, int loadMode) {
        AdNetworkWorker_6008 worker = new AdNetworkWorker_6008();
        worker.init(activity, params("app_id", "app-1", "slot_id", slotId), interstitial, new MediatorCommon(loadMode), listener);
        worker.preload();
        // Waits for the first callback, either prepareSuccess or loadFailed.
        idleUntil(() -> !events.isEmpty());
        return worker;
    }

    @Test
    public void interstitialPlaysToCloseAndReloadsInLoadMode1() {
        AdNetworkWorker_6008 worker = preloaded("interstitial", true, 1);
        assertTrue(worker.isPrepared());
        worker.play();
        idle();
        endVideo();
        button(dialog().getWindow().getDecorView(), "CLOSE").performClick();
        // With load mode 1 the worker loads again after close, so a second prepareSuccess follows
        // playFinish and the worker is ready once more.
        idleUntil(() -> events.size() == 5);
        assertEquals(List.of("prepareSuccess", "playStart", "playComplete", "playFinish", "prepareSuccess"), events);
        assertTrue(worker.isPrepared());
    }

    @Test
    public void videoRewardReportsCompleteOnceWatched() {
        AdNetworkWorker_6008 worker = preloaded("reward", false, 0);
        assertTrue(worker.isPrepared());
        worker.play();
        idle();
        assertEquals(List.of("prepareSuccess", "playStart"), events);
        endVideo();
        // playComplete comes when the video ends, before the ad is closed.
        assertEquals(List.of("prepareSuccess", "playStart", "playComplete"), events);
        button(dialog().getWindow().getDecorView(), "CLOSE").performClick();
        idle();
        assertEquals(List.of("prepareSuccess", "playStart", "playComplete", "playFinish"), events);
        // With load mode 0 nothing reloads after close, so the worker is no longer prepared.
        assertFalse(worker.isPrepared());
    }

    @Test
    public void expiredAdIsLoadedAgain() {
        AdNetworkWorker_6008 worker = preloaded("interstitial", true, 0);
        // Moving the clock one millisecond past LOAD_EXPIRATION_MS makes the loaded ad expire.
        ShadowSystemClock.advanceBy(Duration.ofMillis(AdNetworkWorker.LOAD_EXPIRATION_MS + 1));
        assertFalse(worker.isPrepared());
        worker.preload();
        // A second preload brings a second prepareSuccess.
        idleUntil(() -> events.size() == 2);
        assertTrue(worker.isPrepared());
    }

    @Test
    public void errorsAreReported() {
        // A missing app_id and a blank slot_id both fail the parameter check.
        for (Bundle params : new Bundle[]{params("slot_id", "interstitial"), params("app_id", "app-1", "slot_id", " ")}) {
            AdNetworkWorker_6008 worker = new AdNetworkWorker_6008();
            worker.init(activity, params, true, new MediatorCommon(), listener);
            worker.preload();
            idle();
            assertFalse(worker.isPrepared());
        }
        // Bad params fail silently: no callback at all reaches the listener.
        assertTrue(events.isEmpty());

        preloaded("unknown", true, 0);
        // An unknown slot is reported as loadFailed.
        assertEquals(List.of("loadFailed"), events);

        events.clear();
        AdNetworkWorker_6008 worker = preloaded("interstitial", true, 0);
        worker.play();
        idle();
        // A VideoView error during play is reported as failedPlaying.
        shadowOf(find(dialog().getWindow().getDecorView(), VideoView.class)).getOnErrorListener().onError(null, 1, 0);
        assertEquals(List.of("prepareSuccess", "playStart", "failedPlaying"), events);
    }

    @Test
    public void soundStatusReachesTheAdOnPlay() {
        for (AdfurikunSdk.Sound sound : new AdfurikunSdk.Sound[]{AdfurikunSdk.Sound.DISABLE, AdfurikunSdk.Sound.ENABLE}) {
            AdfurikunMovieOptions.setSoundStatus(sound);
            events.clear();
            preloaded("interstitial", true, 0).play();
            idle();
            AdView video = find(dialog().getWindow().getDecorView(), AdView.class);
            // DISABLE mutes the ad view and ENABLE leaves it unmuted.
            assertEquals(sound == AdfurikunSdk.Sound.DISABLE, video.isMuted());
            // Back closes the dialog so the next round shows a fresh one.
            dialog().onBackPressed();
            idle();
        }
    }

    @Test
    public void reloadIsNeededOnlyForAnotherActivity() {
        AdNetworkWorker_6008 worker = preloaded("interstitial", true, 0);
        // The same Activity gives true.
        assertTrue(worker.isNecessaryReload(activity));
        Activity other = Robolectric.buildActivity(Activity.class).setup().get();
        assertFalse(worker.isNecessaryReload(other));
        // Another Activity gives false, drops the loaded ad and switches the worker to that
        // Activity.
        assertFalse(worker.isPrepared());
        assertSame(other, worker.getActivity());
    }

    @Test
    public void paramsNeedAppIdAndSlotId() {
        AdNetworkWorker_6008 worker = new AdNetworkWorker_6008();
        // Null params fail, as do a missing slot_id and an empty app_id; only params with both
        // values pass.
        assertFalse(worker.isCheckParams(null));
        assertFalse(worker.isCheckParams(params("app_id", "app-1")));
        assertFalse(worker.isCheckParams(params("app_id", "", "slot_id", "s")));
        assertTrue(worker.isCheckParams(params("app_id", "app-1", "slot_id", "s")));
    }
}
