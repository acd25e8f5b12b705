package com.syvania.core

import e.b.q

/**
 * Exposes readiness as a flag, a stream and the current instance id.
 */
interface AppStateSource {
    val isReady: Boolean
    fun readyStream(): q<Boolean>
    val instanceId: String
}
