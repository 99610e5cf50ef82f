/* Stand-in for MoPub SDK (outside ad service, not available here): only the members the workers call. */
package com.mopub.common;

public interface SdkInitializationListener {
    void onInitializationFinished();
}
