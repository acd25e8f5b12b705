/*
 * Contract for readiness, as a flag and a stream, plus an instance id.
 */
package com.syvania.core

import io.reactivex.Observable

interface AppStateSource {
    val isReady: Boolean
    fun readyStream(): Observable<Boolean>
    val instanceId: String
}
