/*
 * All fields start null. batches lists batch ids as strings, and the two Boolean flags stay null
 * rather than false when they are never set.
 */
package com.talnenia.connect.admin.model.event

class ReqEventCreate {
    var scheduleStart: String? = null
    var scheduleEnd: String? = null
    var batches: List<String>? = null
    var orgId: String? = null
    var eventType: String? = null
    var sendNotification: Boolean? = null
    var urgent: Boolean? = null
    var title: String? = null
    var description: String? = null
    var color: String? = null
}
