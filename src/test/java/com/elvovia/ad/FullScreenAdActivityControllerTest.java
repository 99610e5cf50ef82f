/*
 * Drives the full-screen controller end to end on Robolectric: ads are loaded from the test ad
 * server, shown in a dialog, played to their end with endVideo and operated through their labelled
 * buttons. The tests check the listener's callback order, the ad state, the requested orientation,
 * the views in each phase and the beacons the server receives. Slot names pick server configs with
 * different phase 2 types.
 */
package com.elvovia.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.AdTestSupport.button;
import static testsupport.AdTestSupport.endVideo;
import static testsupport.AdTestSupport.idle;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import com.elvovia.ad.internal.ad.custom_layout.ComponentEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import adserver.AdServerStandIn;
import testsupport.AdTestSupport;
import testsupport.RecordingFiveAdListener;

@RunWith(RobolectricTestRunner.class)
public class FullScreenAdActivityControllerTest {
    private AdServerStandIn server;
    private Activity activity;
    private AdController ad;
    private RecordingFiveAdListener listener;

    @Before
    public void setUp() throws Exception {
        // Kept so beaconsAfter can read what the server received.
        server = AdTestSupport.server();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        FiveAd.initialize(activity, new FiveAdConfig("app-1"));
    }

    /** Loads the slot and shows it, as the app's show() does. */
    private FullScreenAdActivityController show(AdController adController) {
        // The ad and listener go to fields so the tests can check state and events after show
        // returns.
        ad = adController;
        listener = AdTestSupport.load(ad);
        ad.show();
        // Runs the main-looper work posted by show, so the dialog and controller exist before this
        // returns.
        idle();
        return ad.fullScreenController;
    }

    private View root() {
        return AdTestSupport.dialog().getWindow().getDecorView();
    }

    private List<String> beaconsAfter(int count) {
        // Waits for at least one beacon beyond count and returns only those, so beacons sent while
        // loading are left out when count is read before showing.
        AdTestSupport.idleUntil(() -> server.beacons().size() > count);
        return server.beacons().subList(count, server.beacons().size());
    }

    @Test
    public void shownInterstitialPlaysToItsEndCardAndCloses() {
        int beacons = server.beacons().size();
        FullScreenAdActivityController controller = show(new FiveAdInterstitial(activity, "interstitial"));
        endVideo();
        // The interstitial slot's video ends in phase 2, which has a CLOSE button.
        assertTrue(controller.isInPhase2());
        button(root(), "CLOSE").performClick();
        idle();
        // viewThrough fires when the video ends, before close.
        assertEquals(List.of("load", "start", "viewThrough", "close"), listener.events);
        assertEquals(FiveAdState.CLOSED, ad.getState());
        // The first beacon after showing is the exit report for this slot.
        assertTrue(beaconsAfter(beacons).get(0).contains("slot=interstitial&event=EXIT_FULL_SCREEN"));
    }

