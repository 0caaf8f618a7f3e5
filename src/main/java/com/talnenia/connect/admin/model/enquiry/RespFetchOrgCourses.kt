/*
 * Both courseOffered and each Course in it may be null.
 */
package com.talnenia.connect.admin.model.enquiry

class RespFetchOrgCourses {
    var courseOffered: List<Course?>? = null
}
