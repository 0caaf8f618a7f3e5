/*
 * Serializable with non-null defaults; options reuses Option and its correct flag.
 */
package com.talnenia.connect.data.model.quiz

import java.io.Serializable

/**
 * A practice MCQ with its options and the solution shown after submitting.
 */
class QuestionPractice : Serializable {
    var id: String = ""
    var body: String = ""
    var solution: String = ""
    var options: List<Option> = emptyList()
}
