/*
 * Wraps a MoPub native ad as an ad worker. initWorker reads the ad unit id from options, starts
 * the MoPub SDK when it is not yet running, and builds a MoPubNative bound to a cached network
 * listener. preload registers a static renderer for the image layout and sends a request; the
 * network listener stores the returned NativeAd and reports either load success or a mapped error.
 * setup inflates the layout, lets the NativeAd fill it, scales its parts to the requested size and
 * places it in a white RelativeLayout, which getNativeAdView hands out. initWorker must run before
 * preload, and setup shows an ad only once a load has stored mNativeAd.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.graphics.Color
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.mopub.common.MoPub
import com.mopub.common.SdkConfiguration
import com.mopub.common.SdkInitializationListener
import com.mopub.nativeads.MoPubNative
import com.mopub.nativeads.MoPubStaticNativeAdRenderer
import com.mopub.nativeads.NativeAd
import com.mopub.nativeads.NativeErrorCode
import com.mopub.nativeads.RequestParameters
import com.mopub.nativeads.ViewBinder

/**
 * MoPubのネイティブ広告を扱う NativeAdWorker
 */
internal open class NativeAdWorker_6020 : NativeAdWorker() {
    companion object {
        /**
         * Options key whose string value serves both as the MoPub ad unit id and as the id given
         * to the SDK configuration.
         */
        const val KEY_AD_UNIT_ID = "ad_unit_id"
    }

    /**
     * Set by initWorker; when null or blank, no MoPubNative is created, so preload does nothing.
     */
    private var adUnitId: String? = null
    /**
     * Outer container returned by getNativeAdView; setup rebuilds it each time, and changeAdSize
     * searches inside it.
     */
    private var layout: RelativeLayout? = null

    /**
     * Latest ad from onNativeLoad; isPrepared reports whether it is present, and destroy clears
     * it.
     */
    private var mNativeAd: NativeAd? = null
    private var mopubNative: MoPubNative? = null
    /**
     * Created once by getNetworkListener and reused for every MoPubNative this worker builds.
     */
    private var networkListener: MoPubNative.MoPubNativeNetworkListener? = null
    /**
     * Holds the listener built by the most recent getEventListener call.
     */
    private var eventListener: NativeAd.MoPubNativeEventListener? = null

    /**
     * Does nothing without an activity. SDK init is skipped when MoPub reports that it is already
     * initialized, and the MoPubNative is built without waiting for init to finish, since the init
     * callback only logs.
     */
    override fun initWorker() {
        LogUtil.debug("adfurikun", "$TAG: init")
        act?.let {
            adUnitId = options?.getString(KEY_AD_UNIT_ID)
            when {
                adUnitId.isNullOrBlank() -> LogUtil.debug_e("adfurikun", "$TAG: init is failed. $KEY_AD_UNIT_ID is empty")
                else -> {
                    if (MoPub.isSdkInitialized().not()) {
                        // adUnitId is non-blank in this branch, so the empty fallback only
                        // satisfies the nullable type.
                        val sdkConfigurationBuilder = SdkConfiguration.Builder(adUnitId ?: "")
                        MoPub.initializeSdk(it, sdkConfigurationBuilder.build(), object: SdkInitializationListener {
                            override fun onInitializationFinished() {
                                LogUtil.debug("adfurikun", "$TAG: SdkInitializationListener.onInitializationFinished")
                            }
                        })
                    }
                    sdkVersion = "5.15.0"
                    LogUtil.debug("adfurikun", "$TAG: >>>>>> sdk_version:${sdkVersion}")

                    // getNetworkListener sets the field just before returning it, so this let runs
                    // and mopubNative is built.
                    getNetworkListener()?.let {nwListener -> mopubNative = MoPubNative(it, adUnitId ?:"", nwListener) }
                }
            }
        }
    }

    override fun isPrepared(): Boolean {
        val prepared = mNativeAd != null
        LogUtil.debug("adfurikun", "$TAG: try isPrepared: $prepared")
        return prepared
    }

    /**
     * The binder ties ad fields to view ids inside mopub_native_image_layout, the same layout that
     * setup inflates. A renderer is registered on every call before the request is sent; the
     * result arrives later through the network listener.
     */
    override fun preload() {
        val viewBinder: ViewBinder.Builder =
            ViewBinder.Builder(R.layout.mopub_native_image_layout)
                .mainImageId(R.id.mopub_native_main_image)
                .iconImageId(R.id.mopub_native_icon)
                .titleId(R.id.mopub_native_title)
                .textId(R.id.mopub_native_text)
                .privacyInformationIconImageId(R.id.mopub_native_privacy_information_icon)
                .callToActionId(R.id.mopub_native_call_to_action)

        val adRenderer = MoPubStaticNativeAdRenderer(viewBinder.build())
        mopubNative?.registerAdRenderer(adRenderer)
        val requestParameters = RequestParameters.Builder().build()
        mopubNative?.makeRequest(requestParameters)
    }

