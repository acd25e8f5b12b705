/*
 * Gives each known billing response code its own exception type, built by toException. Each
 * subclass carries only the description text for its code and stores no code field, so the code is
 * known only from the subclass type.
 */
package com.syvania.billing.exception

import app.billing.codes.description
import com.android.billingclient.api.BillingClient

/**
 * Because the class is sealed, its set of subclasses is fixed, so a when over them can be
 * exhaustive without an else branch.
 */
sealed class ResponseCodeNonFatal(message: String) : Exception(message) {

    /**
     * OK is included as well, so toException returns an exception even for a successful code.
     */
    class Ok : ResponseCodeNonFatal(description(BillingClient.BillingResponseCode.OK))

    class UserCanceled : ResponseCodeNonFatal(description(BillingClient.BillingResponseCode.USER_CANCELED))

    class ServiceUnavailable : ResponseCodeNonFatal(description(BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE))

    class BillingUnavailable : ResponseCodeNonFatal(description(BillingClient.BillingResponseCode.BILLING_UNAVAILABLE))

    class ItemUnavailable : ResponseCodeNonFatal(description(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE))

    class DeveloperError : ResponseCodeNonFatal(description(BillingClient.BillingResponseCode.DEVELOPER_ERROR))

    class Error : ResponseCodeNonFatal(description(BillingClient.BillingResponseCode.ERROR))

    class ItemAlreadyOwned : ResponseCodeNonFatal(description(BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED))

    class ItemNotOwned : ResponseCodeNonFatal(description(BillingClient.BillingResponseCode.ITEM_NOT_OWNED))

    class FeatureNotSupported : ResponseCodeNonFatal(description(BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED))

    class ServiceDisconnected : ResponseCodeNonFatal(description(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED))

    class ServiceTimeout : ResponseCodeNonFatal(description(BillingClient.BillingResponseCode.SERVICE_TIMEOUT))
}
