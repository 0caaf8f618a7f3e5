/*
 * Holds a batch's `_id` and name, both nullable.
 */
package com.talnenia.connect.data.model.user

class Batche {
    var _id: String? = null
    var name: String? = null
}
