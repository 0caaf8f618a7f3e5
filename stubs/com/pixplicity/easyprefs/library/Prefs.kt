// Stand-in for the EasyPrefs library (com.pixplicity.easyprefs), written for this project: the
// library is not served by the registries this build reaches. Only the members the app calls.
package com.pixplicity.easyprefs.library

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager

object Prefs {
    private lateinit var prefs: SharedPreferences

    @JvmStatic
    fun getString(key: String, defValue: String): String = prefs.getString(key, defValue) ?: defValue

    @JvmStatic
    fun getInt(key: String, defValue: Int): Int = prefs.getInt(key, defValue)

    /** Opens the app's default preferences. */
    class Builder {
        private var context: Context? = null

        fun setContext(context: Context) = apply { this.context = context }

        fun build() {
            prefs = PreferenceManager.getDefaultSharedPreferences(context!!)
        }
    }
}
