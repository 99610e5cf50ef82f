package com.elvovia.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import testsupport.AdTestSupport;
import testsupport.RecordingFiveAdListener;

@RunWith(RobolectricTestRunner.class)
public class FiveAdLoadTest {
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        AdTestSupport.server();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        FiveAd.initialize(activity, new FiveAdConfig("app-1"));
    }

    @Test
    public void bothClassesLoadTheirSlots() {
        for (AdController ad : new AdController[]{new FiveAdInterstitial(activity, "interstitial"),
                new FiveAdVideoReward(activity, "reward")}) {
            RecordingFiveAdListener listener = new RecordingFiveAdListener();
            ad.setListener(listener);
            ad.loadAdAsync();
            AdTestSupport.idleUntil(() -> !listener.events.isEmpty());
            assertEquals(FiveAdState.LOADED, ad.getState());
            assertEquals(List.of("load"), listener.events);
        }
    }

    @Test
    public void unknownSlotOrOtherFormatGivesNoAd() {
        for (AdController ad : new AdController[]{new FiveAdInterstitial(activity, "unknown"),
                new FiveAdInterstitial(activity, "reward")}) {
            RecordingFiveAdListener listener = new RecordingFiveAdListener();
            ad.setListener(listener);
            ad.loadAdAsync();
            AdTestSupport.idleUntil(() -> !listener.events.isEmpty());
            assertEquals(FiveAdState.ERROR, ad.getState());
            assertEquals(List.of("error:NO_AD"), listener.events);
        }
    }
}
