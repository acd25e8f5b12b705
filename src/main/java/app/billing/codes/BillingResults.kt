package app.billing.codes

import com.android.billingclient.api.BillingResult

/**
 * Use a BillingResult extension to make this check for successful responses.
 */
val BillingResult.isSuccessful get() = isSuccess(responseCode)
