/*
 * Sends one message to several mobile numbers for one organisation.
 */
package com.talnenia.connect.admin.model.enquiry

class ReqSendSms {
    var mobiles: List<String>? = null
    var message: String? = null
    var orgId: String? = null
}
