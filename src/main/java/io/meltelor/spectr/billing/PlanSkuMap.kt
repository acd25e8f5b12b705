/*
 * Maps each plan SKU to its Play Billing product type, subs or inapp. getSkuTypes returns the
 * production map, which BillingRepository hands to BillingManager.
 */
package io.meltelor.spectr.billing

object PlanSkuMap {
    // test product set, not handed out
    private val testSkuTypes: Map<String, String> = mapOf(
        "test_annual_plan" to "subs",
        "annual_discount_plan" to "subs",
        "monthly_plan" to "subs",
        "test_lifetime_plan" to "inapp",
        "lifetime_discount_plan" to "inapp"
    )

    private val skuTypes: Map<String, String> = mapOf(
        "annual_plan" to "subs",
        "annual_discount_plan" to "subs",
        "monthly_plan" to "subs",
        "lifetime_plan" to "inapp",
        "lifetime_discount_plan" to "inapp"
    )

    public fun getSkuTypes() = skuTypes

}
