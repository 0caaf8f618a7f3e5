/*
 * A single regex search decides the answer: one tag-shaped match anywhere marks the whole text as
 * HTML.
 */
package com.talnenia.connect.utils

/**
 * Tells HTML from plain text: text holding a tag is HTML.
 */
class DetectHtml {
    /**
     * A tag here is "<", an optional "/", a letter, then letters or digits, optional attributes
     * after whitespace, and an optional "/" before ">". So "a < b" is plain text but "<br/>" is
     * HTML.
     */
    private val tag = Regex("</?[a-zA-Z][a-zA-Z0-9]*(\\s[^>]*)?/?>")

    fun isHtml(s: String): Boolean = tag.containsMatchIn(s)
}
