/*
 * FetchAllBatchesCallback unwraps batches with !!, so a reply without it throws.
 */
package com.talnenia.connect.admin.model.attendance

class RespOrgBatches {
    var batches: List<BatchesItem>? = null
}
