/*
 * Process-wide mutable counters that start at 0; @JvmField exposes them to Java as plain static
 * fields.
 */
package com.talnenia.connect.utils

/**
 * Right and wrong answers counted over a practice session.
 */
object Constants {
    @JvmField
    var RIGHT_COUNT = 0
    @JvmField
    var INCORRECT_COUNT = 0
}
