/*
 * Formats the device clock with a fixed US locale, so the digits stay ASCII whatever the phone's
 * language; the date follows the device's time zone.
 */
package com.talnenia.connect.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object TimeUtility {
    /**
     * Today's local date as yyyy-MM-dd: attendance is stored under it and looked up by the same
     * form, so viewing today's date finds what was taken today.
     */
    fun getCurrentDeviceTime(): String = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())
}
