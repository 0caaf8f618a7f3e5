/*
 * One callback that takes a row position, a value f and an action code.
 */
package com.talnenia.connect.admin.views.batch

/**
 * Receives ViewStudentsAdapter's taps: action 0 checkbox, 1 view, 2 edit, 3 message, 4 password.
 */
interface BatchClick {
    fun onClick(position: Int, f: Int, action: Int)
}
