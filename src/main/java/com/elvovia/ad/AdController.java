/*
 * Loads one slot's ad from the ad server on the NETWORK thread and, back on the main thread,
 * stores its AdState and AdContext and moves FiveAdState through LOADING and LOADED, then to
 * SHOWING, and finally to CLOSED or ERROR. show() builds a FullScreenAdActivityController around
 * the one AdView. Video completion, player errors, replay, clicks and the exit all come back here,
 * and each one reaches the listener through notifyListener. adStateRef and adContextRef are shared
 * with ExitFullScreenTask, which clears them once the screen is gone, and after that the playback
 * and click methods do nothing.
 */
package com.elvovia.ad;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elvovia.ad.FiveAdListener.ErrorCode;
import com.elvovia.ad.internal.SdkConfig;
import com.elvovia.ad.internal.ad.beacon.BeaconEvent;
import com.elvovia.ad.internal.ad.custom_layout.ComponentEvent;
import com.elvovia.ad.internal.beacon.Beacon;
import com.elvovia.ad.internal.context.AdContext;
import com.elvovia.ad.internal.moat.MoatTracker;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

/**
 * One ad object: loads its slot's ad, shows it full screen and reports to its listener.
 * FiveAdInterstitial and FiveAdVideoReward differ only in the format they pass in.
 */
public class AdController implements FiveAdInterface, AdHost.Listener {
    // Set when the ad is loaded, and cleared once its screen has closed.
    final AtomicReference<AdState> adStateRef = new AtomicReference<>();
    /**
     * Null before a load completes and after ExitFullScreenTask clears it. While it is null,
     * showFullScreen, handleClick and exitRewardFullScreen return without acting.
     */
    final AtomicReference<AdContext> adContextRef = new AtomicReference<>();
    /**
     * Load results and exit tasks are posted through this main-looper handler, so they run on the
     * main thread.
     */
    final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Non-null while a full screen is open. showFullScreen refuses to open a second one, and
     * exitRewardFullScreen clears it.
     */
    @Nullable
    FullScreenAdActivityController fullScreenController;
    @NonNull
    final SdkComponents components;

    private final Activity activity;
    private final String slotId;
    private final FiveAdFormat format;
    private final AdView adView;
    /**
     * Set by loadAdAsync, onLoadFinished, showFullScreen and onClosed. No method here sets it back
     * to NOT_LOADED.
     */
    private FiveAdState state = FiveAdState.NOT_LOADED;
    @Nullable
    private FiveAdListener listener;

    /**
     * Throws unless FiveAd.initialize has run first. The player's error listener returns true,
     * which marks the error as handled, so MediaPlayer does not go on to call the completion
     * listener and no view-through is reported.
     */
    AdController(@NonNull Activity activity, @NonNull String slotId, @NonNull FiveAdFormat format) {
        SdkComponents components = FiveAd.components();
        if (components == null) {
            throw new IllegalStateException("FiveAd is not initialized");
        }
        this.components = components;
        this.activity = activity;
        this.slotId = slotId;
        this.format = format;
        this.adView = new AdView(activity);
        this.adView.setOnCompletionListener(mediaPlayer -> onPlaybackComplete());
        this.adView.setOnErrorListener((mediaPlayer, what, extra) -> {
            onPlayerError();
            return true;
        });
    }

    @Override
    public String getSlotId() {
        return slotId;
    }

    public FiveAdState getState() {
        return state;
    }

    @Nullable
    public FiveAdListener getListener() {
        return listener;
    }

    public void setListener(@Nullable FiveAdListener listener) {
        this.listener = listener;
    }

    @Override
    public void enableSound(boolean enabled) {
        // Sound on means not muted. The flag is kept in AdView and applied as the player's volume.
        setMuted(!enabled);
    }

