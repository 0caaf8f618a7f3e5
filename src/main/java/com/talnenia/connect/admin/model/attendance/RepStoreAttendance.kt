package com.talnenia.connect.admin.model.attendance

/** Reply to storing attendance; only its status code is read. */
class RepStoreAttendance
