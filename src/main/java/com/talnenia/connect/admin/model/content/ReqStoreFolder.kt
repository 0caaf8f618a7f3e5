/*
 * Holds a folder's name, organisation and description, all nullable strings.
 */
package com.talnenia.connect.admin.model.content

class ReqStoreFolder {
    var name: String? = null
    var orgId: String? = null
    var description: String? = null
}
