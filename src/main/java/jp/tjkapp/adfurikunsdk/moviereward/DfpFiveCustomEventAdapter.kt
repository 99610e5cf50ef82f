/*
 * Exposes a static check on the extras bundle.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.os.Bundle

/**
 * AdMob custom event that fills a rectangle with a Five slot. Its extras carry Five's app_id and
 * slot_id.
 */
class DfpFiveCustomEventAdapter {
    companion object {
        /**
         * A null bundle, or a missing, empty or blank app_id or slot_id, gives false.
         */
        @JvmStatic
        fun isContainsValue(bundle: Bundle?): Boolean =
            bundle != null && !bundle.getString("app_id").isNullOrBlank() && !bundle.getString("slot_id").isNullOrBlank()
    }
}
