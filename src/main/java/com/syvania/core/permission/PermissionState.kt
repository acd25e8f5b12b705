/*
 * Closed set of permission outcomes: Idle, Granted, or Failed with a message, each carrying its
 * own fixed flags.
 */
package com.syvania.core.permission

sealed class PermissionState(
    private val granted: Boolean,
    private val failed: Boolean,
    private val message: String
) {

    object Idle : PermissionState(false, false, "")

    object Granted : PermissionState(true, false, "")

    class Failed(message: String) : PermissionState(false, true, message)

}