    @Test
    public void eachPhaseTypeIsShownWithItsOrientationAndBackground() {
        FullScreenAdActivityController controller = show(new FiveAdInterstitial(activity, "interstitial"));
        // The interstitial slot plays phase 1 in landscape and phase 2 in portrait, on the colour
        // from its background setting.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        assertEquals(Color.parseColor("#202020"), ((ColorDrawable) controller.rootLayout.getBackground()).getColor());
        assertTrue(controller.phase1Layout.indexOfChild(controller.adView) >= 0);
        endVideo();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        // The ad view is not a child of the phase 2 layout.
        assertTrue(controller.phase2Layout.indexOfChild(controller.adView) < 0);
        controller.close();

        controller = show(new FiveAdVideoReward(activity, "reward"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertTrue(controller.phase1Layout.indexOfChild(controller.adView) >= 0);
        endVideo();
        // The reward slot's phase 2 is an end screen.
        assertTrue(controller.phase2Layout instanceof EndScreenLayout);
        controller.close();

        controller = show(new FiveAdInterstitial(activity, "interstitial_close"));
        endVideo();
        // A CLOSE phase 2 closes as soon as the video ends.
        assertTrue(controller.closed.get());

        controller = show(new FiveAdVideoReward(activity, "reward_replay"));
        endVideo();
        // A REPLAY phase 2 goes straight back to playing phase 1 and reports replay, then resume.
        assertFalse(controller.isInPhase2());
        assertTrue(controller.adState.isPlaying());
        assertEquals(List.of("load", "start", "viewThrough", "replay", "resume"), listener.events);
    }

    @Test
    public void componentEventsReachTheAd() {
        FullScreenAdActivityController controller = show(new FiveAdInterstitial(activity, "interstitial"));
        button(root(), "MUTE").performClick();
        // MUTE mutes the ad and relabels its button UNMUTE.
        assertTrue(ad.isMuted());
        assertTrue(button(root(), "UNMUTE") != null);
        button(root(), "CLICK").performClick();
        // CLICK opens the ad's click address in a new activity.
        assertEquals("https://ads.example.com/landing/interstitial",
                shadowOf(activity).getNextStartedActivity().getDataString());
        endVideo();
        button(root(), "OPEN URL").performClick();
        assertEquals("https://ads.example.com/more", shadowOf(activity).getNextStartedActivity().getDataString());
        controller.onEvent(new ComponentEvent(ComponentEvent.Action.OPEN_URL, null), 0);
        // An OPEN_URL event without a URL starts no activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
        button(root(), "REPLAY").performClick();
        idle();
        // REPLAY from phase 2 returns to phase 1.
        assertFalse(controller.isInPhase2());
        button(root(), "CLOSE").performClick();
        idle();
        // The click callback sits between start and viewThrough because CLICK was pressed during
        // phase 1.
        assertEquals(List.of("load", "start", "click", "viewThrough", "replay", "resume", "close"), listener.events);
    }

    @Test
    public void backKeyWaitsForTheRewardToFinish() {
        FullScreenAdActivityController controller = show(new FiveAdVideoReward(activity, "reward"));
        // Back is ignored while the reward video plays and closes the ad once it has ended.
        controller.dialog.onBackPressed();
        assertFalse(controller.closed.get());
        endVideo();
        controller.dialog.onBackPressed();
        assertTrue(controller.closed.get());

        controller = show(new FiveAdInterstitial(activity, "interstitial"));
        // An interstitial closes on back at once.
        controller.dialog.onBackPressed();
        assertTrue(controller.closed.get());
    }

    @Test
    public void closeRunsOnceAppliesItsBehaviourAndReportsTheExit() {
        int beacons = server.beacons().size();
        FullScreenAdActivityController controller = show(new FiveAdVideoReward(activity, "reward"));
        controller.adState.seekTo(4000);
        controller.close();
        // The second close must do nothing: the events show one close and the server gets one
        // beacon.
        controller.close();
        idle();
        // Closing puts the Activity's orientation back to unspecified.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
        // pause appears before close in the callbacks.
        assertEquals(List.of("load", "start", "pause", "close"), listener.events);
        List<String> sent = beaconsAfter(beacons);
        assertEquals(1, sent.size());
        // The exit beacon carries the playback time of 4000 ms reached by the seek, along with
        // reward=0.
        assertTrue(sent.get(0).contains("slot=reward&event=EXIT_FULL_SCREEN&t=4000&reward=0"));
    }

    @Test
    public void seekReportsTheTimeBeforeAndTheTarget() {
        int beacons = server.beacons().size();
        FullScreenAdActivityController controller = show(new FiveAdInterstitial(activity, "interstitial"));
        controller.adState.seekTo(4000);
        controller.seekTo(10000);
        // t is the position before the seek and st the target.
        assertTrue(beaconsAfter(beacons).get(0).endsWith("event=SEEK&t=4000&st=10000"));
        assertEquals(10000, controller.adState.getPlaybackTimeMs());
    }

    @Test
    public void appIsInForegroundOnlyWithItsOwnForegroundProcess() {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = activity.getPackageName();
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        ActivityManager manager = activity.getSystemService(ActivityManager.class);
        shadowOf(manager).setProcesses(List.of(process));
        // Foreground means a running process named after the app's package with
        // IMPORTANCE_FOREGROUND; a cached importance or another process name gives false.
        assertTrue(FullScreenAdActivityController.isAppInForeground(activity));
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        assertFalse(FullScreenAdActivityController.isAppInForeground(activity));
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        process.processName = "other.app";
        assertFalse(FullScreenAdActivityController.isAppInForeground(activity));
    }
}
