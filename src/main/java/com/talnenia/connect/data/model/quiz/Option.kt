/*
 * Serializable so it can travel inside the Serializable question classes; correct starts false.
 */
package com.talnenia.connect.data.model.quiz

import java.io.Serializable

/**
 * One answer choice of a question; correct marks the right one.
 */
class Option : Serializable {
    var id: String = ""
    var value: String = ""
    var correct: Boolean = false
}
