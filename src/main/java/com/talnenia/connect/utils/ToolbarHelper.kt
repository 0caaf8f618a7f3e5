/*
 * Finds the heading and the back button by id in the given activity. It must therefore run after
 * setContentView, with a layout that carries both ids. Otherwise findViewById yields null and
 * setting text or a listener throws.
 */
package com.talnenia.connect.utils

import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.nbs.connect.R

/**
 * Sets up the top bar every activity layout carries: the heading text and the back button.
 */
class ToolbarHelper {

    /** [flag] is accepted for the callers' sake; it changes nothing. */
    fun setToolbarBackButton(activity: AppCompatActivity, title: String?, flag: Boolean) {
        activity.findViewById<TextView>(R.id.tvToolbarHeading).text = title
        // Back only finishes the activity, which returns the user to whatever lies below it in the
        // task.
        activity.findViewById<View>(R.id.btToolbarBack).setOnClickListener { activity.finish() }
    }
}
