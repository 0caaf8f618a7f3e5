/*
 * A click listener that shows the given dialog under the tag "multiSelectDialog". The cast throws
 * ClassCastException for any other Context, such as the application context.
 */
package com.talnenia.connect.admin.views.content

import android.content.Context
import android.view.View

import androidx.fragment.app.FragmentActivity

import com.abdeveloper.library.MultiSelectDialog

/**
 * Opens the batch picker; activity must be a FragmentActivity, as the picker is a DialogFragment.
 */
class ShowDialogClickListener(
    val multiSelectDialog: MultiSelectDialog,
    val activity: Context
) : View.OnClickListener {

    override fun onClick(v: View?) {
        multiSelectDialog.show((activity as FragmentActivity).supportFragmentManager, "multiSelectDialog")
    }
}
