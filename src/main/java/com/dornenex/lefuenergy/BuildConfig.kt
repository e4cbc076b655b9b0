/*
 * Fixed build identity constants for a debug build.
 */
package com.dornenex.lefuenergy

object BuildConfig {
  const val APPLICATION_ID: String = "com.dornenex.ppblutoothkit"
  const val BUILD_TYPE: String = "debug"
  const val FLAVOR: String = ""
  const val VERSION_CODE: Int = 128
  const val VERSION_NAME: String = "4.1.5"
  /**
   * Parsed at runtime, so not a compile-time constant.
   */
  val DEBUG: Boolean = java.lang.Boolean.parseBoolean("true")
}
