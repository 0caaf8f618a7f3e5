/*
 * Holds a batch, organisation and date, plus one nullable UserDetailsItem per user.
 */
package com.talnenia.connect.admin.model.attendance

class ReqStoreAttendance {
    var batchId: String? = null
    var orgId: String? = null
    var date: String? = null
    var userDetails: List<UserDetailsItem?>? = null
}