    /**
     * Any previous container is emptied and detached from its parent before a new one is made. If
     * no ad has loaded, the new container stays empty.
     */
    override fun setup(width: Int, height: Int) {
        act?.let { activity ->
            layout?.let {
                it.removeAllViews()
                (it.parent as? ViewGroup)?.removeView(it)
            }
            layout = RelativeLayout(activity).apply { setBackgroundColor(Color.WHITE) }

            val inflater = LayoutInflater.from(activity)
            // Inflated without a parent; when the parent id is found below, adView gets
            // width-by-height params.
            val adLayout = inflater.inflate(R.layout.mopub_native_image_layout, null)

            mNativeAd?.let {
                // The NativeAd builds its view from the inflated layout, then prepare and
                // renderAdView bind and fill it; resizing runs afterwards, so the computed sizes
                // replace the layout's own values.
                val adView = it.createAdView(activity, adLayout as ViewGroup)
                it.prepare(adView)
                it.renderAdView(adView)

                (adView.findViewById<RelativeLayout?>(R.id.mopub_native_parent))?.let { adLay ->
                    adView.layoutParams = RelativeLayout.LayoutParams(width, height)
                    resizeImages(adLay, width, height)
                    resizeBottomArea(adLay, width, height)
                }

                // A new event listener is attached on each setup: impressions start the viewable
                // checker and clicks go to notifyClick.
                this.getEventListener()?.let { listener -> it.setMoPubNativeEventListener(listener) }
                layout?.addView(adView)
            }
        }
    }

    /**
     * Reapplies the same sizing as setup to the ad parent inside the current container; it does
     * nothing before setup or when no ad view was added.
     */
    override fun changeAdSize(width: Int, height: Int) {
        layout?.let { layout ->
            layout.findViewById<RelativeLayout>(R.id.mopub_native_parent)?.let {
                it.layoutParams = RelativeLayout.LayoutParams(width, height)
                resizeImages(it, width, height)
                resizeBottomArea(it, width, height)
            }
        }
    }

