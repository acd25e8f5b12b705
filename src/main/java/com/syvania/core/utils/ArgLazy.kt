/*
 * Builds one value from the argument of the first getOrCreate-style call and caches it; the
 * no-argument accessors only read it and throw IllegalArgumentException before then.
 */
package com.syvania.core.utils

open class ArgLazy<T, A>(creator: (A) -> T) {
    @Volatile
    private var value: T? = null
    private var initializer: ((A) -> T)? = creator

    open fun requireValue(): T {
        require(value != null) { "Required value was null." }
        return value!!
    }

    open fun getInstance(): T = requireValue()

    fun getOrThrow(): T = requireValue()

    fun create(): T = requireValue()

    fun construct(): T = requireValue()

    operator fun invoke(): T = requireValue()

    @get:JvmName("instanceValue")
    val instance: T get() = requireValue()

    val requireValue: T get() = requireValue()

    fun init(arg: A): T = getOrCreate(arg)

    fun get(arg: A): T = getOrCreate(arg)

    fun createInstance(arg: A): T = getOrCreate(arg)

    /**
     * The volatile read skips the lock once the value is built, and the recheck inside the lock
     * keeps two racing threads from both creating it. Later arguments are ignored: get(1) then
     * get(2) both return the value built from 1.
     */
    open fun getOrCreate(arg: A): T {
        value?.let { return it }
        synchronized(this) {
            val current = value
            if (current != null) return current
            val created = initializer!!.invoke(arg)
            value = created
            initializer = null
            return created
        }
    }
}
