/*
 * Carries only a nullable title for each piece of content.
 */
package com.talnenia.connect.data.model.practice

/**
 * One piece of reference content of a subtopic.
 */
class Content {
    var title: String? = null
}