    /** Asks the ad server for the slot's ad off the main thread; the listener hears the result on it. */
    public void loadAdAsync() {
        // A call made while a load is in progress or an ad is loaded is ignored. From any other
        // state a new request starts.
        if (state == FiveAdState.LOADING || state == FiveAdState.LOADED) {
            return;
        }
        state = FiveAdState.LOADING;
        // The config is read here, on the calling thread, and the lambda uses this copy.
        final SdkConfig config = components.sdkConfig;
        BeaconSender.NETWORK.execute(() -> {
            AdContext context = null;
            ErrorCode error = null;
            try {
                String body = BeaconSender.get(config.adServerUrl + "/ad?app=" + BeaconSender.encode(config.appId)
                        + "&slot=" + BeaconSender.encode(slotId) + "&test=" + (config.isTest ? 1 : 0));
                // A 204 answer yields a null body and so no context, which is then reported as
                // NO_AD.
                if (body != null) {
                    context = new AdContext(slotId, new JSONObject(body), config.adServerUrl);
                }
                // An ad is also rejected when its format differs from this object's format, or
                // when the app did not enable this format in its config.
                if (context == null || context.adInfo.format != format || !config.formats.contains(format)) {
                    error = ErrorCode.NO_AD;
                }
            } catch (IOException e) {
                error = ErrorCode.NETWORK_ERROR;
            } catch (JSONException | IllegalArgumentException e) {
                error = ErrorCode.INTERNAL_ERROR;
            }
            // The results are copied to finals for the lambda and handed over to the main thread.
            final AdContext loaded = context;
            final ErrorCode loadError = error;
            handler.post(new SafeTask() {
                @Override
                public void execute() {
                    onLoadFinished(loaded, loadError);
                }
            });
        });
    }

    /**
     * error is null only when context passed the check in loadAdAsync, so context is non-null on
     * the success path.
     */
    private void onLoadFinished(@Nullable AdContext context, @Nullable ErrorCode error) {
        if (error != null) {
            state = FiveAdState.ERROR;
            notifyListener(l -> l.onFiveAdError(this, error));
            return;
        }
        // The video URI is set at load time, so the player can prepare before show() is called.
        adView.setVideo(context.ad.videoUrl);
        // A new AdState is made for each load. ExitFullScreenTask's compareAndSet on the old state
        // therefore never clears a newer one.
        adStateRef.set(new AdState(adView));
        adContextRef.set(context);
        state = FiveAdState.LOADED;
        notifyListener(l -> l.onFiveAdLoad(this));
    }

    /** Shows a loaded ad full screen from its start. */
    public void show() {
        // In any state other than LOADED, show() does nothing and reports nothing.
        if (state == FiveAdState.LOADED) {
            showFullScreen(activity, 0);
        }
    }

    /** Opens the full screen at the given playback time; a null Activity means the ad's own. */
    void showFullScreen(@Nullable Activity activity, int playbackTimeMs) {
        AdState adState = adStateRef.get();
        AdContext adContext = adContextRef.get();
        if (adState == null || adContext == null || fullScreenController != null) {
            return;
        }
        // The player is seeked before the screen is built. show() always passes 0, which starts
        // the video from the beginning.
        adState.seekTo(playbackTimeMs);
        FullScreenAdActivityController controller = new FullScreenAdActivityController(
                activity != null ? activity : this.activity, adState, this, adContext, adContext.fullScreenConfig,
                adView, this, components);
        // The field is set before the dialog opens, so a show call that arrives while the dialog
        // is opening is refused by the check above.
        fullScreenController = controller;
        state = FiveAdState.SHOWING;
        // Content is set before the dialog is shown, and phase 1 starts only after the dialog is
        // showing.
        controller.dialog.setContentView(controller.rootLayout);
        controller.dialog.show();
        controller.showPhase1();
    }

    @Override
    public void onVideoShown() {
        // FullScreenLayout.prepare calls this once the video is on screen, so playback starts or
        // resumes only when it is visible.
        restoreAfterFullScreen(true);
    }

    /** Plays or pauses the video, unless it has already played to its end. */
    void restoreAfterFullScreen(boolean play) {
        AdState adState = adStateRef.get();
        // A video that has played to its end stays stopped until onReplay clears the flag.
        if (adState != null && !adState.playbackFinished) {
            updatePlaybackState(play);
        }
    }

    void updatePlaybackState(boolean playing) {
        AdState adState = adStateRef.get();
        // Asking for the current state again does nothing, so listeners never get a pause or
        // resume twice in a row.
        if (adState == null || adState.playing == playing) {
            return;
        }
        adState.playing = playing;
        if (!playing) {
            adView.pause();
            notifyListener(l -> l.onFiveAdPause(this));
        } else if (adState.started) {
            adView.start();
            notifyListener(l -> l.onFiveAdResume(this));
        } else {
            adState.started = true;
            adView.start();
            notifyListener(l -> l.onFiveAdStart(this));
        }
    }

