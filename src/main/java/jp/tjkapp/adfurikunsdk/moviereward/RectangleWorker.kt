/*
 * Adds no-op resume and pause hooks and exposes the nested bundle under custom_event_data from the
 * worker's params, which is null before init or when that key is absent.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.os.Bundle

/**
 * Base of the workers that serve a rectangle ad view. It reports like a native ad worker.
 */
abstract class RectangleWorker : NativeAdWorker() {
    companion object {
        const val KEY_CUSTOM_EVENT_DATA = "custom_event_data"
    }

    /** Data the mediator hands on to the network's custom event, from the worker's params. */
    open fun getCustomEventBundle(): Bundle? = options?.getBundle(KEY_CUSTOM_EVENT_DATA)

    open fun resume() {}

    open fun pause() {}
}
