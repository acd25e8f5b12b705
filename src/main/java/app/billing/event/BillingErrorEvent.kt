/*
 * Holds a billing response code together with error and message text as an event whose equality,
 * hash and string form cover all three values.
 */
package app.billing.event

class BillingErrorEvent(val responseCode: Int, private val error: String, private val message: String) : BaseEvent() {
    override fun equals(other: Any?): Boolean =
        if (this === other) true
        else if (other !is BillingErrorEvent) false
        else when {
            responseCode != other.responseCode -> false
            error != other.error -> false
            message != other.message -> false
            else -> true
        }

    /**
     * Folds the fields with the usual 31 multiplier, so events that are equal under equals also
     * share a hash.
     */
    override fun hashCode(): Int {
        var result = responseCode
        result = 31 * result + error.hashCode()
        result = 31 * result + message.hashCode()
        return result
    }

    override fun toString(): String = "BillingErrorEvent(code=$responseCode, error=$error, message=$message)"
}
