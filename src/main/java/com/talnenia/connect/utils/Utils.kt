/*
 * Plain helpers: the font is Typeface.DEFAULT, and the attempt and quiz ids are mutable strings
 * that start empty and are held per instance.
 */
package com.talnenia.connect.utils

import android.content.Context
import android.graphics.Typeface

/**
 * Shared helpers: the app font, HTML wrapping of plain text, the running quiz/practice attempt and
 * YouTube id extraction.
 */
class Utils(context: Context) {
    @JvmField
    val regularFont: Typeface = Typeface.DEFAULT

    /** Set by whoever starts a quiz or practice session. */
    var currentAttemptId = ""
    var currentQuizId = ""

    fun getRegularFont(): Typeface = regularFont

    fun getHtmlString(s: String): String {
        // The & is escaped first; otherwise the & inside &lt; would be escaped again. So "a<b"
        // becomes "a&lt;b", not "a&amp;lt;b".
        val text = s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
        // The UTF-8 meta tag makes the page decode as UTF-8 when a WebView loads it.
        return "<html><head><meta charset=\"UTF-8\"></head><body>$text</body></html>"
    }

    companion object {
        /**
         * Group 1 takes letters, digits, _ and - after the marker and stops at any other
         * character. For "watch?v=abc-1&t=5" it gives "abc-1".
         */
        private val videoId = Regex("(?:[?&]v=|youtu\\.be/|/embed/)([\\w-]+)")

        /** The id in a watch?v=, youtu.be/ or embed/ URL, or "" when there is none. */
        @JvmStatic
        fun getVideIdFromUrl(url: String): String = videoId.find(url)?.groupValues?.get(1) ?: ""
    }
}
