/*
 * A VideoView that remembers a mute flag and applies it as the volume of the MediaPlayer. The
 * player only becomes known when it is prepared, so a mute set earlier is applied at that point.
 */
package com.elvovia.ad;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.widget.VideoView;

import androidx.annotation.Nullable;

/**
 * The ad's video, played by Android's own player view.
 */
public class AdView extends VideoView {
    /**
     * Null until onPrepared has run. Until then setMuted only records the flag.
     */
    @Nullable
    private MediaPlayer player;
    private boolean muted;

    public AdView(Context context) {
        super(context);
        setOnPreparedListener(mediaPlayer -> {
            player = mediaPlayer;
            applyVolume();
        });
    }

    void setVideo(@Nullable String url) {
        if (url != null) {
            setVideoURI(Uri.parse(url));
        }
    }

    public boolean isMuted() {
        return muted;
    }

    void setMuted(boolean muted) {
        this.muted = muted;
        applyVolume();
    }

    private void applyVolume() {
        if (player != null) {
            // Muted sets both channels to 0, and unmuted sets both to full volume, 1.
            float volume = muted ? 0f : 1f;
            player.setVolume(volume, volume);
        }
    }
}
