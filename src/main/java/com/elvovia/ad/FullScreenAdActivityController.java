/*
 * Runs a full-screen ad inside a translucent full-screen Dialog whose root FrameLayout holds one
 * phase layout at a time. showPhase1 builds a video or reward layout; back presses and component
 * events then lead to showPhase2, which shows an end screen or end card, closes, or replays phase
 * 1. Both show methods set the activity orientation at once but post the layout's prepare and
 * attach to a main-thread handler. close runs once, guarded by the closed flag, and restores
 * playback, orientation and the AdController's state according to the configured close behavior.
 * Other component events arrive through onEvent and are passed on to the AdController.
 */
package com.elvovia.ad;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elvovia.ad.internal.FullScreenEventListener;
import com.elvovia.ad.internal.SdkConfig;
import com.elvovia.ad.internal.ad.beacon.BeaconEvent;
import com.elvovia.ad.internal.ad.custom_layout.ComponentEvent;
import com.elvovia.ad.internal.ad.fullscreen.EndCardConfig;
import com.elvovia.ad.internal.ad.fullscreen.EndScreenConfig;
import com.elvovia.ad.internal.ad.fullscreen.FullScreenConfig;
import com.elvovia.ad.internal.ad.fullscreen.Phase1Config;
import com.elvovia.ad.internal.ad.fullscreen.Phase2Config;
import com.elvovia.ad.internal.ad.fullscreen.RewardLayoutConfig;
import com.elvovia.ad.internal.ad.fullscreen.VideoLayoutConfig;
import com.elvovia.ad.internal.beacon.Beacon;
import com.elvovia.ad.internal.context.AdContext;
import com.elvovia.ad.internal.moat.MoatTracker;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * フルスクリーン広告の画面制御
 */
public class FullScreenAdActivityController implements FullScreenEventListener, LayoutContainer.Callback {

    @NonNull
    public final Activity activity;
    @NonNull
    public final AdState adState;
    @NonNull
    public final AdController adController;
    @NonNull
    public final AdContext adContext;
    @NonNull
    public final FullScreenConfig fullScreenConfig;
    @NonNull
    public final AdView adView;
    @Nullable
    public final AdHost.Listener hostListener;
    @NonNull
    public final SdkComponents components;

    @NonNull
    public final SdkConfig sdkConfig;

    // View
    @NonNull
    public final Dialog dialog;
    @NonNull
    public final FrameLayout rootLayout;

    // 閉じる処理が済んだかどうか
    @NonNull
    public final AtomicBoolean closed = new AtomicBoolean(false);

    // レイアウトの制御用
    @Nullable
    public FullScreenLayout phase1Layout;
    @Nullable
    public FullScreenLayout phase2Layout;

    public int pendingState;
    public int pendingValue;

    // Activity遷移前のOrientation;
    public final int originalOrientation;
    // Activity遷移前のUIVisibility;
    public final int originalSystemUiVisibility;

    // Activity遷移前に動画が再生されていたどうか
    public final boolean wasPlaying;

    // メインスレッドで処理を実行するためのハンドラ
    @NonNull
    public final Handler handler;

    @NonNull
    public final ViewEventDispatcher.Listener viewEventListener;

    /**
     * Returns true only when a running process whose name equals this package has foreground
     * importance; a null process list gives false.
     */
    public static boolean isAppInForeground(@NonNull Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Activity.ACTIVITY_SERVICE);

