/*
 * Shows an AdMob medium rectangle through a DFP PublisherAdView, acting as a rectangle worker
 * whose key and name come from the constructor. initWorker stores the ad unit id from options and
 * creates a request builder. preload needs both that builder and an activity; it creates a fresh
 * view, adds Five custom-event extras when data is present and Five is initialized, and then
 * loads. A single cached AdListener turns load results into notifyLoadSuccess or a mapped
 * notifyLoadFail, and treats an opened ad as a click. pause, resume and destroy are forwarded to
 * the current view.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.os.Bundle
import android.view.View
import com.elvovia.ad.FiveAd
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.doubleclick.PublisherAdRequest
import com.google.android.gms.ads.doubleclick.PublisherAdView

/**
 * AdMobのレクタングル広告(dfpを使用)
 */
open class RectangleWorker_AdMob(private val adNetworkKey: String, private val adNetworkName: String): RectangleWorker() {
    companion object {
        /**
         * Options key read for the ad unit id in both initWorker and isCheckParams.
         */
        const val KEY_AD_UNIT_ID = "ad_unit_id"
    }

    private var mAdUnitId: String? = null
    /**
     * Non-null only after initWorker has found an id; preload does nothing while it is null.
     */
    private var requestBuilder: PublisherAdRequest.Builder? = null
    private var adView: PublisherAdView? = null
    private var adListener: AdListener? = null

    override fun getAdNetworkKey(): String {
        return adNetworkKey
    }

    override fun getAdNetworkName(): String {
        return adNetworkName
    }

    override fun initWorker() {
        LogUtil.debug("adfurikun", "$TAG: init")
        act?.let {
            // The id is stored inside apply as a side effect. A missing id logs an error and
            // leaves the builder unset.
            options?.getString(KEY_AD_UNIT_ID)?.let { id -> requestBuilder = PublisherAdRequest.Builder().apply { mAdUnitId = id } }
                    ?: LogUtil.debug_e("adfurikun", "$TAG: init is failed. $KEY_AD_UNIT_ID is empty")
        }
    }

    /**
     * Ready only when a view exists and mIsLoading is set, which onAdLoaded does on the first
     * successful load.
     */
    override fun isPrepared(): Boolean = adView != null && mIsLoading

    override fun preload() {
        requestBuilder?.let { builder ->
            act?.let {
                // Each preload builds a new view fixed to MEDIUM_RECTANGLE, destroying the previous
                // one, and the cached listener is reused for it.
                val adV = PublisherAdView(it)
                adV.adUnitId = mAdUnitId
                adV.setAdSizes(AdSize.MEDIUM_RECTANGLE)
                adV.adListener = getAdMobListener()
                LogUtil.debug("adfurikun", "$TAG: init unitId:$mAdUnitId")
                adView?.destroy()
                adView = adV

                // Custom event data is optional; any exception while checking or adding it is
                // logged, and the load still goes ahead.
                getCustomEventBundle()?.let { customEventData ->
                    try {
                        LogUtil.debug("adfurikun", "$TAG: CustomEventBundle data:[${customEventData}]")
                        // データが渡ってきていて Five が初期化済みならCustomEventDataとして渡す(DfpFiveCustomEventAdapterが使えるようにする為)
                        if (DfpFiveCustomEventAdapter.isContainsValue(customEventData) && FiveAd.isInitialized()) {
                            LogUtil.debug("adfurikun", "$TAG: CustomEventBundle isValue:[${DfpFiveCustomEventAdapter.isContainsValue(customEventData)}] && Five.isInitialized:[${FiveAd.isInitialized()}] ")
                            builder.addCustomEventExtrasBundle(DfpFiveCustomEventAdapter::class.java, customEventData)
                        }
                    } catch (exception: Exception) {
                        LogUtil.debug_e("adfurikun", exception)
                    }
                } ?:
                    LogUtil.debug("adfurikun", "$TAG: CustomEventBundle data null")

                val adRequest = builder.build()
                // The result arrives through the listener attached to this view above.
                adV.loadAd(adRequest)
            }
        }
    }

