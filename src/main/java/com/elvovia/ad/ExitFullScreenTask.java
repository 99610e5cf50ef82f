/*
 * AdController.exitRewardFullScreen posts this task, capturing the AdState and AdContext that were
 * current at exit. When the task runs, it clears both references and reports the close.
 */
package com.elvovia.ad;

import com.elvovia.ad.internal.context.AdContext;

/**
 * Ends a shown ad once its screen has closed: the ad is spent and its listener hears the close.
 */
public final class ExitFullScreenTask extends SafeTask {
    private final AdController adController;
    private final AdState adState;
    private final AdContext adContext;

    public ExitFullScreenTask(AdController adController, AdState adState, AdContext adContext) {
        this.adController = adController;
        this.adState = adState;
        this.adContext = adContext;
    }

    @Override
    public void execute() {
        // Only the first task for this ad ends it.
        if (adController.adContextRef.compareAndSet(adContext, null)) {
            // Matching on the captured state means that an AdState from a later load is never
            // cleared.
            adController.adStateRef.compareAndSet(adState, null);
            adController.onClosed();
        }
    }
}