        List<ActivityManager.RunningAppProcessInfo> procInfos = am.getRunningAppProcesses();
        if (procInfos != null) {
            final String packageName = context.getPackageName();
            for (ActivityManager.RunningAppProcessInfo processInfo : procInfos) {
                if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND &&
                        processInfo.processName.equals(packageName)) {
                    return true;
                }
            }
        }
        return false;
    }

    public FullScreenAdActivityController(@NonNull final Activity activity, @NonNull final AdState adState,
                                   @NonNull final AdController adController,
                                   @NonNull final AdContext adContext,
                                   @NonNull final FullScreenConfig fullScreenConfig,
                                   @NonNull final AdView adView,
                                   @Nullable final AdHost.Listener hostListener,
                                   @NonNull final SdkComponents components) {
        this.activity = activity;
        this.adState = adState;
        this.adController = adController;
        this.adContext = adContext;
        this.fullScreenConfig = fullScreenConfig;
        this.adView = adView;
        this.hostListener = hostListener;
        this.components = components;

        this.sdkConfig = components.sdkConfig;
        this.dialog = new Dialog(this.activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen) {
            @Override
            public void onBackPressed() {
                try {
                    // このコードが呼ばれるのは、このdialogが表示されている間
                    if (FullScreenAdActivityController.this.adContext.adInfo.format == FiveAdFormat.VIDEO_REWARD) {
                        // リワードアクティビティでBackキーが押下された場合は、広告再生が終了した後でない限りnop
                        if (FullScreenAdActivityController.this.adState.isPlaybackFinished()) {
                            FullScreenAdActivityController.this.close();
                        }
                    } else {
                        // リワード以外のアクティビティでは、backキーが押されたら問答無用で閉じる
                        FullScreenAdActivityController.this.close();
                    }
                } catch (Exception e) {
                    // Any exception from closing goes to the SDK error handler instead of escaping
                    // the back-press callback.
                    FullScreenAdActivityController.this.components.errorHandler.handle(e);
                }
            }
        };
        // Turns on hardware acceleration for the dialog window by passing the flag as both value
        // and mask.
        this.dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        this.rootLayout = new FrameLayout(this.activity);
        // 背景色を設定
        this.rootLayout.setBackgroundColor(ColorUtils.getBackgroundColor(this.fullScreenConfig.background));
        // UIのオリエンテーションを保存
        this.originalOrientation = this.activity.getRequestedOrientation();
        // UIVisibilityを保存
        this.originalSystemUiVisibility = this.activity.getWindow().getDecorView().getSystemUiVisibility();

        // Bound to the main looper, so posted layout work and advance tasks run on the UI thread
        // whatever thread posts them.
        this.handler = new Handler(Looper.getMainLooper());

        // Activity遷移する前に、動画が再生されていたかどうかを保存
        this.wasPlaying = this.adState.isPlaying();

        // The same listener is handed to every layout; shouldHandle accepts any event, and handle
        // ignores the view and data, just notifying each phase layout that currently exists.
        this.viewEventListener = new ViewEventDispatcher.Listener() {
            @Override
            public boolean shouldHandle(Object event) {
                return true;
            }

            @Override
            public void handle(View view, Object data) {
                if (FullScreenAdActivityController.this.phase1Layout != null) {
                    FullScreenAdActivityController.this.phase1Layout.onViewEvent();
                }
                if (FullScreenAdActivityController.this.phase2Layout != null) {
                    FullScreenAdActivityController.this.phase2Layout.onViewEvent();
                }
            }
        };
    }

    /**
     * phase2Layout is non-null only while an end screen or end card is shown. Phase 2 types CLOSE
     * and REPLAY never set it.
     */
    public boolean isInPhase2() {
        return this.phase2Layout != null;
    }

    @Override
    public void onSizeChanged(final int w, final int h) {
        if (this.phase1Layout != null) {
            this.phase1Layout.layoutController.onSizeChanged(w, h);
        }
        if (this.phase2Layout != null) {
            this.phase2Layout.layoutController.onSizeChanged(w, h);
        }
    }

    /**
     * Phase 2 is released before it is dropped, but the old phase 1 layout is only emptied. Any
     * type other than VIDEO_LAYOUT and REWARD_LAYOUT returns with an empty root and both layouts
     * null.
     */
    public final void showPhase1() {
        this.rootLayout.removeAllViews();

        if (this.phase2Layout != null) {
            this.phase2Layout.release();
            this.phase2Layout.removeAllViews();
            this.phase2Layout = null;
        }
        if (this.phase1Layout != null) {
            this.phase1Layout.removeAllViews();
        }
        this.phase1Layout = null;

        // レイアウトの初期化とViewに追加
        FullScreenLayout.LayoutConfig config = null;
        switch (this.fullScreenConfig.phase1.type) {
            case VIDEO_LAYOUT:
                config = new FullScreenLayout.LayoutConfig(this.fullScreenConfig.phase1.videoLayout, this.adContext.ad);
                break;
            case REWARD_LAYOUT:
                final RewardLayoutConfig rewardConfig = this.fullScreenConfig.phase1.rewardLayout;
                if (rewardConfig != null) {
                    config = new FullScreenLayout.LayoutConfig(rewardConfig);
                }
                break;
            default:
                return;
        }
        this.phase1Layout = new FullScreenLayout(this.activity, this.components, this.adState, this.adContext, this, config, this.adView, this.hostListener, this, this.viewEventListener);
        // The orientation is applied right away, while prepare and addView wait until the handler
        // runs the task. The posted task reads phase1Layout when it runs, not when it is posted.
        final int orientation = this.phase1Layout.getScreenOrientation();
        this.activity.setRequestedOrientation(orientation);
        this.handler.post(new SafeTask() {
            @Override
            public void execute() {
                FullScreenAdActivityController.this.phase1Layout.prepare();
                FullScreenAdActivityController.this.rootLayout.addView(FullScreenAdActivityController.this.phase1Layout);
            }
        });
    }

    public final void showPhase2() {
        this.rootLayout.removeAllViews();

        // Mirrors showPhase1: phase 1 is released before it is dropped, while an old phase 2
        // layout is only emptied.
        if (this.phase1Layout != null) {
            this.phase1Layout.release();
            this.phase1Layout.removeAllViews();
            this.phase1Layout = null;
        }
        if (this.phase2Layout != null) {
            this.phase2Layout.removeAllViews();
        }
        this.phase2Layout = null;

        // REPLAY goes back to phase 1. END_CARD builds an end card only when one is configured.
        // Only END_SCREEN and END_CARD leave a layout to attach.
        switch (this.fullScreenConfig.phase2.type) {
            case END_SCREEN:
                this.phase2Layout = new EndScreenLayout(this.activity, this.components, this.adState, this.adContext, this, this.fullScreenConfig.phase2.endScreen, this.adView, this, this.viewEventListener);
                break;
            case CLOSE:
                this.close();
                break;
            case REPLAY:
                this.onFinishAction();
                break;
            case END_CARD:
                final EndCardConfig endCard = this.fullScreenConfig.phase2.endCard;
                if (endCard != null) {
                    this.phase2Layout = new FullScreenLayout(this.activity, this.components, this.adState, this.adContext, this, new FullScreenLayout.LayoutConfig(endCard), this.adView, this.hostListener, this, this.viewEventListener);
                }
                break;
        }

        if (this.phase2Layout != null) {
            final int orientation = this.phase2Layout.getScreenOrientation();
            this.activity.setRequestedOrientation(orientation);
            this.handler.post(new SafeTask() {
                @Override
                public void execute() {
                    FullScreenAdActivityController.this.phase2Layout.prepare();
                    FullScreenAdActivityController.this.rootLayout.addView(FullScreenAdActivityController.this.phase2Layout);
                }
            });
        }
    }

    public void close() {
        // getAndSet lets only the first caller through, even across threads; later calls from the
        // back key or a CLOSE event return at once.
        if (this.closed.getAndSet(true)) {
            // すでに閉じられている
            return;
        }
        // Both layouts are released but stay referenced, so isInPhase2 still reports the phase
        // shown at close.
        if (this.phase1Layout != null) {
            this.phase1Layout.release();
        }
        if (this.phase2Layout != null) {
            this.phase2Layout.release();
        }

        // 閉じられる前の画面の状態によって異なる処理
        switch (this.fullScreenConfig.closeBehavior.type) {
            // With AS_BEFORE and a video that was playing when this controller was built,
            // restoreAfterFullScreen(true) is called; NOTHING makes no call at all.
            case NOTHING:
                break;
            case RESUME:
                this.adController.restoreAfterFullScreen(true);
                break;
            case PAUSE:
                this.adController.restoreAfterFullScreen(false);
                break;
            case AS_BEFORE:
                this.adController.restoreAfterFullScreen(this.wasPlaying);
                break;
        }

        // dialogを閉じる
        this.dialog.dismiss();

        // The playback time is read before onExitFullScreen and is the value given to
        // exitRewardFullScreen or to the exit beacon and Moat event.
        final int playbackTimeMs = this.adState.getPlaybackTimeMs();
        this.adState.onExitFullScreen();

        this.activity.setRequestedOrientation(this.originalOrientation);

        // Reward ads leave through exitRewardFullScreen; other formats post ExitFullScreenTask,
        // clear the AdController's full-screen controller and send an EXIT_FULL_SCREEN beacon, but
        // only while the AdController still returns both its state and its context.
        if (this.adContext.adInfo.format == FiveAdFormat.VIDEO_REWARD) {
            this.adController.exitRewardFullScreen(playbackTimeMs);
        } else {
            AdState adState = adController.adStateRef.get();
            AdContext adContext = adController.adContextRef.get();
            if (adContext != null && adState != null) {
                adController.handler.post(new ExitFullScreenTask(adController, adState, adContext));
                adController.fullScreenController = null;
                Beacon beacon = adController.createBeacon(BeaconEvent.EXIT_FULL_SCREEN, playbackTimeMs);
                adController.components.beaconSender.send(beacon);
                adController.sendMoatEvent(MoatTracker.Event.AD_EVT_EXIT_FULLSCREEN, playbackTimeMs);
            }
        }
    }

    /**
     * Follows the same phase 2 type mapping as showPhase2. END_SCREEN and END_CARD advance to
     * phase 2 instead of closing.
     */
    public void onBackAction() {
        switch (this.fullScreenConfig.phase2.type) {
            case END_SCREEN:
            case END_CARD: {
                this.showPhase2();
                return;
            }
            case CLOSE: {
                this.close();
                return;
            }
            case REPLAY: {
                this.onFinishAction();
                return;
            }
        }
    }

    /**
     * Replay rebuilds phase 1, which releases any phase 2 layout, and then notifies the
     * AdController through onReplay.
     */
    public void onFinishAction() {
        this.showPhase1();
        this.adController.onReplay();
    }

    @Override
    public void onEvent(@NonNull final ComponentEvent componentEvent, int videoPlaybackTimeMillis) {
        // FULL_SCREEN opens only if none is active. REPLAY and CLOSE act unless already closed,
        // and a null URL is ignored.
        switch (componentEvent.action) {
            case NONE:
                break;
            case CLICK:
                this.adController.handleClick();
                break;
            case PLAYBACK_STATE:
                // Playback state events that arrive after close are ignored.
                if (!this.closed.get()) {
                    boolean autoAdvance = false;
                    // The auto-advance flag comes from the current phase: in phase 2 an end card
                    // wins over an end screen, in phase 1 a reward layout wins over a video
                    // layout, and it stays false when neither is set. For example, phase 1 with a
                    // reward layout whose autoAdvance is true leads to an AdvanceTask being
                    // posted.
                    if (this.isInPhase2()) {
                        Phase2Config phase2 = this.fullScreenConfig.phase2;
                        EndCardConfig endCard = phase2.endCard;
                        if (endCard != null) {
                            autoAdvance = endCard.autoAdvance;
                        } else {
                            EndScreenConfig endScreen = phase2.endScreen;
                            if (endScreen != null) {
                                autoAdvance = endScreen.autoAdvance;
                            }
                        }
                    } else {
                        Phase1Config phase1 = this.fullScreenConfig.phase1;
                        RewardLayoutConfig rewardLayout = phase1.rewardLayout;
                        if (rewardLayout != null) {
                            autoAdvance = rewardLayout.autoAdvance;
                        } else {
                            VideoLayoutConfig videoLayout = phase1.videoLayout;
                            if (videoLayout != null) {
                                autoAdvance = videoLayout.autoAdvance;
                            }
                        }
                    }
                    this.onPlaybackStateChanged(autoAdvance);
                }
                break;
            case FULL_SCREEN:
                // A new full screen opens only when the AdController has no full-screen
                // controller; close clears that field for non-reward formats.
                if (this.adController.fullScreenController == null) {
                    this.adController.showFullScreen(null, videoPlaybackTimeMillis);
                }
                break;
            case TOGGLE_MUTE:
                // The new mute state is the inverse of the AdController's current state, not a
                // value carried by the event.
                final boolean mute = !this.adController.isMuted();
                this.adController.setMuted(mute);
                break;
            case REPLAY:
                if (!this.closed.get()) {
                    this.onFinishAction();
                }
                break;
            case CLOSE:
                // When this screen is already closed, a CLOSE event goes straight to
                // exitRewardFullScreen with the event's playback time instead of running close
                // again.
                if (this.closed.get()) {
                    this.adController.exitRewardFullScreen(videoPlaybackTimeMillis);
                } else {
                    this.close();
                }
                break;
            case OPEN_URL:
                String url = componentEvent.url;
                if (url == null) {
                    return;
                }
                this.adController.openUrl(url);
                break;
            default:
                break;
        }
    }

    /**
     * Always refreshes the AdController's playback state with false; when the flag is true, which
     * onEvent sets from the phase's autoAdvance setting, an AdvanceTask is posted to the main
     * handler rather than run inline.
     */
    public void onPlaybackStateChanged(boolean playbackComplete) {
        this.adController.updatePlaybackState(false);
        if (playbackComplete) {
            this.handler.post(new AdvanceTask(this));
        }
    }

    public void seekTo(int timeMillis) {
        AdState adState = adController.adStateRef.get();
        AdContext adContext = adController.adContextRef.get();
        // Does nothing when the AdController no longer returns its state or its context.
        if (adContext == null || adState == null) {
            return;
        }

        // The beacon carries the position from before the seek, and the new position goes in the
        // "st" macro. Seeking from 5000 ms to 12000 ms sends a SEEK beacon at 5000 with "st" set
        // to "12000".
        int lastVideoPlaybackTimeMS = adState.getPlaybackTimeMs();
        adState.seekTo(timeMillis);

        Map<String, String> macros = new HashMap<>();
        macros.put("st", "" + timeMillis);
        Beacon beacon = adController.createBeacon(BeaconEvent.SEEK, lastVideoPlaybackTimeMS);
        beacon.macros = macros;
        adController.components.beaconSender.send(beacon);
    }

}