    /**
     * Marking the video finished stops restoreAfterFullScreen from restarting it. An open screen
     * is then sent a PLAYBACK_STATE event carrying the current playback time.
     */
    private void onPlaybackComplete() {
        AdState adState = adStateRef.get();
        if (adState == null) {
            return;
        }
        adState.playing = false;
        adState.playbackFinished = true;
        notifyListener(l -> l.onFiveAdViewThrough(this));
        FullScreenAdActivityController controller = fullScreenController;
        if (controller != null) {
            controller.onEvent(new ComponentEvent(ComponentEvent.Action.PLAYBACK_STATE, null), adState.getPlaybackTimeMs());
        }
    }

    /**
     * The video is only marked as not playing. It is not marked finished, and FiveAdState keeps
     * its current value.
     */
    private void onPlayerError() {
        AdState adState = adStateRef.get();
        if (adState != null) {
            adState.playing = false;
        }
        notifyListener(l -> l.onFiveAdError(this, ErrorCode.PLAYER_ERROR));
    }

    /** Plays the video again from its start. */
    void onReplay() {
        AdState adState = adStateRef.get();
        if (adState == null) {
            return;
        }
        // Clearing the flag lets restoreAfterFullScreen play the video again. This method only
        // rewinds and does not start playback itself.
        adState.playbackFinished = false;
        adState.seekTo(0);
        notifyListener(l -> l.onFiveAdReplay(this));
    }

    /** The ad was tapped: its landing page opens. */
    void handleClick() {
        AdContext adContext = adContextRef.get();
        if (adContext == null) {
            return;
        }
        // Without a click URL nothing opens, but the click is still reported to the listener.
        if (adContext.ad.clickUrl != null) {
            openUrl(adContext.ad.clickUrl);
        }
        notifyListener(l -> l.onFiveAdClick(this));
    }

    /**
     * When no app can handle the URL, the error is logged through errorHandler and not thrown.
     */
    void openUrl(String url) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            components.errorHandler.handle(e);
        }
    }

    boolean isMuted() {
        return adView.isMuted();
    }

    void setMuted(boolean muted) {
        adView.setMuted(muted);
    }

    Beacon createBeacon(BeaconEvent event, int playbackTimeMs) {
        return new Beacon(slotId, event, playbackTimeMs);
    }

    void sendMoatEvent(MoatTracker.Event event, @Nullable Integer value) {
        MoatTracker.track(event, value);
    }

    /** The reward's screen closed: the exit is reported with whether the video was watched to its end. */
    void exitRewardFullScreen(int playbackTimeMs) {
        // If no ad is loaded, nothing happens. Otherwise the reward macro is "1" only if the video
        // played to its end; for example, closing after a view-through at 12000 ms sends t=12000
        // with reward=1.
        AdState adState = adStateRef.get();
        AdContext adContext = adContextRef.get();
        if (adState == null || adContext == null) {
            return;
        }
        // The close is posted, so the references are cleared and onFiveAdClose fires after this
        // method has returned. fullScreenController is cleared right away.
        handler.post(new ExitFullScreenTask(this, adState, adContext));
        fullScreenController = null;
        Beacon beacon = createBeacon(BeaconEvent.EXIT_FULL_SCREEN, playbackTimeMs);
        beacon.macros = Collections.singletonMap("reward", adState.playbackFinished ? "1" : "0");
        components.beaconSender.send(beacon);
        sendMoatEvent(MoatTracker.Event.AD_EVT_EXIT_FULLSCREEN, playbackTimeMs);
    }

    /** The shown ad is over. */
    void onClosed() {
        // CLOSED does not block loadAdAsync, so the same object can load again.
        state = FiveAdState.CLOSED;
        notifyListener(l -> l.onFiveAdClose(this));
    }

    private void notifyListener(Consumer<FiveAdListener> event) {
        // The listener is read once, so each event goes to a single listener even if setListener
        // runs meanwhile. Without a listener the event is dropped.
        FiveAdListener current = listener;
        if (current != null) {
            event.accept(current);
        }
    }
}
