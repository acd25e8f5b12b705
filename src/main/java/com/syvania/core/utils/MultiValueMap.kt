/*
 * Groups values per key, keeping duplicates and the order in which keys were first added;
 * getValues returns the live list, or null for a key never added.
 */
package com.syvania.core.utils

class MultiValueMap<K, T> {

    private val entries: MutableMap<K, ArrayList<T>> = LinkedHashMap()

    fun getValues(key: K): ArrayList<T>? {
        return entries[key]
    }

    fun keys(): Set<K> = entries.keys

    fun addValue(key: K, value: T) {
        val values = entries[key] ?: ArrayList<T>().also { entries[key] = it }
        values += value
    }
}
