/*
 * Adapts the Nend video SDK to the mediation worker lifecycle. initWorker builds an interstitial
 * or rewarded video from the api_key and adspot_id params, preload loads it, play shows it and
 * destroy releases it. Nend callbacks reach the inner listener, which records the loaded ad's type
 * and forwards load, show, reward, failure and close events to the base class notifiers. That
 * recorded videoType later decides whether a playing-state listener is attached and whether
 * closing or completing counts as a reward. initWorker must run first, since preload and play do
 * nothing while adVideo is null.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.os.Bundle

import net.nend.android.NendAdInterstitialVideo
import net.nend.android.NendAdRewardItem
import net.nend.android.NendAdRewardedActionListener
import net.nend.android.NendAdRewardedVideo
import net.nend.android.NendAdUserFeature
import net.nend.android.NendAdVideo
import net.nend.android.NendAdVideoActionListener
import net.nend.android.NendAdVideoPlayingStateListener
import net.nend.android.NendAdVideoType

internal open class AdNetworkWorker_6009 : AdNetworkWorker() {

    companion object

    private var adVideo: NendAdVideo? = null
    private var videoType: NendAdVideoType? = null
    private var playingListener: NendAdVideoPlayingStateListener? = null

    override val adNetworkKey: String
        get() = "6009"

    override val adNetworkName: String
        get() = "Nend"

    override fun isProvideTestMode(): Boolean {
        return false
    }

    override fun initWorker() {
        LogUtil.debug("adfurikun", "${tag()}: init")

        currentActivity()?.let { activity ->
            val params = params()
            val apiKey = params?.getString("api_key")
            val spotId = params?.getString("adspot_id")
            // Both params are required. spotId must also parse as an Int for the toInt calls
            // below, a condition isCheckParams checks separately.
            if (apiKey.isNullOrBlank() || spotId.isNullOrBlank()) {
                LogUtil.debug("adfurikun", "${tag()}: init is failed. api_key or spot_id is empty")
                return
            }
            if (isInterstitial()) {
                adVideo = NendAdInterstitialVideo(activity, spotId.toInt(), apiKey)
                (adVideo as? NendAdInterstitialVideo)?.setActionListener(NendAdListener())
            } else {
                adVideo = NendAdRewardedVideo(activity, spotId.toInt(), apiKey)
                (adVideo as? NendAdRewardedVideo)?.setActionListener(NendAdListener())
            }
            // Mediation name and user feature are applied to whichever video type was just built.
            adVideo?.apply {
                setMediationName("adfurikun")
                setUserFeature(createUserFeature())
            }
        }
    }

    override fun preload() {
        // A load already in progress is not started a second time.
        if (mIsLoading) {
            LogUtil.detail("adfurikun", "${tag()} : preload() already loading. skip")
            return
        }

        adVideo?.let { video ->
            if (!video.isLoaded) {
                // An already loaded video is not reloaded, so the base preload runs only when
                // loadAd is actually about to be called.
                super.preload()

                video.loadAd()
            }
        }
    }

    override fun isPrepared(): Boolean {
        val videoIsLoaded = adVideo?.isLoaded ?: false
        // A loaded video reports not prepared while it is playing.
        val isPrepared = videoIsLoaded && !isPlaying()
        LogUtil.debug("adfurikun", "${tag()}: try isPrepared: $isPrepared")
        return isPrepared
    }

    override fun play() {
        super.play()

        currentActivity()?.let { activity ->
            adVideo?.let { video ->
                // サウンド設定
                when(AdfurikunMovieOptions.soundStatus) {
                    // Mute applies only to interstitial videos. The safe cast makes rewarded
                    // videos ignore the sound option.
                    AdfurikunSdk.Sound.ENABLE -> {
                        (video as? NendAdInterstitialVideo)?.setMuteStartPlaying(false)
                    }
                    AdfurikunSdk.Sound.DISABLE -> {
                        (video as? NendAdInterstitialVideo)?.setMuteStartPlaying(true)
                    }
                    else -> {
                        // その他の設定では何もしない
                    }
                }

                // NORMALの場合はshowAdの前にPlayingStateListenerを設定する
                if (NendAdVideoType.NORMAL == videoType) {
                    // videoType is only set in onLoaded, so if no type was recorded, no
                    // playing-state listener is attached.
                    video.playingState().setPlayingStateListener(playingStateListener())
                }

                video.showAd(activity)
            }
            // Marked playing whenever an activity exists, so isPrepared returns false until
            // playback ends through onClosed or onFailedToPlay.
            setPlaying(true)
        }
    }

    override fun isEnable(): Boolean {
        // Availability is checked by network key together with the Nend video class name.
        return isEnable(adNetworkKey, "net.nend.android.NendAdVideo")
    }

    override fun destroy() {
        super.destroy()

        adVideo?.let {
            it.releaseAd()
        }
        // After clearing, preload and play do nothing and isPrepared returns false until
        // initWorker builds a new video.
        adVideo = null
    }

    override fun isCheckParams(options: Bundle?): Boolean =
        try {
            // For example, a valid api_key with adspot_id "12345" gives true, while adspot_id
            // "abc" fails toIntOrNull and gives false. Null options, or any exception thrown while
            // checking, also give false.
            options?.let {
                isAdNetworkParamsValid(it.getString("api_key")) &&
                it.getString("adspot_id")?.toIntOrNull() != null
            } ?: false
        } catch (e: Exception) {
            false
        }

    /**
     * One class implements both listener interfaces so the same type can be set on either video
     * kind. Only rewarded videos deliver onRewarded.
     */
    private inner class NendAdListener : NendAdVideoActionListener, NendAdRewardedActionListener {
        // ---------- NendAdVideoActionListener ----------
        override fun onLoaded(nendAdVideo: NendAdVideo) {
            LogUtil.detail("adfurikun", "${tag()}: NendAdVideoListener onLoaded")
            try {
                // If reading the type throws, videoType keeps its earlier value and preparation is
                // still reported as successful.
                videoType = nendAdVideo.type
            } catch (e: Exception) {
                // do nothing.
            }
            notifyPrepareSuccess()
        }

        override fun onFailedToLoad(nendAdVideo: NendAdVideo, errorCode: Int) {
            LogUtil.detail("adfurikun", "${tag()}: NendAdVideoListener onFailedToLoad")
            // A load failure is reported with Nend's error code before preparation is ended.
            sendLoadFail(adNetworkKey, errorCode, isOnLoadMainThread = true)
            finishPrepare()
        }

        override fun onShown(nendAdVideo: NendAdVideo) {
            LogUtil.detail("adfurikun", "${tag()}: NendAdVideoListener onShown")
            notifyShown()
        }

        override fun onFailedToPlay(nendAdVideo: NendAdVideo) {
            LogUtil.detail("adfurikun", "${tag()}: NendAdVideoListener onFailedToPlay")
            notifyFailedPlaying()
            finishPlaying()
        }

        override fun onClosed(nendAdVideo: NendAdVideo) {
            LogUtil.detail("adfurikun", "${tag()}: NendAdVideoListener onClosed")
            // Interstitial PLAYABLE ads are rewarded on close, because the completion listener is
            // attached only for NORMAL ads.
            if (isInterstitial() && NendAdVideoType.PLAYABLE == videoType) {
                notifyRewarded()
            }
            notifyClosed()
            finishPlaying()
        }

        override fun onAdClicked(nendAdVideo: NendAdVideo) {
            LogUtil.detail("adfurikun", "${tag()}: NendAdVideoListener onAdClicked")
        }

        override fun onInformationClicked(nendAdVideo: NendAdVideo) {
            LogUtil.detail("adfurikun", "${tag()}: NendAdVideoListener InformationClicked")
        }

        // ---------- NendAdRewardedActionListener ----------
        override fun onRewarded(nendAdVideo: NendAdVideo, nendAdRewardItem: NendAdRewardItem) {
            LogUtil.detail("adfurikun", "${tag()}: NendAdRewardedListener onRewarded")
            notifyRewarded()
        }
    }

    private fun playingStateListener(): NendAdVideoPlayingStateListener? {
        // Created once and reused on every later play.
        if (playingListener == null) {
            playingListener = object: NendAdVideoPlayingStateListener {
                override fun onStarted(nendAdVideo: NendAdVideo) {
                    LogUtil.detail("adfurikun", "${tag()}: NendAdVideoPlayingStateListener onStarted")
                }

                override fun onStopped(nendAdVideo: NendAdVideo) {
                    LogUtil.detail("adfurikun", "${tag()}: NendAdVideoPlayingStateListener onStopped")
                }

                override fun onCompleted(nendAdVideo: NendAdVideo) {
                    LogUtil.detail("adfurikun", "${tag()}: NendAdVideoPlayingStateListener onCompleted")
                    // Completion of an interstitial counts as its reward. Rewarded videos are
                    // rewarded through onRewarded instead.
                    if (isInterstitial()) {
                        notifyRewarded()
                    }
                }
            }
        }
        return playingListener
    }

    private fun createUserFeature(): NendAdUserFeature {
        val builder = NendAdUserFeature.Builder()
        val age = AdfurikunMovieOptions.getCommonUserAge()
        // An age of 0 or below leaves age unset. Any gender other than MALE or FEMALE leaves
        // gender unset.
        if (age > 0) {
            builder.setAge(age)
        }
        val gender = AdfurikunMovieOptions.getCommonUserGender()
        if (AdfurikunSdk.Gender.MALE == gender) {
            builder.setGender(NendAdUserFeature.Gender.MALE)
        } else if (AdfurikunSdk.Gender.FEMALE == gender) {
            builder.setGender(NendAdUserFeature.Gender.FEMALE)
        }
        return builder.build()
    }
}
