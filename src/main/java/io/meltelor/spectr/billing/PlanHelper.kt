/*
 * Maps plan identifiers to localized display names, and plan SKUs to billing period lengths in
 * milliseconds. BillingRepository uses these lengths to compute subscription expiry.
 */
package io.meltelor.spectr.billing

import android.app.AlarmManager
import android.content.Context
import io.meltelor.spectr.R

object PlanHelper {

    /**
     * A null plan and an unrecognized plan both resolve to the unknown string.
     */
    fun getPlanName(context: Context, plan: String?) = if (plan != null) {
        when (plan) {
            "monthly" -> context.getString(R.string.monthly)
            "annual" -> context.getString(R.string.annual)
            "lifetime" -> context.getString(R.string.lifetime)
            "free" -> context.getString(R.string.free)
            else -> context.getString(R.string.unknown)
        }
    } else context.getString(R.string.unknown)

    /**
     * Annual SKUs use 364 days, the test annual SKU uses half an hour, lifetime SKUs use
     * Long.MAX_VALUE, and unknown SKUs give -1.
     */
    fun getPlanDurationMillis(sku: String) = when (sku) {
        "monthly_plan" -> AlarmManager.INTERVAL_DAY * 30
        "annual_plan" -> AlarmManager.INTERVAL_DAY * 364
        "annual_discount_plan" -> AlarmManager.INTERVAL_DAY * 364
        "lifetime_plan" -> Long.MAX_VALUE
        "lifetime_discount_plan" -> Long.MAX_VALUE
        "test_annual_plan" -> AlarmManager.INTERVAL_HALF_HOUR
        "test_lifetime_plan" -> Long.MAX_VALUE
        else -> -1L
    }

}
