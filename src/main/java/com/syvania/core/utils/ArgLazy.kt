package com.syvania.core.utils

open class ArgLazy<T, A>(creator: (A) -> T) {
    @Volatile
    private var value: T? = null
    private var initializer: ((A) -> T)? = creator

    open fun requireValue(): T {
        require(value != null) { "Required value was null." }
        return value!!
    }

    open fun getOrCreate(arg: A): T {
        value?.let { return it }
        synchronized(this) {
            val current = value
            if (current != null) return current
            // The argument affects only the first creation. Later calls return the cached value
            // whatever is passed.
            val created = initializer!!.invoke(arg)
            value = created
            // Releasing the creator frees anything it captured once the value exists.
            initializer = null
            return created
        }
    }
}
