/*
 * A FullScreenLayout preset for the end screen. Its LayoutConfig has showsVideo set to false and
 * no host listener is passed, so prepare() never adds the AdView and the layout never calls
 * onVideoShown. Its LayoutContainer also gets no video, so size changes leave every child as it
 * is.
 */
package com.elvovia.ad;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elvovia.ad.internal.FullScreenEventListener;
import com.elvovia.ad.internal.ad.fullscreen.EndScreenConfig;
import com.elvovia.ad.internal.context.AdContext;

/**
 * The end screen of phase 2: its buttons, without the video.
 */
public class EndScreenLayout extends FullScreenLayout {
    /**
     * A null endScreen gives a layout with no buttons and an unspecified screen orientation.
     */
    public EndScreenLayout(@NonNull Activity activity, @NonNull SdkComponents components, @NonNull AdState adState,
                           @NonNull AdContext adContext, @NonNull FullScreenEventListener eventListener,
                           @Nullable EndScreenConfig endScreen, @NonNull AdView adView,
                           @NonNull LayoutContainer.Callback callback,
                           @NonNull ViewEventDispatcher.Listener viewEventListener) {
        super(activity, components, adState, adContext, eventListener, new LayoutConfig(endScreen, false), adView,
                null, callback, viewEventListener);
    }
}
