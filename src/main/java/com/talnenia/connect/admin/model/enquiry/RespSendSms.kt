/*
 * Carries only a message string, which is null when absent.
 */
package com.talnenia.connect.admin.model.enquiry

class RespSendSms {
    var message: String? = null
}
