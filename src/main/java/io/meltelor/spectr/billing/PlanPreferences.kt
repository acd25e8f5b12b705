/*
 * Declares the plan state that BillingRepository reads, writes and observes.
 */
package io.meltelor.spectr.billing

import io.reactivex.Observable

interface PlanPreferences {
    var plan: String
    var expiry: Long
    var ownedSkus: Set<String>

    fun observePlan(): Observable<String>
}
