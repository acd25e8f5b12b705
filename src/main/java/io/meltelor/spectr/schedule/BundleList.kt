/*
 * Renders bundles as their ids in brackets, separated by spaces. Ids 3 and 7 give "[ 3 7 ]", and
 * an empty list gives "[ ]".
 */
package io.meltelor.spectr.schedule

import io.meltelor.spectr.model.Bundle

fun List<Bundle>.toLogString(): String {
    val sb = StringBuilder()
    sb.append("[ ")
    forEach {
        sb.append(it.id)
        sb.append(" ")
    }
    sb.append("]")
    return sb.toString()
}
