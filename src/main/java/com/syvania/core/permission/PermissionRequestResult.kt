/*
 * Carries the request code, permission names and grant results of one permission request.
 * Equality, hashing and text are based on the arrays' contents rather than their identity.
 */
package com.syvania.core.permission

import java.util.Arrays

class PermissionRequestResult(
    val requestCode: Int,
    private val permissions: Array<out String>,
    val grantResults: IntArray
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Requires the exact class, so an instance never equals a subclass instance.
        if (javaClass != other?.javaClass) return false

        other as PermissionRequestResult

        if (requestCode != other.requestCode) return false
        // Arrays.equals compares elements; array == would compare references, so results with
        // equal contents would differ.
        if (!Arrays.equals(permissions, other.permissions)) return false
        if (!Arrays.equals(grantResults, other.grantResults)) return false

        return true
    }

    override fun hashCode(): Int {
        var result = requestCode
        // The 31 multiplier mixes fields in order, and equal contents give equal Arrays.hashCode
        // values, which keeps hashing consistent with equals.
        result = 31 * result + Arrays.hashCode(permissions)
        result = 31 * result + Arrays.hashCode(grantResults)
        return result
    }

    override fun toString(): String {
        return "PermissionRequestResult(" +
                "requestCode=$requestCode, " +
                "permissions=${Arrays.toString(permissions)}, " +
                "grantResults=${Arrays.toString(grantResults)}" +
                ")"
    }
}
