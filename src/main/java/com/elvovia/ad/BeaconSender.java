/*
 * Builds beacon URLs from the SDK config and from a Beacon's slot, event, playback time and
 * macros, then sends them as GET requests. The single NETWORK executor and the static get and
 * encode helpers also serve AdController's ad request, so all of the SDK's requests run one at a
 * time, in the order they were submitted. A failed beacon goes to the ErrorHandler, while get
 * itself throws and leaves handling to its caller.
 */
package com.elvovia.ad;

import androidx.annotation.Nullable;

import com.elvovia.ad.internal.SdkConfig;
import com.elvovia.ad.internal.beacon.Beacon;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Talks to the ad server: sends beacons, and runs every request off the main thread.
 */
public final class BeaconSender {
    /**
     * One thread makes all requests run in sequence. It is a daemon thread, so it does not keep
     * the process alive.
     */
    static final ExecutorService NETWORK = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "FiveAd-network");
        thread.setDaemon(true);
        return thread;
    });

    private final SdkConfig sdkConfig;
    private final ErrorHandler errorHandler;

    BeaconSender(SdkConfig sdkConfig, ErrorHandler errorHandler) {
        this.sdkConfig = sdkConfig;
        this.errorHandler = errorHandler;
    }

    public void send(final Beacon beacon) {
        // For example, a beacon for slot "s1" with event EXIT_FULL_SCREEN at 3000 ms gives
        // ".../beacon?app=...&slot=s1&event=EXIT_FULL_SCREEN&t=3000". The enum name is used
        // without encoding.
        final StringBuilder url = new StringBuilder(sdkConfig.adServerUrl + "/beacon?app=" + encode(sdkConfig.appId)
                + "&slot=" + encode(beacon.slotId) + "&event=" + beacon.event.name() + "&t=" + beacon.playbackTimeMs);
        if (beacon.macros != null) {
            // Each macro key and value is URL-encoded and appended in the map's order. The reward
            // macro adds "&reward=1" or "&reward=0".
            for (Map.Entry<String, String> macro : beacon.macros.entrySet()) {
                url.append('&').append(encode(macro.getKey())).append('=').append(encode(macro.getValue()));
            }
        }
        // The URL is built on the caller's thread, and only the request itself runs on NETWORK.
        NETWORK.execute(() -> {
            try {
                get(url.toString());
            } catch (IOException e) {
                errorHandler.handle(e);
            }
        });
    }

    static String encode(String value) {
        // Uses form encoding, so a space becomes "+" and "&" becomes "%26".
        return URLEncoder.encode(value, StandardCharsets.UTF_8);
    }

    /** A GET that returns the body, or null when the server answers 204 (nothing for this request). */
    @Nullable
    static String get(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            int code = connection.getResponseCode();
            // A 204 response means there is no content. Any other code except 200, including
            // redirects, throws an IOException that names the code.
            if (code == HttpURLConnection.HTTP_NO_CONTENT) {
                return null;
            }
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("ad server answered " + code);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                in.transferTo(out);
                return out.toString(StandardCharsets.UTF_8);
            }
        } finally {
            // The connection is disconnected on every path, including the return for 204 and the
            // exceptions.
            connection.disconnect();
        }
    }
}
