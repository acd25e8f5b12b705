package io.meltelor.spectr.data.remoteconfig

import com.google.firebase.iid.FirebaseInstanceId
import com.google.gson.Gson
import app.remoteconfig.e_2
import e.b.b_2
import e.b.l
import e.b.x
import io.meltelor.spectr.BuildConfig
import io.meltelor.spectr.dto.PromoSubscriptionsDto
import io.meltelor.spectr.mapper.PromoSubscriptionsMapper
import io.meltelor.spectr.model.PromoSubscriptions
import io.meltelor.spectr.promo.discount.config.DiscountConfig
import io.meltelor.spectr.promo.discount.config.DiscountDto
import io.meltelor.spectr.promo.discount.config.DiscountMapper

object RemoteConfig {

    private val subscriptionsMapper = PromoSubscriptionsMapper()
    private val discountMapper = DiscountMapper()

    private val firebaseConfig = e_2.a_4.c()
    private val instanceId = FirebaseInstanceId.getInstance()

    init {
        setDefaults()
    }

    /**
     * Runs from init, so the defaults are registered before any public getter on this object can
     * read a key.
     */
    private fun setDefaults() {
        // Fallback used until a fetched config supplies promo_subscriptions; it must parse as
        // PromoSubscriptionsDto, as promoSubscriptions() feeds it straight to Gson.
        val promoSubscriptions = "{\"start\":2,\"swap_delay\":5,\"res\":[{\"before\":\"https://firebasestorage.googleapis.com/v0/b/YOUR_BUCKET/o/prod%2Fpreviews%2Fcanarias%2Fcanarias_03_o.jpg?alt=media&token=YOUR_TOKEN\",\"after\":\"https://firebasestorage.googleapis.com/v0/b/YOUR_BUCKET/o/prod%2Fpreviews%2Fcanarias%2Fcanarias_03_p.jpg?alt=media&token=YOUR_TOKEN\"},{\"before\":\"https://firebasestorage.googleapis.com/v0/b/YOUR_BUCKET/o/prod%2Fpreviews%2Fbali%2Fbali_03_o.jpg?alt=media&token=YOUR_TOKEN\",\"after\":\"https://firebasestorage.googleapis.com/v0/b/YOUR_BUCKET/o/prod%2Fpreviews%2Fbali%2Fbali_03_p.jpg?alt=media&token=YOUR_TOKEN\"},{\"before\":\"https://firebasestorage.googleapis.com/v0/b/YOUR_BUCKET/o/prod%2Fpreviews%2Fselfie%2Fselfie_02_o.jpg?alt=media&token=YOUR_TOKEN\",\"after\":\"https://firebasestorage.googleapis.com/v0/b/YOUR_BUCKET/o/prod%2Fpreviews%2Fselfie%2Fselfie_02_p.jpg?alt=media&token=YOUR_TOKEN\"}]}"

        // Flags are stored as 0/1 numbers because the boolean getters compare the long value with
        // 1L.
        val defaults = mapOf(
            "app_latest_version" to BuildConfig.VERSION_NAME,
            "promo_subscriptions" to promoSubscriptions,
            "app_onboarding_enabled" to 0,
            "preset_try_enabled" to 0,
            "ad_inter_show_delay" to 60,
            "app_recent_local_notification_enabled" to 1,
            "app_2nd_day_notification_enabled" to 1
        )

        firebaseConfig.l(defaults)
    }

    /////////// PUBLIC API ///////////

    // Emits only when the remote latest version is newer than the installed one
    fun newVersionAvailable(): l<Boolean> = firebaseConfig.e("app_latest_version").C { version ->
        BuildConfig.VERSION_NAME < version
    }.u { newVersionAvailable -> newVersionAvailable }

    /**
     * No default is set for app_mandatory_version, so its value before a fetch depends on the
     * config library.
     */
    fun mandatoryUpdateRequired(): x<Boolean> = firebaseConfig.e("app_mandatory_version").C { version ->
        BuildConfig.VERSION_NAME < version
    }

    /**
     * No default for promo_discount is registered, so the Gson parse depends on what the config
     * library returns for an unset key.
     */
    fun discount(): x<DiscountConfig> = firebaseConfig.e("promo_discount")
        .C { Gson().fromJson(it, DiscountDto::class.java) }
        .C(discountMapper::mapFrom)

    fun onboardingEnabled(): x<Boolean> = firebaseConfig.g("app_onboarding_enabled").C {
        it == 1L
    }

    fun presetTryEnabled(): x<Boolean> = firebaseConfig.g("preset_try_enabled").C {
        it == 1L
    }

    /**
     * app_recent_feed_v2_enabled has no registered default.
     */
    fun recentFeedEnabled(): x<Boolean> = firebaseConfig.g("app_recent_feed_v2_enabled").C {
        it == 1L
    }

    fun promoSubscriptions(): x<PromoSubscriptions> = firebaseConfig.e("promo_subscriptions")
        .C {
            Gson().fromJson(it, PromoSubscriptionsDto::class.java)
        }
        .C(subscriptionsMapper::mapFrom)

    fun localNotificationEnabled(): x<Boolean> {
        return firebaseConfig.g("app_recent_local_notification_enabled").C {
            it == 1L
        }
    }

    fun secondDayNotificationEnabled(): x<Boolean> =
        firebaseConfig.g("app_2nd_day_notification_enabled").C {
            it == 1L
        }

    /**
     * Reads from a new e_2.a_4.c() call rather than firebaseConfig, so the defaults registered
     * here reach it only if that call returns the same instance.
     */
    fun adInterShowDelay(): x<Int> =
        e_2.a_4.c().g("ad_inter_show_delay").C {
            it.toInt()
        }

    /**
     * Fetched values take effect through firebaseConfig.a(); the getters above read what is held
     * at subscription time.
     */
    fun fetchConfig(): b_2 =
        firebaseConfig.a()
}
