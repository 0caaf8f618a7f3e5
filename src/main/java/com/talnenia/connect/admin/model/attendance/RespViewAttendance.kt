/*
 * Both userDetails and each entry in it may be null.
 */
package com.talnenia.connect.admin.model.attendance

/** Attendance of one batch on one day. */
class RespViewAttendance {
    var userDetails: List<UserDetailsItem?>? = null
}
