/*
 * Trims outer whitespace, then turns each remaining space into an underscore, so " a b " gives
 * "a_b".
 */
package com.syvania.core.extensions

fun String.replaceSpacesWithUnderscores(): String {
    return trim().replace(' ', '_')
}
