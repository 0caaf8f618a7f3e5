/*
 * The companion fields are shared across the whole process, so every instance and any other class
 * see the same two strings, which stay empty until set.
 */
package com.talnenia.connect.ui.parent.instructions.quiz

import androidx.appcompat.app.AppCompatActivity

/**
 * The quiz host. Its companion holds the passage question last shown.
 */
class QuizActivity : AppCompatActivity() {
    companion object {
        var flagQuestionId = ""
        var flagQuestionType = ""
    }
}
