/*
 * The two-argument form of ArgLazy: the first getOrCreate, init or initialize call builds and
 * caches the value, and getInstance, instance and create only read it, throwing
 * IllegalArgumentException until then.
 */
package com.syvania.core.utils

open class BiArgLazy<T, A, B>(creator: (A, B) -> T) {
    @Volatile
    private var value: T? = null
    private var initializer: ((A, B) -> T)? = creator

    open fun requireValue(): T {
        require(value != null) { "Required value was null." }
        return value!!
    }

    fun getInstance(): T = requireValue()

    fun instance(): T = requireValue()

    fun create(): T = requireValue()

    @get:JvmName("instanceValue")
    val instance: T get() = requireValue()

    fun init(first: A, second: B): T = getOrCreate(first, second)

    fun initialize(first: A, second: B): T = getOrCreate(first, second)

    open fun getOrCreate(first: A, second: B): T {
        value?.let { return it }
        synchronized(this) {
            val current = value
            if (current != null) return current
            val created = initializer!!.invoke(first, second)
            value = created
            // Dropping the factory after success releases whatever it captured; if the factory
            // throws, value stays null and the next call retries.
            initializer = null
            return created
        }
    }
}
