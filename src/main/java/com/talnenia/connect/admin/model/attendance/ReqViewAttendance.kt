/*
 * Holds a batch id and start and end dates, all nullable strings.
 */
package com.talnenia.connect.admin.model.attendance

class ReqViewAttendance {
    var batchId: String? = null
    var startDate: String? = null
    var endDate: String? = null
}
