/*
 * Five nullable fields, all null until they are set.
 */
package com.talnenia.connect.model.practice

class ReqStorePractice {
    var options: List<String>? = null
    var practiceAttemptId: String? = null
    var questionId: String? = null
    var questionType: String? = null
    var responseTime: Int? = null
}
