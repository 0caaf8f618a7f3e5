/*
 * Carries only the user's name; users stays null until it is set.
 */
package com.talnenia.connect.admin.model.batch

/** A student listed by ViewStudentsAdapter, wrapping the user record. */
class UsersItem {
    var users: User? = null

    class User {
        var name: String? = null
    }
}
