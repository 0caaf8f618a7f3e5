package com.talnenia.connect.data.model.practice

/**
 * A video of a subtopic; videoType holds its YouTube URL.
 */
class Videos {
    var videoType: String = ""
}
