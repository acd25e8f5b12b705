/*
 * Turns Play Billing response codes into readable text, a success flag and exception objects, each
 * by a plain when over the same twelve BillingClient constants. codeName, constantName and
 * description each return a fixed string, and for any other code they build text from the raw
 * number. toException reuses codeName for its fallback. description supplies the messages of
 * BillingResponseException and of every ResponseCodeNonFatal subclass, so editing its strings
 * changes those exception messages too. None of these functions keeps state, so they can be called
 * in any order.
 */
package app.billing.codes

import com.android.billingclient.api.BillingClient
import com.syvania.billing.exception.ResponseCodeNonFatal

/**
 * Gives a short camel-case name with no separators. An unlisted code such as 99 yields
 * "Unknown99", which toException prefixes to form its fallback message.
 */
fun codeName(code: Int): String {
    return when (code) {
        BillingClient.BillingResponseCode.OK -> "Ok"
        BillingClient.BillingResponseCode.USER_CANCELED -> "UserCanceled"
        BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE -> "ServiceUnavailable"
        BillingClient.BillingResponseCode.BILLING_UNAVAILABLE -> "BillingUnavailable"
        BillingClient.BillingResponseCode.ITEM_UNAVAILABLE -> "ItemUnavailable"
        BillingClient.BillingResponseCode.DEVELOPER_ERROR -> "DeveloperError"
        BillingClient.BillingResponseCode.ERROR -> "Error"
        BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> "ItemAlreadyOwned"
        BillingClient.BillingResponseCode.ITEM_NOT_OWNED -> "ItemNotOwned"
        BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED -> "FeatureNotSupported"
        BillingClient.BillingResponseCode.SERVICE_DISCONNECTED -> "ServiceDisconnected"
        BillingClient.BillingResponseCode.SERVICE_TIMEOUT -> "ServiceTimeout"
        else -> "Unknown$code"
    }
}

/**
 * Mirrors the constant identifiers exactly. Unlisted codes come back as "unknown: " plus the
 * number, e.g. "unknown: 99", which is a different format from codeName's.
 */
fun constantName(code: Int): String {
    return when (code) {
        BillingClient.BillingResponseCode.OK -> "OK"
        BillingClient.BillingResponseCode.USER_CANCELED -> "USER_CANCELED"
        BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE -> "SERVICE_UNAVAILABLE"
        BillingClient.BillingResponseCode.BILLING_UNAVAILABLE -> "BILLING_UNAVAILABLE"
        BillingClient.BillingResponseCode.ITEM_UNAVAILABLE -> "ITEM_UNAVAILABLE"
        BillingClient.BillingResponseCode.DEVELOPER_ERROR -> "DEVELOPER_ERROR"
        BillingClient.BillingResponseCode.ERROR -> "ERROR"
        BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> "ITEM_ALREADY_OWNED"
        BillingClient.BillingResponseCode.ITEM_NOT_OWNED -> "ITEM_NOT_OWNED"
        BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED -> "FEATURE_NOT_SUPPORTED"
        BillingClient.BillingResponseCode.SERVICE_DISCONNECTED -> "SERVICE_DISCONNECTED"
        BillingClient.BillingResponseCode.SERVICE_TIMEOUT -> "SERVICE_TIMEOUT"
        else -> "unknown: $code"
    }
}

/**
 * Supplies the default message of BillingResponseException and the fixed message of each
 * ResponseCodeNonFatal subclass. Unlisted codes give "unknown: " plus the number.
 */
fun description(code: Int): String {
    return when (code) {
        BillingClient.BillingResponseCode.OK -> "Success"
        BillingClient.BillingResponseCode.USER_CANCELED -> "User pressed back or canceled a dialog"
        BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE -> "Network connection is down"
        BillingClient.BillingResponseCode.BILLING_UNAVAILABLE -> "Billing API version is not supported for the type requested"
        BillingClient.BillingResponseCode.ITEM_UNAVAILABLE -> "Requested product is not available for purchase"
        BillingClient.BillingResponseCode.DEVELOPER_ERROR -> "Developer error"
        BillingClient.BillingResponseCode.ERROR -> "Fatal error during the API action"
        BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> "Failure to purchase since item is already owned"
        BillingClient.BillingResponseCode.ITEM_NOT_OWNED -> "Failure to consume since item is not owned"
        BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED -> "Requested feature is not supported by Play Store on the current device"
        BillingClient.BillingResponseCode.SERVICE_DISCONNECTED -> "Play Store service is not connected now - potentially transient state"
        BillingClient.BillingResponseCode.SERVICE_TIMEOUT -> "The request has reached the maximum timeout before Google Play responds"
        else -> "unknown: $code"
    }
}

/**
 * Returns an exception for the code rather than throwing it. Every listed code, OK included, maps
 * to its own ResponseCodeNonFatal subclass. Any other code gets a plain Exception named from
 * codeName, so 99 gives Exception("BillingUnknown99"), which callers cannot tell apart by type.
 */
fun toException(code: Int): Exception {
    return when (code) {
        BillingClient.BillingResponseCode.OK -> ResponseCodeNonFatal.Ok()
        BillingClient.BillingResponseCode.USER_CANCELED -> ResponseCodeNonFatal.UserCanceled()
        BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE -> ResponseCodeNonFatal.ServiceUnavailable()
        BillingClient.BillingResponseCode.BILLING_UNAVAILABLE -> ResponseCodeNonFatal.BillingUnavailable()
        BillingClient.BillingResponseCode.ITEM_UNAVAILABLE -> ResponseCodeNonFatal.ItemUnavailable()
        BillingClient.BillingResponseCode.DEVELOPER_ERROR -> ResponseCodeNonFatal.DeveloperError()
        BillingClient.BillingResponseCode.ERROR -> ResponseCodeNonFatal.Error()
        BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> ResponseCodeNonFatal.ItemAlreadyOwned()
        BillingClient.BillingResponseCode.ITEM_NOT_OWNED -> ResponseCodeNonFatal.ItemNotOwned()
        BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED -> ResponseCodeNonFatal.FeatureNotSupported()
        BillingClient.BillingResponseCode.SERVICE_DISCONNECTED -> ResponseCodeNonFatal.ServiceDisconnected()
        BillingClient.BillingResponseCode.SERVICE_TIMEOUT -> ResponseCodeNonFatal.ServiceTimeout()
        else -> Exception("Billing${codeName(code)}")
    }
}

/**
 * Only OK counts as success; every other code, including USER_CANCELED and unknown values, gives
 * false. The BillingResult.isSuccessful extension delegates here.
 */
fun isSuccess(code: Int): Boolean =
    when (code) {
        BillingClient.BillingResponseCode.OK -> true
        else -> false
    }
