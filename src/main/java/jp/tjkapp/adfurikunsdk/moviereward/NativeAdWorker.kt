/*
 * Adds a second listener for view-based ads on top of AdNetworkWorker. Its init stores that
 * listener and runs the base init with no mediator and no base listener, so the base notify
 * callbacks reach nobody, although their state changes still apply. Load results, clicks and the
 * viewable impression go to the native listener, and the impression comes from polling the ad view
 * on the main thread until it shows.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.app.Activity
import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View

/**
 * Base of the workers whose ad is a view that the app places itself. The caller inits the worker
 * and hears its load, click and viewable impression through its Listener.
 */
abstract class NativeAdWorker : AdNetworkWorker() {

    interface Listener {
        fun onLoadSuccess(info: AdfurikunMovieNativeAdInfo)
        fun onLoadFail(error: AdfurikunMovieError, adNetworkKey: String)
        fun onClick(adNetworkKey: String)
        fun onViewableImpression(adNetworkKey: String)
    }

    companion object {
        const val VIEWABLE_CHECK_INTERVAL_MS = 200L
    }

    private var nativeListener: Listener? = null
    /**
     * Bound to the main looper, so every check touches views on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    private var viewableChecker: Runnable? = null

    fun init(activity: Activity, params: Bundle?, listener: Listener?) {
        nativeListener = listener
        init(activity, params, false, null, null)
    }

    abstract fun getNativeAdView(): View?

    open fun setup(width: Int, height: Int) {}

    open fun changeAdSize(width: Int, height: Int) {}

    open fun destroy() {
        // Cancels a pending check, so no impression is reported after destroy.
        viewableChecker?.let { handler.removeCallbacks(it) }
        viewableChecker = null
    }

    fun notifyLoadSuccess(info: AdfurikunMovieNativeAdInfo) {
        nativeListener?.onLoadSuccess(info)
    }

    fun notifyLoadFail(error: AdfurikunMovieError, adNetworkKey: String) {
        // Clears the same loading flag that the base load callbacks clear.
        mIsLoading = false
        nativeListener?.onLoadFail(error, adNetworkKey)
    }

    fun notifyClick() {
        nativeListener?.onClick(getAdNetworkKey())
    }

    /**
     * Watches the ad's view and reports the viewable impression once the view is shown on screen.
     * One checker runs at a time.
     */
    fun createViewableChecker() {
        if (viewableChecker != null) {
            return
        }
        val checker = object : Runnable {
            override fun run() {
                val view = getNativeAdView()
                // isShown needs the view and its ancestors to be visible and attached, and
                // getGlobalVisibleRect is true only when some of the view is on screen; an
                // attached view scrolled fully off screen keeps the poll going, checked again
                // every 200 ms.
                if (view != null && view.isShown && view.getGlobalVisibleRect(Rect())) {
                    // Clearing before reporting lets a later createViewableChecker call start a
                    // new watch.
                    viewableChecker = null
                    nativeListener?.onViewableImpression(getAdNetworkKey())
                } else {
                    handler.postDelayed(this, VIEWABLE_CHECK_INTERVAL_MS)
                }
            }
        }
        viewableChecker = checker
        handler.post(checker)
    }
}
