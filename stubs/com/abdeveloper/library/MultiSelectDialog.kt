// Stand-in for the Android-Multi-Select-Dialog library (com.abdeveloper.library), written for this
// project (not the library's code): the library is not served by the registries this build reaches.
// Only the builder chain and callback the app uses.
package com.abdeveloper.library

import android.app.Dialog
import android.os.Bundle
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDialogFragment

/**
 * A dialog of checkable names. The positive button hands the picked ids and names (in list order)
 * to the SubmitCallbackListener when their count is within the min/max limits, else it stays open;
 * the negative button calls onCancel.
 */
class MultiSelectDialog : AppCompatDialogFragment() {
    private var titleText = ""
    private var titleTextSize = 20f
    private var positiveLabel = "Done"
    private var negativeLabel = "Cancel"
    private var minLimit = 1
    private var maxLimit = 0
    private var models = ArrayList<MultiSelectModel>()
    private var listener: SubmitCallbackListener? = null

    fun title(title: String) = apply { titleText = title }

    fun titleSize(size: Float) = apply { titleTextSize = size }

    fun positiveText(text: String) = apply { positiveLabel = text }

    fun negativeText(text: String) = apply { negativeLabel = text }

    fun setMinSelectionLimit(limit: Int) = apply { minLimit = limit }

    fun setMaxSelectionLimit(limit: Int) = apply { maxLimit = limit }

    fun multiSelectList(list: ArrayList<MultiSelectModel>) = apply { models = list }

    fun onSubmit(callback: SubmitCallbackListener) = apply { listener = callback }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val checked = BooleanArray(models.size)
        val titleView = TextView(requireContext()).apply {
            text = titleText
            textSize = titleTextSize
            setPadding(48, 32, 48, 16)
        }
        val dialog = AlertDialog.Builder(requireContext())
            .setCustomTitle(titleView)
            .setMultiChoiceItems(models.map { it.name ?: "" }.toTypedArray(), checked) { _, which, isChecked ->
                checked[which] = isChecked
            }
            .setPositiveButton(positiveLabel, null)
            .setNegativeButton(negativeLabel) { _, _ -> listener?.onCancel() }
            .create()
        // Set once shown, so a pick outside the limits does not close the dialog.
        dialog.setOnShowListener {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
                val picked = models.filterIndexed { i, _ -> checked[i] }
                if (picked.size < minLimit || picked.size > maxLimit) {
                    Toast.makeText(requireContext(), "Select $minLimit to $maxLimit", Toast.LENGTH_SHORT).show()
                } else {
                    val names = ArrayList(picked.map { it.name ?: "" })
                    listener?.onSelected(ArrayList(picked.map { it.id }), names, names.joinToString(", "))
                    dismiss()
                }
            }
        }
        return dialog
    }

    interface SubmitCallbackListener {
        fun onSelected(selectedIds: ArrayList<Int>, selectedNames: ArrayList<String>, commonSeparatedData: String)

        fun onCancel()
    }
}
