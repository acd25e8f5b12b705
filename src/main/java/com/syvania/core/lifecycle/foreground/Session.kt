/*
 * Holds a session's id and creation time, reports milliseconds elapsed since then, and tracks an
 * integer state in which only ACTIVE makes isActive true.
 */
package com.syvania.core.lifecycle.foreground

class Session private constructor(val sessionId: Int, private val createdAt: Long) {

    private var state = ACTIVE

    val isActive: Boolean
        get() = state == ACTIVE

    fun elapsedMillis(): Long = System.currentTimeMillis() - createdAt

    /**
     * Any integer is accepted unchecked; a new session starts as ACTIVE.
     */
    fun setState(state: Int) {
        this.state = state
    }

    override fun toString(): String = "Session(id=$sessionId, state=$state)"

    companion object {
        private const val ACTIVE = 1

        @JvmStatic
        fun create(sessionId: Int, createdAt: Long): Session =
            Session(sessionId, createdAt)
    }
}
