/*
 * Holds the folder's name, organisation and id, plus the batch ids as strings.
 */
package com.talnenia.connect.admin.model.content

class ReqFolderUpdate {
    var name: String? = null
    var orgId: String? = null
    var folderId: String? = null
    var batches: List<String>? = null
}
