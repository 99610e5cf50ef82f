/*
 * A FrameLayout built for one phase from a LayoutConfig. The constructor adds a bottom bar with
 * one Button per component, in config order, and each button sends its ComponentEvent with the
 * current playback time to the FullScreenEventListener and then to a ViewEventDispatcher. The
 * video is added only later, by prepare(), and only when the phase shows it, and the one AdView is
 * moved between phase layouts. Size changes go to the callback, and release() detaches the
 * buttons' click listeners.
 */
package com.elvovia.ad;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elvovia.ad.internal.FullScreenEventListener;
import com.elvovia.ad.internal.ad.custom_layout.ComponentEvent;
import com.elvovia.ad.internal.ad.fullscreen.ComponentLayoutConfig;
import com.elvovia.ad.internal.ad.fullscreen.EndCardConfig;
import com.elvovia.ad.internal.ad.fullscreen.RewardLayoutConfig;
import com.elvovia.ad.internal.ad.fullscreen.VideoLayoutConfig;
import com.elvovia.ad.internal.context.AdContext;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One phase of a full-screen ad: the video where the phase has one, and a bar with one button per
 * configured component.
 */
public class FullScreenLayout extends FrameLayout {

    /** A phase's layout config, and whether the phase shows the video. */
    public static final class LayoutConfig {
        @Nullable
        final ComponentLayoutConfig config;
        final boolean showsVideo;

        /**
         * A video phase shows the video only when the ad has a video URL.
         */
        public LayoutConfig(@Nullable VideoLayoutConfig videoLayout, @NonNull AdContext.Ad ad) {
            this(videoLayout, ad.videoUrl != null);
        }

        /**
         * A reward phase always shows the video.
         */
        public LayoutConfig(@NonNull RewardLayoutConfig rewardLayout) {
            this(rewardLayout, true);
        }

        /**
         * An end card never shows the video.
         */
        public LayoutConfig(@NonNull EndCardConfig endCard) {
            this(endCard, false);
        }

        /**
         * A null config gives a phase with no buttons and an unspecified screen orientation.
         */
        LayoutConfig(@Nullable ComponentLayoutConfig config, boolean showsVideo) {
            this.config = config;
            this.showsVideo = showsVideo;
        }
    }

    @NonNull
    public final LayoutContainer layoutController;
    @Nullable
    private final ComponentLayoutConfig config;
    private final boolean showsVideo;
    @NonNull
    private final AdView adView;
    @Nullable
    private final AdHost.Listener hostListener;
    @NonNull
    private final LayoutContainer.Callback callback;
    /**
     * Insertion order is kept, so onViewEvent and release visit the buttons in the same order as
     * the bar.
     */
    private final Map<Button, ComponentEvent> buttons = new LinkedHashMap<>();

    public FullScreenLayout(@NonNull Activity activity, @NonNull final SdkComponents components, @NonNull final AdState adState,
                            @NonNull AdContext adContext, @NonNull final FullScreenEventListener eventListener,
                            @Nullable LayoutConfig layoutConfig, @NonNull AdView adView,
                            @Nullable AdHost.Listener hostListener, @NonNull LayoutContainer.Callback callback,
                            @NonNull ViewEventDispatcher.Listener viewEventListener) {
        super(activity);
        // A null layoutConfig means the phase has neither buttons nor video.
        this.config = layoutConfig == null ? null : layoutConfig.config;
        this.showsVideo = layoutConfig != null && layoutConfig.showsVideo;
        this.adView = adView;
        this.hostListener = hostListener;
        this.callback = callback;
        // The container gets the AdView only when this phase shows it. Otherwise its onSizeChanged
        // does nothing.
        this.layoutController = new LayoutContainer(showsVideo ? adView : null);
        final ViewEventDispatcher dispatcher = new ViewEventDispatcher(viewEventListener);

        LinearLayout bar = new LinearLayout(activity);
        bar.setGravity(Gravity.CENTER);
        if (config != null) {
            for (final ComponentEvent component : config.components) {
                Button button = new Button(activity);
                button.setOnClickListener(view -> {
                    // An exception from either listener is caught and logged, so it never leaves
                    // the click handler.
                    try {
                        eventListener.onEvent(component, adState.getPlaybackTimeMs());
                        dispatcher.dispatch(view, component);
                    } catch (Exception e) {
                        components.errorHandler.handle(e);
                    }
                });
                buttons.put(button, component);
                bar.addView(button);
            }
        }
        // The bar spans the full width at the bottom of the layout and is only as tall as its
        // buttons.
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        // Sets the initial labels. Later changes, such as a new mute state, need another call.
        onViewEvent();
    }

    public int getScreenOrientation() {
        return config == null ? ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED : config.orientation;
    }

    /** Puts the video in, under the buttons, and tells the ad that it is on screen. */
    public void prepare() {
        if (!showsVideo) {
            return;
        }
        // A view may have only one parent, and Android throws when a view that already has one is
        // added, so the AdView is first removed from the previous phase's layout.
        if (adView.getParent() != null) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        // Index 0 places the video under the bar, because later children are drawn on top.
        addView(adView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        // When the host listener is the AdController, this call starts or resumes playback.
        if (hostListener != null) {
            hostListener.onVideoShown();
        }
    }

    /** A released layout fires no more events. */
    public void release() {
        for (Button button : buttons.keySet()) {
            button.setOnClickListener(null);
        }
    }

    /** Brings the buttons' labels up to date: the mute button tells what a tap will do. */
    public void onViewEvent() {
        for (Map.Entry<Button, ComponentEvent> entry : buttons.entrySet()) {
            ComponentEvent.Action action = entry.getValue().action;
            // For example, a TOGGLE_MUTE button reads "UNMUTE" while muted and "MUTE" otherwise,
            // and an action named PLAYBACK_STATE is labelled "PLAYBACK STATE".
            entry.getKey().setText(action == ComponentEvent.Action.TOGGLE_MUTE
                    ? (adView.isMuted() ? "UNMUTE" : "MUTE") : action.name().replace('_', ' '));
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        callback.onSizeChanged(w, h);
    }
}
