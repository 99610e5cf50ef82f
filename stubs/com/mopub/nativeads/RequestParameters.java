/* Stand-in for MoPub SDK (outside ad service, not available here): only the members the workers call. */
package com.mopub.nativeads;

public final class RequestParameters {
    public static final class Builder {
        /**
         * This Builder has no setters, unlike MoPub's, which accepts keywords, location and
         * desired assets.
         */
        public RequestParameters build() {
            return new RequestParameters();
        }
    }
}
