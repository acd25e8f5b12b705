/*
 * Sends shop, preset and notification analytics through two paths. Most functions build a named
 * EventBuilder event with one string parameter and call track(). Item selection and item views
 * instead build Firebase ecommerce bundles and log them straight to FirebaseAnalytics. Those
 * bundles use select_item and view_item, with an items array holding one entry built from a model
 * Bundle's SKU, name, type and price.
 */
package io.meltelor.spectr.analytics

import app.analytics.AnalyticsManager
import app.analytics.EventBuilder
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.ParametersBuilder
import com.syvania.core.extensions.replaceSpacesWithUnderscores
import io.meltelor.spectr.model.Bundle
import java.util.Locale

object ShopEvents {
    private val analytics = AnalyticsManager.getInstance().firebaseAnalytics
    /**
     * The SKU is passed as is under the parameter key "sku".
     */
    fun logBundlePurchased(bundleSku: String) {
        EventBuilder.builder()
                .name("bundle_purchased")
                .type(0)
                .putParam("sku", bundleSku)
                .build()
                .track()
    }

    /**
     * Shared by logRecentSelect and logStoreSelect. Only the list name differs between them.
     */
    private fun logSelectItem(bundle: Bundle, listName: String) {
        // Fully qualified because the imported Bundle here is the app's model class, not the
        // platform key-value bundle.
        val item = android.os.Bundle()
        item.putString(FirebaseAnalytics.Param.ITEM_ID, bundle.sku)
        item.putString(FirebaseAnalytics.Param.ITEM_NAME, bundle.name)
        item.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, if (bundle.type == 1) "paid" else "free") //include category (free or paid)
        // The model price is converted to a Double, because Firebase price and value parameters
        // are numeric.
        item.putDouble(FirebaseAnalytics.Param.PRICE, bundle.price.toDouble())
        val params: ParametersBuilder = ParametersBuilder()
        // Turns the display name into an identifier. For example, "RECENT" becomes "recent", and a
        // name with spaces gets underscores.
        params.param(FirebaseAnalytics.Param.ITEM_LIST_ID, listName.lowercase(Locale.US).replaceSpacesWithUnderscores())
        params.param(FirebaseAnalytics.Param.ITEM_LIST_NAME, listName)
        // Firebase expects the items parameter as an array of bundles, so the single item is
        // wrapped.
        params.param(FirebaseAnalytics.Param.ITEMS, arrayOf(item))
        analytics.logEvent(FirebaseAnalytics.Event.SELECT_ITEM, params.bundle)
    }

    fun logRecentSelect(bundle: Bundle) {
        logSelectItem(bundle, "RECENT")
    }

    fun logStoreSelect(bundle: Bundle) {
        logSelectItem(bundle, "STORE")
    }

    /**
     * Unlike item selection, this event carries a currency fixed to "USD" and a value equal to the
     * item price, and no list fields.
     */
    fun logViewItem(bundle: Bundle) {
        val item = android.os.Bundle()
        item.putString(FirebaseAnalytics.Param.ITEM_ID, bundle.sku)
        item.putString(FirebaseAnalytics.Param.ITEM_NAME, bundle.name)
        item.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, if (bundle.type == 1) "paid" else "free") //include category (free or paid)
        item.putDouble(FirebaseAnalytics.Param.PRICE, bundle.price.toDouble())
        val params: ParametersBuilder = ParametersBuilder()
        params.param(FirebaseAnalytics.Param.CURRENCY, "USD")
        params.param(FirebaseAnalytics.Param.VALUE, bundle.price.toDouble())
        params.param(FirebaseAnalytics.Param.ITEMS, arrayOf(item))
        analytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, params.bundle)
    }

    /**
     * Uses type ONE_TIME, like the session milestones, while the other shop events use type 0.
     */
    fun logAppFirstImpression(version: Int) {
        // The version number is sent as a string, because putParam is given a String here.
        EventBuilder.builder()
                .name("app_first_impression")
                .type(EventBuilder.ONE_TIME)
                .putParam("version_code", version.toString())
                .build()
                .track()
    }

    fun logRecentLockBannerClick() {
        EventBuilder.builder()
                .name("app_recent_lock_banner_click")
                .type(0)
                .build()
                .track()
    }

    /**
     * The bundle id is reported under the key "preset_id", as in the other three notification
     * events.
     */
    fun logRecentNewNotificationClick(bundleId: String) {
        EventBuilder.builder()
                .name("app_recent_new_notification_click")
                .type(0)
                .putParam("preset_id", bundleId)
                .build()
                .track()
    }

    fun logRecentNewNotificationImpression(bundleId: String) {
        EventBuilder.builder()
                .name("app_recent_new_notification_impression")
                .type(0)
                .putParam("preset_id", bundleId)
                .build()
                .track()
    }

    /**
     * Uses the "local" event name, unlike the "new" notification events above.
     */
    fun logRecentNotificationClick(bundleId: String) {
        EventBuilder.builder()
                .name("app_recent_local_notification_click")
                .type(0)
                .putParam("preset_id", bundleId)
                .build()
                .track()
    }

    fun logRecentNotificationImpression(bundleId: String) {
        EventBuilder.builder()
                .name("app_recent_local_notification_impression")
                .type(0)
                .putParam("preset_id", bundleId)
                .build()
                .track()
    }

    fun logRecentRewardType(type: String) {
        EventBuilder.builder()
                .name("recent_reward_type")
                .type(0)
                .putParam("type", type)
                .build()
                .track()
    }

    /**
     * Reports the preset by its name, not by its id.
     */
    fun logPresetDownloaded(presetName: String) {
        EventBuilder.builder()
                .name("preset_downloaded")
                .type(0)
                .putParam("name", presetName)
                .build()
                .track()
    }

    fun logPromoDiscountImpression(action: String) {
        EventBuilder.builder()
                .name("promo_discount_impression")
                .type(0)
                .putParam("action", action)
                .build()
                .track()
    }
}
