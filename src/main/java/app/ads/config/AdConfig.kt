/*
 * Reads two integer ad settings from the remote config store: the getters call getLong again on
 * every access and narrow each Long result to Int. Only the initial delay key is given a default
 * in init.
 */
package app.ads.config

import app.remoteconfig.RemoteConfig
import io.reactivex.Single

/**
 * Helper for getting ad-related values from Firebase Remote Config.
 */
object AdConfig {

    private val firebaseConfig = RemoteConfig.construct()

    init {
        // Registers 0 as the default for the initial delay key only; the banner refresh key gets
        // no default here.
        firebaseConfig.setDefaults(HashMap(mapOf(
                KEY_AD_INTER_INITIAL_DELAY_MIN to 0
        )))
    }

    val interInitialDelayMin: Single<Int>
        get() = firebaseConfig.getLong(KEY_AD_INTER_INITIAL_DELAY_MIN).map(minDelayToInt)

    val bannerRefreshRate: Single<Int>
        get() = firebaseConfig.getLong(KEY_AD_BANNER_REFRESH_RATE).map(refreshRateToInt)

    /**
     * toInt keeps only the low 32 bits, so an out-of-range value wraps instead of clamping; for
     * example, 4294967297 becomes 1.
     */
    private val minDelayToInt: (Long) -> Int
            = { it.toInt() }

    private val refreshRateToInt: (Long) -> Int
            = { it.toInt() }

    private const val KEY_AD_INTER_INITIAL_DELAY_MIN = "ad_inter_initial_delay_min"

    private const val KEY_AD_BANNER_REFRESH_RATE = "ad_banner_refresh_rate"

}
