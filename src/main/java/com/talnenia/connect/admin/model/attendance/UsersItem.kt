/*
 * Every level of this record is nullable. AdminAttendanceAdapter unwraps users and its `_id` with
 * !!, so an entry lacking either throws when it is bound or selected.
 */
package com.talnenia.connect.admin.model.attendance

/** A member of a batch, wrapping the user record. */
class UsersItem {
    var users: User? = null

    class User {
        var _id: String? = null
        var name: String? = null
        var organisations: List<Organisation?>? = null
    }

    /** The user's standing in one organisation. */
    class Organisation {
        var orgId: String? = null
        var active: Boolean? = null
        var isSelfRegistered: Boolean? = null
    }
}
