/*
 * Carries only the organisation id, which is null until set.
 */
package com.talnenia.connect.admin.model.enquiry

class ReqFetchOrgCourses {
    var orgId: String? = null
}
