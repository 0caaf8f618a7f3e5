/*
 * Holds a chapter's `_id` and name, both nullable.
 */
package com.talnenia.connect.data.model.practice

/**
 * A chapter of a subject, as fetchChapters returns it.
 */
class Chapter {
    var _id: String? = null
    var name: String? = null
}
