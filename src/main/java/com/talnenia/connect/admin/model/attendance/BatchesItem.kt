/*
 * Holds a batch's name and `_id`, both nullable and null until set.
 */
package com.talnenia.connect.admin.model.attendance

class BatchesItem {
    var name: String? = null
    var _id: String? = null
}
