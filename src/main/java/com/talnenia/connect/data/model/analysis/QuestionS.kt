/*
 * Every field has a non-null default. Both this class and Option are Serializable, so a whole
 * question, with nested options and sub-questions, can be put into an Intent or Bundle.
 */
package com.talnenia.connect.data.model.analysis

import com.talnenia.connect.data.model.quiz.Option
import java.io.Serializable

/**
 * An answered question for review: its options, the learner's responses (option ids) and the
 * marks scored. A passage carries its sub-questions in questions.
 */
class QuestionS : Serializable {
    var id: String = ""
    var body: String = ""
    var marks: Double = 0.0
    var responses: List<String> = emptyList()
    var options: List<Option> = emptyList()
    var questions: List<QuestionS> = emptyList()
}
