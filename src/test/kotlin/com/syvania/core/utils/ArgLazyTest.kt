/*
 * Tests ArgLazy and BiArgLazy. The first getOrCreate builds the one instance from its arguments,
 * and later calls return that instance and ignore their own arguments. requireValue throws until
 * something has been built.
 */
package com.syvania.core.utils

import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test

class ArgLazyTest {
    private class Named(val name: String)
    private class Pair2(val first: String, val second: Int)

    @Test
    fun theFirstArgumentMakesTheOneInstance() {
        var made = 0
        /**
         * made counts how often the creator runs.
         */
        val lazy = ArgLazy<Named, String> { made++; Named(it) }
        val missing = runCatching { lazy.requireValue() }.exceptionOrNull()
        /**
         * Before any getOrCreate there is no value, so requireValue throws with Kotlin's null
         * message.
         */
        assertEquals("Required value was null.", missing?.message)

        val first = lazy.getOrCreate("first")
        /**
         * "second" is ignored and the instance built from "first" comes back.
         */
        assertSame(first, lazy.getOrCreate("second"))
        assertSame(first, lazy.requireValue())
        assertEquals("first", first.name)
        assertEquals(1, made)
    }

    @Test
    fun theFirstPairOfArgumentsMakesTheOneInstance() {
        var made = 0
        val lazy = BiArgLazy<Pair2, String, Int> { a, b -> made++; Pair2(a, b) }
        // Before creation, requireValue throws IllegalArgumentException.
        assertEquals(IllegalArgumentException::class.java, runCatching { lazy.requireValue() }.exceptionOrNull()?.javaClass)

        val first = lazy.getOrCreate("a", 1)
        // Later arguments are ignored here too, so the creator runs once.
        assertSame(first, lazy.getOrCreate("b", 2))
        assertEquals("a" to 1, first.first to first.second)
        assertEquals(1, made)
    }
}
