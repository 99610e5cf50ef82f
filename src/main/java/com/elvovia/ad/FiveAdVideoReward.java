/*
 * Fixes the format to VIDEO_REWARD. Whether the reward was earned is sent as reward=1 or reward=0
 * on the exit beacon.
 */
package com.elvovia.ad;

import android.app.Activity;

import androidx.annotation.NonNull;

/**
 * A video reward, the full-screen video ad whose view-through earns the reward.
 */
public class FiveAdVideoReward extends AdController {
    public FiveAdVideoReward(@NonNull Activity activity, @NonNull String slotId) {
        super(activity, slotId, FiveAdFormat.VIDEO_REWARD);
    }
}
