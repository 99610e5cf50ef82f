/*
 * Binds a loaded ad to the worker that loaded it, its network key and an optional unit id; the
 * rectangle variant adds nothing.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.view.View

/**
 * A loaded native ad, as the caller gets it: the app places its view.
 */
open class AdfurikunMovieNativeAdInfo(val worker: NativeAdWorker, val adNetworkKey: String, val adUnitId: String?) {
    /**
     * Read from the worker on every access and never cached.
     */
    val nativeAdView: View?
        get() = worker.getNativeAdView()
}

/**
 * A loaded rectangle ad.
 */
class AdfurikunRectangleAdInfo(worker: RectangleWorker, adNetworkKey: String, adUnitId: String?) :
    AdfurikunMovieNativeAdInfo(worker, adNetworkKey, adUnitId)
