/*
 * Both fields start as empty strings rather than null.
 */
package com.talnenia.connect.data.model.practice

/**
 * A video of a subtopic: its type (e.g. "youtube") and its URL.
 */
class Videos {
    var videoType: String = ""
    var url: String = ""
}
