/*
 * Holds a course's `_id` and name, both nullable and null until set.
 */
package com.talnenia.connect.admin.model.enquiry

/** A course the organisation offers, as listed in RespFetchOrgCourses. */
class Course {
    var _id: String? = null
    var name: String? = null
}
