package com.talnenia.connect.utils.events

/** Asks AdminEnquiryActivity to send sms to its current mob. */
class SmsEvent(val sms: String)
