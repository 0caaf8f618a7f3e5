/*
 * status is a nullable Int, and details nests the enquirer's Detail. Every field starts null.
 */
package com.talnenia.connect.admin.model.enquiry

/** An enquiry as it is stored, and as the enquiry list returns it. */
class ReqStoreEnquiry {
    var orgId: String? = null
    var details: Detail? = null
    var comments: String? = null
    var enquiry: String? = null
    var enquiryType: String? = null
    var status: Int? = null
}
