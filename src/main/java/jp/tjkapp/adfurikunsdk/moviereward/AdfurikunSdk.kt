/*
 * Singleton holding the shared Sound choices and a test-mode flag that starts off and stays set
 * for the whole process until changed.
 */
package jp.tjkapp.adfurikunsdk.moviereward

/**
 * SDK-wide settings of the mediator.
 */
object AdfurikunSdk {
    enum class Sound { DEFAULT, ENABLE, DISABLE }

    private var adNetworkTestMode = false

    /** With it on, every ad network is asked for test ads. */
    @JvmStatic
    fun setAdNetworkTestMode(testMode: Boolean) {
        adNetworkTestMode = testMode
    }

    @JvmStatic
    fun isAdNetworkTestMode(): Boolean = adNetworkTestMode
}
