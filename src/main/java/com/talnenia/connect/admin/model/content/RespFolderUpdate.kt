package com.talnenia.connect.admin.model.content

/** Reply to updating a folder; only its status code is read. */
class RespFolderUpdate
