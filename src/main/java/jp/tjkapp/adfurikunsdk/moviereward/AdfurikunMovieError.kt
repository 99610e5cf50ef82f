/*
 * Wraps one MovieErrorType value, which a native or rectangle load failure reports.
 */
package jp.tjkapp.adfurikunsdk.moviereward

/**
 * Why a load failed.
 */
class AdfurikunMovieError(val errorType: MovieErrorType) {
    enum class MovieErrorType { NO_AD, NO_NETWORK, INVALID_APP_ID, OTHER_ERROR }
}
