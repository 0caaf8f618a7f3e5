/*
 * Both lists start empty rather than null.
 */
package com.talnenia.connect.data.model.practice

/**
 * The reference content and videos of a subtopic, as fetchContent returns them.
 */
class ContentVideos {
    var content: List<Content> = emptyList()
    var videos: List<Videos> = emptyList()
}