    /**
     * With height 500, the main image becomes 400 px tall at full width and the privacy icon
     * becomes 56 px square (400 × 0.14); width is not used here.
     */
    private fun resizeImages(adLayout: RelativeLayout, width: Int, height: Int) {
        // mainImage の高さは広告の高さの8割、幅は広告(レイアウト)の横幅に合わせる
        val imageViewHeight = (height * 0.8).toInt()

        adLayout.findViewById<ImageView?>(R.id.mopub_native_main_image)?.let { imageView ->
            imageView.layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, imageViewHeight)
        }
        adLayout.findViewById<ImageView?>(R.id.mopub_native_privacy_information_icon)?.let { icon ->
            val size = (imageViewHeight * 0.14).toInt()
            // The icon's existing params are edited and then assigned back, so its other layout
            // rules are kept and the new size is applied.
            icon.layoutParams.apply {
                this.width = size
                this.height = size
                icon.layoutParams = this
            }
        }
    }

    /**
     * The strip height is 20% of height scaled by getAspectRatio. For 1600×900 the ratio is 1.0,
     * giving a 180 px strip, a 144 px icon and call-to-action button, 54 px button text, a 72 px
     * title and 36 px body text.
     */
    private fun resizeBottomArea(adLayout: RelativeLayout, width: Int, height: Int) {
        val bottomAreaHeight = (height * 0.2 * getAspectRatio(width, height))
        adLayout.findViewById<RelativeLayout?>(R.id.mopub_native_bottom_area)?.let { bottomArea ->
            bottomArea.layoutParams.let {
                it.height = bottomAreaHeight.toInt()
                // widthは変更しない
                bottomArea.layoutParams = it
            }
        }
        adLayout.findViewById<ImageView?>(R.id.mopub_native_icon)?.let {
            it.layoutParams.let { lp ->
                val size = (bottomAreaHeight * 0.8).toInt()
                lp.height = size
                lp.width = size
            }
        }
        adLayout.findViewById<TextView?>(R.id.mopub_native_call_to_action)?.let {
            it.layoutParams.height = (bottomAreaHeight * 0.8).toInt()
            it.setTextSize(TypedValue.COMPLEX_UNIT_PX, (bottomAreaHeight * 0.3).toFloat())
        }
        adLayout.findViewById<TextView?>(R.id.mopub_native_title)?.setTextSize(TypedValue.COMPLEX_UNIT_PX, (bottomAreaHeight * 0.4).toFloat())
        adLayout.findViewById<TextView?>(R.id.mopub_native_text)?.setTextSize(TypedValue.COMPLEX_UNIT_PX, (bottomAreaHeight * 0.2).toFloat())
    }

    /**
     * onNativeLoad always replaces mNativeAd, but it notifies success only while mIsLoading is
     * false and then sets the flag; while the flag stays set, later loads only swap the stored ad.
     */
    private fun getNetworkListener(): MoPubNative.MoPubNativeNetworkListener? {
        if (networkListener == null) {
            networkListener = object: MoPubNative.MoPubNativeNetworkListener{
                override fun onNativeLoad(ad: NativeAd?) {
                    mNativeAd = ad
                    LogUtil.debug("adfurikun", "$TAG: MoPubNativeNetworkListener.onNativeLoad: $ad")
                    if (mIsLoading.not()) {
                        // 多重呼び出しの配慮が必要
                        notifyLoadSuccess(AdfurikunMovieNativeAdInfo(this@NativeAdWorker_6020, getAdNetworkKey(), adUnitId))
                    }
                    mIsLoading = true
                }

                override fun onNativeFail(errorCode: NativeErrorCode?) {
                    LogUtil.debug("adfurikun", "$TAG: MoPubNativeNetworkListener.onNativeFail: ${errorCode.toString()}")
                    // MoPub error codes map to SDK error types; any other code, including null,
                    // becomes OTHER_ERROR.
                    val movieError = when (errorCode) {
                        NativeErrorCode.EMPTY_AD_RESPONSE -> AdfurikunMovieError(AdfurikunMovieError.MovieErrorType.NO_AD)
                        NativeErrorCode.CONNECTION_ERROR -> AdfurikunMovieError(AdfurikunMovieError.MovieErrorType.NO_NETWORK)
                        NativeErrorCode.INVALID_REQUEST_URL -> AdfurikunMovieError(AdfurikunMovieError.MovieErrorType.INVALID_APP_ID)
                        else -> AdfurikunMovieError(AdfurikunMovieError.MovieErrorType.OTHER_ERROR)
                    }
                    notifyLoadFail(movieError, getAdNetworkKey())
                }
            }
        }
        return networkListener
    }

    /**
     * Builds a new listener on every call and stores it in eventListener, replacing the previous
     * one.
     */
    private fun getEventListener(): NativeAd.MoPubNativeEventListener? {
        eventListener = object: NativeAd.MoPubNativeEventListener {
            override fun onImpression(view: View?) {
                LogUtil.debug("adfurikun", "$TAG: MoPubNativeEventListener.onImpression")
                createViewableChecker()
            }

            override fun onClick(view: View?) {
                LogUtil.debug("adfurikun", "$TAG: MoPubNativeEventListener.onClick")
                notifyClick()
            }
        }
        return eventListener
    }

    /**
     * Base cleanup runs first. The loaded ad is then destroyed and cleared, so isPrepared returns
     * false, and the MoPubNative is destroyed.
     */
    override fun destroy() {
        super.destroy()
        mNativeAd?.destroy()
        mNativeAd = null
        mopubNative?.destroy()
    }

    override fun isEnable(): Boolean {
        // Passes the network key and MoPub's class name to the base check.
        return isEnable(getAdNetworkKey(), "com.mopub.common.MoPub")
    }

    override fun getAdNetworkKey(): String {
        return "6020"
    }

    override fun getAdNetworkName(): String {
        return "MoPub"
    }

    override fun isProvideTestMode(): Boolean {
        return true
    }

    override fun getNativeAdView(): View? {
        return layout
    }

    /**
     * Returns false for null options or any thrown exception; otherwise the base validator judges
     * the ad unit id string.
     */
    override fun isCheckParams(options: Bundle?): Boolean {
        var result = false
        if (options != null) {
            try {
                val params = options.getString(KEY_AD_UNIT_ID)
                result = isAdNetworkParamsValid(params)
            } catch (e: Exception) {
            }
        }
        return result
    }

    /**
     * 16:9 を基準にした縦横比を計算
     */
    private fun getAspectRatio(inputWidth:Int, inputHeight:Int): Float {
        // Zero or negative sizes fall back to 1.0. For example, 1280×720 gives 1.0, while 720×1280
        // gives about 0.316, which shrinks the bottom strip for tall ads.
        return if (inputWidth > 0 && inputHeight > 0) {
            val ratio = (inputWidth.toFloat() / inputHeight.toFloat())
            // 16:9 との比
            ratio / ( 16f/9f )
        } else {
            1.0f
        }
    }
}
