/*
 * Carries a single batchId, which is nullable and null until set.
 */
package com.talnenia.connect.admin.model.attendance

class ReqBatchUsers {
    var batchId: String? = null
}
