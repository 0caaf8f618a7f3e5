/*
 * present is a nullable Boolean; ViewAttendanceAdapter shows both null and false as Absent.
 */
package com.talnenia.connect.admin.model.attendance

/** One user's mark: sent when storing attendance, returned (with the user's name) when viewing it. */
class UserDetailsItem {
    var userId: String? = null
    var name: String? = null
    var present: Boolean? = null
}
