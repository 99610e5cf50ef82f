/* Stand-in for MoPub SDK (outside ad service, not available here): only the members the workers call. */
package com.mopub.common;

public final class SdkConfiguration {
    public static final class Builder {
        /**
         * The ad unit id is ignored here, unlike in MoPub.
         */
        public Builder(String adUnitId) {}

        public SdkConfiguration build() {
            return new SdkConfiguration();
        }
    }
}
