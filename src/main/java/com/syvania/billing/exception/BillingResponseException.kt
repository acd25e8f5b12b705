/*
 * An exception carrying a billing response code. Its message defaults to description(errorCode),
 * and its equality and hash use the code and the message.
 */
package com.syvania.billing.exception

import app.billing.codes.description

class BillingResponseException(
        private val errorCode: Int,
        private val errorMessage: String = description(errorCode)) : Exception(errorMessage) {

    /**
     * Overrides message as a non-null String, so callers need no null check.
     */
    override val message: String get() = errorMessage

    override fun equals(other: Any?): Boolean =
        if (this === other) true
        else if (other !is BillingResponseException) false
        else when {
            errorCode != other.errorCode -> false
            message != other.message -> false
            else -> true
        }

    override fun hashCode(): Int = errorCode * 31 + message.hashCode()

    override fun toString(): String = "BillingResponseException(errorCode=$errorCode, message=$message)"
}
