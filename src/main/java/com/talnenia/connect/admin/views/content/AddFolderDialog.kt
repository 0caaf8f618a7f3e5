/*
 * Builds and shows a dialog for a folder name, a description and a batch choice, with flag
 * deciding which parts appear. The batch names become MultiSelectModel entries whose ids are their
 * indices in batchList. A tap on the selector opens a MultiSelectDialog. Its submit callback gets
 * selectBatchList, batchList and the selector text view, and the same selectBatchList object also
 * goes to the submit listener.
 */
package com.talnenia.connect.admin.views.content

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.Window
import android.widget.EditText
import android.widget.TextView

import com.abdeveloper.library.MultiSelectDialog
import com.abdeveloper.library.MultiSelectModel
import com.nbs.connect.R
import com.talnenia.connect.data.model.user.Batche

class AddFolderDialog {
    fun showDialog(activity: Context, title: String, flag: Int, batchList: List<Batche>) {
        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(true)
        dialog.setContentView(R.layout.add_folder_dialog_layout)

        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.show()

        val tvSelectBatch = dialog.findViewById<TextView>(R.id.tvSelectBatch)
        val submit = dialog.findViewById<TextView>(R.id.tvSubmit)
        val etFolderName = dialog.findViewById<EditText>(R.id.etFolderName)
        val etDesc = dialog.findViewById<EditText>(R.id.etFolderDesc)
        val tvTitle = dialog.findViewById<TextView>(R.id.tvDialogTitle)
        tvTitle.text = title
        // With flag 4 the description is hidden and with flag 2 the batch selector; any other flag
        // shows both.
        if (flag == 4) etDesc.visibility = View.GONE

        if (flag == 2) tvSelectBatch.visibility = View.GONE

        val selectBatchList = ArrayList<Batche>()

        var data = ArrayList<MultiSelectModel>()

        for (i in batchList.indices) {
            // The id is the position in batchList, so the third batch gets id 2 and a chosen id
            // maps back to its batch by index.
            data.add(MultiSelectModel(i, batchList[i].name))
        }

        val multiSelectDialog =
            MultiSelectDialog()
                .title("Select Batch") //setting title for dialog
                .titleSize(25.0f)
                .positiveText("Done")
                .negativeText("Cancel")
                .setMinSelectionLimit(1)
                .setMaxSelectionLimit(data.size)
                .multiSelectList(data) // the multi select model list with ids and name
                .onSubmit(
                    ShowDialogMultiSelectCallback(
                        selectBatchList,
                        batchList,
                        tvSelectBatch
                    )
                )

        tvSelectBatch.setOnClickListener(
            ShowDialogClickListener(
                multiSelectDialog,
                activity
            )
        )

        // The submit listener gets the flag, both fields, the shared selection list, the dialog
        // and the context.
        submit.setOnClickListener(
            ShowDialogSubmitListener(
                flag,
                etFolderName,
                etDesc,
                selectBatchList,
                dialog,
                activity
            )
        )
    }
}
