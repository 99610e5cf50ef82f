/* Stand-in for Google Mobile Ads SDK (outside ad service, not available here): only the members the workers call. */
package com.google.android.gms.ads.doubleclick;

import android.os.Bundle;
import java.util.HashMap;
import java.util.Map;

public final class PublisherAdRequest {
    public static final int ERROR_CODE_INTERNAL_ERROR = 0, ERROR_CODE_INVALID_REQUEST = 1,
            ERROR_CODE_NETWORK_ERROR = 2, ERROR_CODE_NO_FILL = 3;
    private final Map<Class<?>, Bundle> mExtras;

    private PublisherAdRequest(Map<Class<?>, Bundle> extras) {
        mExtras = new HashMap<>(extras);
    }

    public static final class Builder {
        private final Map<Class<?>, Bundle> mExtras = new HashMap<>();

        public Builder addCustomEventExtrasBundle(Class<?> adapterClass, Bundle extras) {
            mExtras.put(adapterClass, extras);
            return this;
        }

        public PublisherAdRequest build() {
            return new PublisherAdRequest(mExtras);
        }
    }
}
