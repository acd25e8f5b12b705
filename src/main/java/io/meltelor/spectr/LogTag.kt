/*
 * Log tags whose text form is the constant's own name.
 */
package io.meltelor.spectr

enum class LogTag {
  APP,
  API,
  STORAGE;

  override fun toString(): String {
    return name
  }
}
