/*
 * Process-wide singleton state: the sound choice starts at DEFAULT and stays set for every later
 * ad until it is changed.
 */
package jp.tjkapp.adfurikunsdk.moviereward

/**
 * The app's options for the movie ads.
 */
object AdfurikunMovieOptions {
    private var soundStatus = AdfurikunSdk.Sound.DEFAULT

    /** ENABLE or DISABLE is applied to each ad when it plays; DEFAULT leaves the network's own. */
    @JvmStatic
    fun setSoundStatus(status: AdfurikunSdk.Sound) {
        soundStatus = status
    }

    @JvmStatic
    fun getSoundStatus(): AdfurikunSdk.Sound = soundStatus
}
