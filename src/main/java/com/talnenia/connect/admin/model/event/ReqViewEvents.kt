/*
 * Carries only the organisation id, which is null until set.
 */
package com.talnenia.connect.admin.model.event

class ReqViewEvents {
    var orgId: String? = null
}
