/*
 * FetchFacultyBatchesCallback copies each entry into a BatchesItem.
 */
package com.talnenia.connect.model

/** A batch the faculty teaches; note `id`, where BatchesItem has `_id`. */
class RespFacultyBatches {
    var id: String? = null
    var name: String? = null
}
