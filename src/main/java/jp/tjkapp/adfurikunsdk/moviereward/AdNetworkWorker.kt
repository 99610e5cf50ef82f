/*
 * Holds the state every mediation worker shares and turns a worker's load and play milestones into
 * Listener callbacks keyed by getAdNetworkKey. The mediator calls init once, and subclasses
 * override preload and play and call the notify methods as their network reports progress. A
 * successful load stamps loadedAt, which isLoadExpired measures against LOAD_EXPIRATION_MS, and a
 * finished play clears it.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.app.Activity
import android.os.Bundle
import android.os.SystemClock

/**
 * Base of the mediation workers. The mediator creates a worker, inits it and hears what the worker
 * reports through its Listener.
 */
abstract class AdNetworkWorker {

    /** What a worker reports to the mediator that created it. */
    interface Listener {
        fun onPrepareSuccess(adNetworkKey: String)
        fun onLoadFailed(adNetworkKey: String)
        fun onPlayStart(adNetworkKey: String)
        fun onPlayComplete(adNetworkKey: String)
        fun onPlayFinish(adNetworkKey: String)
        fun onFailedPlaying(adNetworkKey: String)
        fun onReplay(adNetworkKey: String, isReplay: Boolean)
    }

    companion object {
        // A loaded ad is shown for at most this long after its load.
        const val LOAD_EXPIRATION_MS = 60 * 60 * 1000L
    }

    @JvmField protected var act: Activity? = null
    @JvmField protected var options: Bundle? = null
    @JvmField protected var sdkVersion: String = ""
    /**
     * Set per instance from the runtime class, so each subclass logs under its own simple name.
     */
    @JvmField protected val TAG: String = javaClass.simpleName
    protected var mIsLoading = false
    protected var mIsTestMode = false

    private var isInterstitial = false
    private var mediatorCommon: MediatorCommon? = null
    private var listener: Listener? = null
    private var packageName: String? = null
    /**
     * Uptime in milliseconds of the last successful load; zero means no load is current.
     */
    private var loadedAt = 0L
    private var isPlaying = false
    /**
     * Set by notifyPlayStart and cleared whenever play begins again, so hasPlayStarted tells
     * whether the current play reached its start.
     */
    private var playStarted = false

    /** The mediator's start: keeps the worker's context, then lets the worker set itself up. */
    fun init(activity: Activity, params: Bundle?, interstitial: Boolean, common: MediatorCommon?, listener: Listener?) {
        act = activity
        options = params
        isInterstitial = interstitial
        mediatorCommon = common
        this.listener = listener
        // initWorker runs last, so a subclass can read act, options and the mediator's fields
        // while setting itself up.
        initWorker()
    }

    abstract fun initWorker()
    abstract fun isPrepared(): Boolean
    abstract fun getAdNetworkKey(): String
    abstract fun getAdNetworkName(): String
    abstract fun isCheckParams(options: Bundle?): Boolean
    abstract fun isProvideTestMode(): Boolean
    abstract fun isEnable(): Boolean

    open fun preload() {
        // Marks a load as running; notifyPrepareSuccess and notifyLoadFailed clear the flag again.
        mIsLoading = true
    }

    open fun play() {
        playStarted = false
    }

    /** Returns false when the worker has to reload for the given Activity. */
    open fun isNecessaryReload(activity: Activity?): Boolean = true

    fun tagName(): String = TAG
    fun getActivity(): Activity? = act
    fun getAdParams(): Bundle? = options
    fun isInterstitialFormat(): Boolean = isInterstitial
    fun getMediatorCommon(): MediatorCommon? = mediatorCommon
    fun setSdkVersion(version: String) { sdkVersion = version }
    fun getSdkVersionInfo(): String = sdkVersion
    fun setPackageName(name: String?) { packageName = name }
    fun updateActivity(activity: Activity) { act = activity }

    /**
     * Only a current load can expire: with loadedAt at 1000 ms of uptime, the ad counts as expired
     * once uptime passes 3,601,000 ms, and after a finished play loadedAt is zero, so this stays
     * false.
     */
    fun isLoadExpired(): Boolean = loadedAt > 0 && SystemClock.elapsedRealtime() - loadedAt > LOAD_EXPIRATION_MS

    fun setPlayingState(playing: Boolean) {
        isPlaying = playing
    }

    fun hasPlayStarted(): Boolean = playStarted

    fun release() {
        setPlayingState(false)
    }

    /** The network's SDK is there when its entry class can be loaded. */
    fun isEnable(adNetworkKey: String, className: String): Boolean = try {
        Class.forName(className)
        true
    } catch (e: ClassNotFoundException) {
        // A missing class is logged as an error and answered with false instead of propagating.
        LogUtil.debug_e("adfurikun", "$adNetworkKey: $className is not found")
        false
    }

    /**
     * Null, empty and whitespace-only values are all rejected.
     */
    fun isAdNetworkParamsValid(value: String?): Boolean = !value.isNullOrBlank()

    fun sendLoadFail(adNetworkKey: String, errorMessage: String, isRetry: Boolean) {
        // Only logs; no listener is told.
        LogUtil.debug_e("adfurikun", "$TAG: load failed key:$adNetworkKey error:$errorMessage retry:$isRetry")
    }

    fun notifyPrepareSuccess() {
        mIsLoading = false
        // Stamping the uptime here starts the expiry clock for this load.
        loadedAt = SystemClock.elapsedRealtime()
        listener?.onPrepareSuccess(getAdNetworkKey())
    }

    fun notifyLoadFailed() {
        mIsLoading = false
        listener?.onLoadFailed(getAdNetworkKey())
    }

    fun notifyPlayStart() {
        playStarted = true
        listener?.onPlayStart(getAdNetworkKey())
    }

    fun notifyPlayComplete() {
        listener?.onPlayComplete(getAdNetworkKey())
    }

    fun notifyPlayFinish() {
        // Clearing the stamp ends expiry tracking for the ad just shown.
        loadedAt = 0
        listener?.onPlayFinish(getAdNetworkKey())
    }

    fun notifyFailedPlaying() {
        // Playback is marked stopped before the mediator hears of the failure.
        setPlayingState(false)
        listener?.onFailedPlaying(getAdNetworkKey())
    }

    fun notifyReplay(isReplay: Boolean) {
        listener?.onReplay(getAdNetworkKey(), isReplay)
    }
}
