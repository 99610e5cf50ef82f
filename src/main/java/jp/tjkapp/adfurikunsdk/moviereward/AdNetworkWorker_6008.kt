/*
 * Connects the Five ad SDK to the AdNetworkWorker mediation lifecycle. initWorker reads app_id and
 * slot_id from the ad params and calls FiveAd.initialize only when the SDK reports it is not yet
 * initialized. preload then creates either an interstitial or a video-reward object for the stored
 * slot, chosen by isInterstitialFormat, and starts an async load. One lazily created
 * FiveAdListener turns SDK callbacks into the base class's notify calls, and play shows the loaded
 * object. Both preload and isPrepared treat an ad as usable only while its state is LOADED and
 * isLoadExpired is false.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.app.Activity
import android.os.Bundle

import com.elvovia.ad.FiveAd
import com.elvovia.ad.FiveAdConfig
import com.elvovia.ad.FiveAdFormat
import com.elvovia.ad.FiveAdInterface
import com.elvovia.ad.FiveAdInterstitial
import com.elvovia.ad.FiveAdListener
import com.elvovia.ad.FiveAdListener.ErrorCode
import com.elvovia.ad.FiveAdState
import com.elvovia.ad.FiveAdVideoReward

import java.util.EnumSet

class AdNetworkWorker_6008: AdNetworkWorker() {

    companion object

    /**
     * Set only in initWorker. preload does nothing while it is null or blank, and the later
     * slotId!! calls rely on that check.
     */
    private var slotId: String? = null
    private var interstitialAd: FiveAdInterstitial? = null
    private var videoRewardAd: FiveAdVideoReward? = null
    /**
     * Cached by obtainListener, so successive ad objects of either format share this one callback
     * instance.
     */
    private var listener: FiveAdListener? = null

    override fun initWorker() {
        LogUtil.debug("adfurikun", "${tagName()}: five init")

        // With no activity nothing runs, not even setPackageName.
        getActivity()?.let {
            val appId = getAdParams()?.getString("app_id")
            if (appId != null) {
                slotId = getAdParams()?.getString("slot_id")
                if (!slotId.isNullOrBlank()) {
                    // When FiveAd is already initialized, the config is not rebuilt, so the
                    // formats and test flag from the first initialization stay in effect and
                    // setSdkVersion is skipped.
                    if (!FiveAd.isInitialized()) {
                        val fiveAdConfig = FiveAdConfig(appId)
                        fiveAdConfig.formats = EnumSet.of(FiveAdFormat.VIDEO_REWARD, FiveAdFormat.CUSTOM_LAYOUT)
                        // The SDK-wide network test mode wins; otherwise this worker's mIsTestMode
                        // decides.
                        fiveAdConfig.isTest = if (AdfurikunSdk.isAdNetworkTestMode()) { true } else { mIsTestMode }
                        FiveAd.initialize(it, fiveAdConfig)

                        setSdkVersion(FiveAd.getSdkVersion().toString())
                        LogUtil.debug("adfurikun", "${tagName()}: >>>>>> sdk_version:${getSdkVersionInfo()}")
                    }
                } else {
                    LogUtil.debug_e("adfurikun", "${tagName()}: init is failed. slot_id is empty")
                }
            } else {
                LogUtil.debug_e("adfurikun", "${tagName()}: init is failed. app_id is empty")
            }

            // Runs whether or not the id checks above passed.
            setPackageName(getAdParams()?.getString("package_name"))
        }
    }

    override fun preload() {
        // A load already in progress makes repeated preload calls no-ops.
        if (mIsLoading) {
            LogUtil.detail("adfurikun", "${tagName()} : preload() already loading. skip")
            return
        }
        val activity: Activity = getActivity() ?: return
        // Before the SDK is initialized, or without a slot id, preload returns silently and
        // reports no failure.
        if (FiveAd.isInitialized() && !slotId.isNullOrBlank()) {
            if (isInterstitialFormat()) {
                // When the current ad is already LOADED and its load has not expired, this returns
                // without building a new ad object.
                if (interstitialAd != null && (interstitialAd!!.state == FiveAdState.LOADED && !isLoadExpired())) {
                    return
                }
                // The new object replaces any previous one, such as an expired or failed ad, and
                // super.preload() runs only once that object exists.
                interstitialAd = FiveAdInterstitial(activity, slotId!!)
                interstitialAd?.let {
                    super.preload()

                    // The listener is attached before loadAdAsync so the load result is delivered
                    // to this worker.
                    it.listener = obtainListener()
                    it.loadAdAsync()
                }
            } else {
                // Uses the same reuse rule as the interstitial branch, applied to the video-reward
                // object.
                if (videoRewardAd != null && (videoRewardAd!!.state == FiveAdState.LOADED && !isLoadExpired())) {
                    return
                }
                videoRewardAd = FiveAdVideoReward(activity, slotId!!)
                videoRewardAd?.let {
                    super.preload()

                    it.listener = obtainListener()
                    it.loadAdAsync()
                }
            }
        }
    }

    override fun isPrepared(): Boolean {
        // Only the object for the current format is checked. For example, a LOADED interstitial
        // does not make a video-reward worker prepared.
        val isPrepared = if (isInterstitialFormat()) {
                interstitialAd != null && interstitialAd!!.state == FiveAdState.LOADED && !isLoadExpired()
            } else {
                videoRewardAd != null && videoRewardAd!!.state == FiveAdState.LOADED && !isLoadExpired()
            }
        LogUtil.debug("adfurikun", "${tagName()}: try isPrepared: $isPrepared")
        return isPrepared
    }

    /**
     * If the object for the current format is null, show is skipped but the mute option and
     * playing state are still applied.
     */
    override fun play() {
        super.play()

        if (isInterstitialFormat()) {
            interstitialAd?.show()
        } else {
            videoRewardAd?.show()
        }
        applyMuteStatus()

        setPlayingState(true)
    }

    private fun obtainListener(): FiveAdListener {
        if (null == listener) {
            listener = object : FiveAdListener {
                override fun onFiveAdLoad(fiveAdInterface: FiveAdInterface) {
                    LogUtil.debug("adfurikun", "${tagName()}: FiveAdListener.onFiveAdLoad slotId:${fiveAdInterface.slotId}")

                    notifyPrepareSuccess()
                }
                override fun onFiveAdStart(fiveAdInterface: FiveAdInterface) {
                    LogUtil.debug("adfurikun", "${tagName()}: FiveAdListener.onFiveAdStart: slotId:${fiveAdInterface.slotId}")

                    // Both this callback and onFiveAdImpressionImage can report a start, so
                    // hasPlayStarted keeps notifyPlayStart from firing twice.
                    if (!hasPlayStarted()) {
                        notifyPlayStart()
                    }
                }
                override fun onFiveAdResume(fiveAdInterface: FiveAdInterface) {
                    LogUtil.debug("adfurikun", "${tagName()}: FiveAdListener.onFiveAdResume")
                }
                override fun onFiveAdViewThrough(fiveAdInterface: FiveAdInterface) {
                    LogUtil.debug("adfurikun", "${tagName()}: FiveAdListener.onFiveAdViewThrough")

                    // A view-through counts as complete only after a start was reported.
                    if (hasPlayStarted()) {
                        notifyPlayComplete()
                    }
                }
                override fun onFiveAdClose(fiveAdInterface: FiveAdInterface) {
                    LogUtil.debug("adfurikun", "${tagName()}: FiveAdListener.onFiveAdClose")

                    val common = getMediatorCommon()
                    // When mLoadMode equals 1, the next load begins before the finish is reported
                    // and release runs.
                    if (null != common && common.mLoadMode == 1) {
                        preload()
                    }
                    notifyPlayFinish()
                    release()
                }
                override fun onFiveAdError(fiveAdInterface: FiveAdInterface, errorCode: ErrorCode) {
                    LogUtil.debug("adfurikun", "${tagName()}:FiveAdListener.onFiveAdError slotId:${fiveAdInterface.slotId}, errorCode:${errorCode.name}")

                    // PLAYER_ERROR is treated as a playback failure. Every other code is a load
                    // failure, sent with the code's name and isRetry set to true.
                    if (ErrorCode.PLAYER_ERROR == errorCode) {
                        notifyFailedPlaying()
                    } else {
                        sendLoadFail(getAdNetworkKey(), errorMessage = errorCode.name, isRetry = true)
                        notifyLoadFailed()
                    }
                }
                override fun onFiveAdPause(fiveAdInterface: FiveAdInterface) {
                    LogUtil.debug("adfurikun", "${tagName()}: FiveAdListener.onFiveAdPause")
                }
                override fun onFiveAdClick(fiveAdInterface: FiveAdInterface) {
                    LogUtil.debug("adfurikun", "${tagName()}: FiveAdListener.onFiveAdClick")
                }
                override fun onFiveAdReplay(fiveAdInterface: FiveAdInterface) {
                    LogUtil.debug("adfurikun", "${tagName()}: FiveAdListener.onFiveAdReplay")

                    notifyReplay(true)
                }
                override fun onFiveAdImpressionImage(fiveAdInterface: FiveAdInterface) {
                    LogUtil.debug("adfurikun", "${tagName()}: FiveAdListener.onFiveAdImpressionImage slotId:${fiveAdInterface.slotId}")
                    if (!hasPlayStarted()) {
                        notifyPlayStart()
                    }
                }
                override fun onFiveAdStall(fiveAdInterface: FiveAdInterface) {
                    LogUtil.debug("adfurikun", "${tagName()}: FiveAdListener.onFiveAdStall")
                }
                override fun onFiveAdRecover(fiveAdInterface: FiveAdInterface) {
                    LogUtil.debug("adfurikun", "${tagName()}: FiveAdListener.onFiveAdRecover")
                }
            }
        }
        // Safe to assert non-null because the branch above always assigns the listener.
        return listener!!
    }

    override fun isNecessaryReload(activity: Activity?): Boolean {
        // A different non-null activity drops both ad objects, clearing their listeners first,
        // adopts the new activity and returns false. The same activity or null returns true.
        if (null != activity && activity != getActivity()) {
            interstitialAd?.listener = null
            videoRewardAd?.listener = null

            interstitialAd = null
            videoRewardAd = null

            updateActivity(activity)
            return false
        }
        return true
    }

    /**
     * Does nothing without an activity. Otherwise it applies the sound option only to the object
     * of the current format.
     */
    private fun applyMuteStatus() {
        if (null == getActivity()) {
            return
        }

        if (isInterstitialFormat()) {
            if (null != interstitialAd) {
                setMuteStatus(interstitialAd!!)
            }
        } else {
            if (null != videoRewardAd) {
                setMuteStatus(videoRewardAd!!)
            }
        }
    }

    fun setMuteStatus(item: FiveAdInterface) {
        // Any sound status other than ENABLE or DISABLE leaves the SDK's own sound setting
        // unchanged.
        when(AdfurikunMovieOptions.getSoundStatus()) {
            AdfurikunSdk.Sound.ENABLE -> item.enableSound(true)
            AdfurikunSdk.Sound.DISABLE -> item.enableSound(false)
            else -> {}
        }
    }

    override fun getAdNetworkKey() = "6008"

    override fun getAdNetworkName() = "Five"

    /**
     * Both app_id and slot_id must pass isAdNetworkParamsValid. A null bundle or any exception
     * while reading it gives false.
     */
    override fun isCheckParams(options: Bundle?): Boolean {
        return try {
            options != null
                    && isAdNetworkParamsValid(options.getString("app_id"))
                    && isAdNetworkParamsValid(options.getString("slot_id"))
        } catch (e: Exception) {
            false
        }
    }

    override fun isProvideTestMode() = true

    /**
     * Checks with the shared isEnable helper, passing this network's key and the FiveAd class
     * name.
     */
    override fun isEnable() = isEnable(getAdNetworkKey(), "com.elvovia.ad.FiveAd")
}
