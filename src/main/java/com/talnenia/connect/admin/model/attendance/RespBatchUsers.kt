/*
 * Every entry in users may itself be null, although callers here unwrap entries with !!.
 */
package com.talnenia.connect.admin.model.attendance

/** Users of a batch; an instance made before any reply holds no users rather than null. */
class RespBatchUsers {
    var users: List<UsersItem?>? = emptyList()
}
