/*
 * All fields have non-null defaults. questions nests this same class, so sub-questions carry their
 * own options and could nest further.
 */
package com.talnenia.connect.data.model.quiz

import java.io.Serializable

/**
 * A quiz question as the server sends it. A passage carries its sub-questions in questions, each
 * with its options.
 */
class Question : Serializable {
    var id: String = ""
    var questionType: String = ""
    var body: String = ""
    var questions: List<Question> = emptyList()
    var options: List<Option> = emptyList()
}
