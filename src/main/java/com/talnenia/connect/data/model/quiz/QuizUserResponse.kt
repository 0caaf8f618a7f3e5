/*
 * A Room entity keyed by ques_id, so at most one row exists per question. optionId is its only
 * nullable field.
 */
package com.talnenia.connect.data.model.quiz

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The learner's answer to one question, kept on the device: ques_status 1 when answered, 0 when
 * not, and the picked option's id.
 */
@Entity
class QuizUserResponse {
    @PrimaryKey
    var ques_id: String = ""
    var ques_status: Int = 0
    var optionId: String? = null
}
