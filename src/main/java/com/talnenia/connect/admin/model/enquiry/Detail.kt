/*
 * All eight fields are nullable strings. course is a plain string rather than a Course object.
 */
package com.talnenia.connect.admin.model.enquiry

/** The enquirer's contact details and chosen course, sent inside a stored enquiry. */
class Detail {
    var name: String? = null
    var phone: String? = null
    var email: String? = null
    var state: String? = null
    var city: String? = null
    var parentName: String? = null
    var parentPhone: String? = null
    var course: String? = null
}
