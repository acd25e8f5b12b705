/*
 * Holds one remote configuration client for the whole app and exposes its keys as typed Rx values.
 * Defaults are registered on first access to the object, before any getter can read. Numeric flags
 * become Booleans by comparing with 1. JSON strings are parsed by Gson into DTOs and then mapped
 * into domain models. Version strings are compared with the installed build by isNewer, and
 * fetchConfig hands out the client's initialized Completable.
 */
package io.meltelor.spectr.data.remoteconfig

import com.google.firebase.iid.FirebaseInstanceId
import com.google.gson.Gson
import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Single
import io.meltelor.spectr.BuildConfig
import io.meltelor.spectr.dto.PromoSubscriptionsDto
import io.meltelor.spectr.mapper.PromoSubscriptionsMapper
import io.meltelor.spectr.model.PromoSubscriptions
import io.meltelor.spectr.promo.discount.config.DiscountConfigMapper
import io.meltelor.spectr.promo.discount.config.DiscountPromoConfig
import io.meltelor.spectr.promo.discount.config.DiscountPromoConfigDto

object RemoteConfig {

    private val subscriptionsMapper = PromoSubscriptionsMapper()
    private val discountMapper = DiscountConfigMapper()

    private val firebaseConfig = app.remoteconfig.RemoteConfig.getInstance()
    private val instanceId = FirebaseInstanceId.getInstance()

    /**
     * Must stay below the firebaseConfig declaration, because object members initialize top to
     * bottom and an earlier init block would see it null.
     */
    init {
        setDefaults()
    }

    private fun setDefaults() {
        // Fallback JSON for promo_subscriptions, read through the same Gson and mapper path as a
        // fetched value.
        val promoSubscriptions = "{\"start\":2,\"swap_delay\":5,\"res\":[{\"before\":\"https://firebasestorage.googleapis.com/v0/b/YOUR_BUCKET/o/prod%2Fpreviews%2Fcanarias%2Fcanarias_03_o.jpg?alt=media&token=YOUR_TOKEN\",\"after\":\"https://firebasestorage.googleapis.com/v0/b/YOUR_BUCKET/o/prod%2Fpreviews%2Fcanarias%2Fcanarias_03_p.jpg?alt=media&token=YOUR_TOKEN\"},{\"before\":\"https://firebasestorage.googleapis.com/v0/b/YOUR_BUCKET/o/prod%2Fpreviews%2Fbali%2Fbali_03_o.jpg?alt=media&token=YOUR_TOKEN\",\"after\":\"https://firebasestorage.googleapis.com/v0/b/YOUR_BUCKET/o/prod%2Fpreviews%2Fbali%2Fbali_03_p.jpg?alt=media&token=YOUR_TOKEN\"},{\"before\":\"https://firebasestorage.googleapis.com/v0/b/YOUR_BUCKET/o/prod%2Fpreviews%2Fselfie%2Fselfie_02_o.jpg?alt=media&token=YOUR_TOKEN\",\"after\":\"https://firebasestorage.googleapis.com/v0/b/YOUR_BUCKET/o/prod%2Fpreviews%2Fselfie%2Fselfie_02_p.jpg?alt=media&token=YOUR_TOKEN\"}]}"

        // Flags here are 0 or 1, and the Boolean getters treat only 1 as on. So onboarding and
        // preset try start off, and both notification flags start on.
        val defaults = mapOf(
            "app_latest_version" to BuildConfig.VERSION_NAME,
            "promo_subscriptions" to promoSubscriptions,
            "app_onboarding_enabled" to 0,
            "preset_try_enabled" to 0,
            "ad_inter_show_delay" to 60,
            "app_recent_local_notification_enabled" to 1,
            "app_2nd_day_notification_enabled" to 1
        )

        firebaseConfig.setDefaults(defaults)
    }

    /////////// PUBLIC API ///////////

    // Emits only when the remote latest version is newer than the installed one
    fun newVersionAvailable(): Maybe<Boolean> = firebaseConfig.getString("app_latest_version").map { version ->
        isNewer(version)
    }.filter { newVersionAvailable -> newVersionAvailable }

    /**
     * Unlike newVersionAvailable, this emits false rather than nothing when the remote version is
     * not newer.
     */
    fun mandatoryUpdateRequired(): Single<Boolean> = firebaseConfig.getString("app_mandatory_version").map { version ->
        isNewer(version)
    }

    /**
     * Compares dotted versions part by part as numbers, so "1.10.0" is newer than "1.4.1".
     */
    private fun isNewer(version: String): Boolean {
        // Parts that are not plain numbers, such as "2-beta", count as 0.
        val installed = BuildConfig.VERSION_NAME.split('.').map { it.toIntOrNull() ?: 0 }
        val remote = version.split('.').map { it.toIntOrNull() ?: 0 }
        // The shorter list is padded with 0, so installed "2.3" and remote "2.3.0" compare equal
        // and fall through to false.
        for (i in 0 until maxOf(installed.size, remote.size)) {
            val diff = remote.getOrElse(i) { 0 } - installed.getOrElse(i) { 0 }
            if (diff != 0) return diff > 0
        }
        return false
    }

    /**
     * If the string is not valid JSON, Gson throws inside map and Rx turns that into onError for
     * the subscriber.
     */
    fun discount(): Single<DiscountPromoConfig> = firebaseConfig.getString("promo_discount")
        .map { Gson().fromJson(it, DiscountPromoConfigDto::class.java) }
        .map(discountMapper::map)

    /**
     * Any value other than 1, including 2, reads as false.
     */
    fun onboardingEnabled(): Single<Boolean> = firebaseConfig.getLong("app_onboarding_enabled").map {
        it == 1L
    }

    fun presetTryEnabled(): Single<Boolean> = firebaseConfig.getLong("preset_try_enabled").map {
        it == 1L
    }

    fun recentFeedEnabled(): Single<Boolean> = firebaseConfig.getLong("app_recent_feed_v2_enabled").map {
        it == 1L
    }

    fun promoSubscriptions(): Single<PromoSubscriptions> = firebaseConfig.getString("promo_subscriptions")
        .map {
            Gson().fromJson(it, PromoSubscriptionsDto::class.java)
        }
        .map(subscriptionsMapper::toPromoSubscriptions)

    fun localNotificationEnabled(): Single<Boolean> {
        return firebaseConfig.getLong("app_recent_local_notification_enabled").map {
            it == 1L
        }
    }

    fun secondDayNotificationEnabled(): Single<Boolean> =
        firebaseConfig.getLong("app_2nd_day_notification_enabled").map {
            it == 1L
        }

    /**
     * Reads from a new RemoteConfig.getInstance() call rather than firebaseConfig, so the defaults registered
     * here reach it only if that call returns the same instance.
     */
    fun adInterShowDelay(): Single<Int> =
        app.remoteconfig.RemoteConfig.getInstance().getLong("ad_inter_show_delay").map {
            // Long.toInt keeps the low 32 bits, so values outside the Int range wrap.
            it.toInt()
        }

    /**
     * Fetched values take effect through firebaseConfig.initialized; the getters above read what
     * is held at subscription time.
     */
    fun fetchConfig(): Completable =
        firebaseConfig.initialized
}