    /**
     * Starting play also starts the viewability check for the shown view.
     */
    override fun play() {
        super.play()
        createViewableChecker()
    }

    override fun resume() {
        super.resume()
        adView?.resume()
    }

    override fun pause() {
        super.pause()
        adView?.pause()
    }

    /**
     * Created once and shared by every view that preload builds. Success is reported only while
     * mIsLoading is false, and then the flag is set, so further loads do not notify again while it
     * stays set.
     */
    fun getAdMobListener(): AdListener {
        if (null == adListener) {
            adListener = object : AdListener() {
                override fun onAdLoaded() {
                    super.onAdLoaded()
                    if (mIsLoading.not()) {
                        notifyLoadSuccess(AdfurikunRectangleAdInfo(this@RectangleWorker_AdMob, getAdNetworkKey(), mAdUnitId))
                        mIsLoading = true
                    }
                    LogUtil.debug("adfurikun", "$TAG AdListener.onAdLoaded")
                }

                override fun onAdFailedToLoad(errorCode: Int) {
                    super.onAdFailedToLoad(errorCode)
                    // Unknown codes fall back to NO_AD, the same as no-fill.
                    val error = when (errorCode){
                            PublisherAdRequest.ERROR_CODE_INTERNAL_ERROR -> AdfurikunMovieError(AdfurikunMovieError.MovieErrorType.OTHER_ERROR)
                            PublisherAdRequest.ERROR_CODE_INVALID_REQUEST -> AdfurikunMovieError(AdfurikunMovieError.MovieErrorType.INVALID_APP_ID)
                            PublisherAdRequest.ERROR_CODE_NETWORK_ERROR -> AdfurikunMovieError(AdfurikunMovieError.MovieErrorType.NO_NETWORK)
                            PublisherAdRequest.ERROR_CODE_NO_FILL -> AdfurikunMovieError(AdfurikunMovieError.MovieErrorType.NO_AD)
                            else -> AdfurikunMovieError(AdfurikunMovieError.MovieErrorType.NO_AD)
                        }
                    notifyLoadFail(error, getAdNetworkKey())
                    LogUtil.debug("adfurikun", "$TAG AdListener.onAdFailedToLoad errorCode: $errorCode")
                }

                // An opened ad is what gets reported as a click; onAdClicked only logs.
                override fun onAdOpened() {
                    super.onAdOpened()
                    LogUtil.debug("adfurikun", "$TAG AdListener.onAdOpened")
                    notifyClick()
                }

                override fun onAdImpression() {
                    super.onAdImpression()
                    LogUtil.debug("adfurikun", "$TAG AdListener.onAdImpression")
                }

                override fun onAdClosed() {
                    super.onAdClosed()
                    LogUtil.debug("adfurikun", "$TAG AdListener.onAdClosed")
                }

                override fun onAdClicked() {
                    super.onAdClicked()
                    LogUtil.debug("adfurikun", "$TAG AdListener.onAdClicked")
                }
            }
        }
        // Non-null here, because the branch above fills the field whenever it is empty.
        return adListener!!
    }

    /**
     * Clearing the listener makes the next getAdMobListener call build a new one. Because
     * requestBuilder is cleared too, preload stays idle until initWorker runs again.
     */
    override fun destroy() {
        super.destroy()

        adView?.destroy()
        adView = null
        requestBuilder = null
        adListener = null
    }

    override fun isEnable(): Boolean {
        // Passes the network key and the PublisherAdView class name to the base check.
        return isEnable(getAdNetworkKey(), "com.google.android.gms.ads.doubleclick.PublisherAdView")
    }

    override fun isProvideTestMode(): Boolean {
        return true
    }

    override fun getNativeAdView(): View? {
        return adView
    }

    /**
     * Returns false for null options or any thrown exception; otherwise the base validator judges
     * the ad unit id.
     */
    override fun isCheckParams(options: Bundle?): Boolean {
        var result = false
        if (options != null) {
            try {
                result = isAdNetworkParamsValid(options.getString(KEY_AD_UNIT_ID))
            } catch (e: Exception) {}
        }
        return result
    }
}
