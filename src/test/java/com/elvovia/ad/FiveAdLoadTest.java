/*
 * Checks loading against the test ad server: each full-screen ad class loads a slot of its own
 * format, while an unknown slot or a slot of the other format ends in NO_AD.
 */
package com.elvovia.ad;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import testsupport.AdTestSupport;

@RunWith(RobolectricTestRunner.class)
public class FiveAdLoadTest {
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // The server must be running before any load in these tests.
        AdTestSupport.server();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        FiveAd.initialize(activity, new FiveAdConfig("app-1"));
    }

    @Test
    public void bothClassesLoadTheirSlots() {
        for (AdController ad : new AdController[]{new FiveAdInterstitial(activity, "interstitial"),
                new FiveAdVideoReward(activity, "reward")}) {
            // A successful load fires only the load callback.
            assertEquals(List.of("load"), AdTestSupport.load(ad).events);
            assertEquals(FiveAdState.LOADED, ad.getState());
        }
    }

    @Test
    public void unknownSlotOrOtherFormatGivesNoAd() {
        for (AdController ad : new AdController[]{new FiveAdInterstitial(activity, "unknown"),
                new FiveAdInterstitial(activity, "reward")}) {
            // The reward slot requested through the interstitial class counts as no ad, just like
            // an unknown slot.
            assertEquals(List.of("error:NO_AD"), AdTestSupport.load(ad).events);
            assertEquals(FiveAdState.ERROR, ad.getState());
        }
    }
}
