/*
 * ShowDialogSubmitListener reads `_id` as the new folder's id for updateFolder.
 */
package com.talnenia.connect.admin.model.content

class RespStoreFolder {
    var _id: String? = null
}
