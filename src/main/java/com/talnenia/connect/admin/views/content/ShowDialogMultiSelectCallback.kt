/*
 * Picker callback that fills selectBatchList from the dialog's chosen indexes and shows the joined
 * names. A cancel leaves the earlier pick unchanged.
 */
package com.talnenia.connect.admin.views.content

import android.widget.TextView

import com.abdeveloper.library.MultiSelectDialog
import com.talnenia.connect.data.model.user.Batche

/**
 * Takes the batches picked in the MultiSelectDialog (ids are indexes into batchList) into
 * selectBatchList and shows their names in tvSelectBatch.
 */
class ShowDialogMultiSelectCallback(
    val selectBatchList: ArrayList<Batche>,
    val batchList: List<Batche>,
    val tvSelectBatch: TextView
) : MultiSelectDialog.SubmitCallbackListener {

    override fun onSelected(
        selectedIds: ArrayList<Int>,
        selectedNames: ArrayList<String>,
        commonSeparatedData: String
    ) {
        // Each pick replaces the previous one rather than adding to it. For example, ids [0, 2]
        // over batchList [A, B, C] give [A, C].
        selectBatchList.clear()
        for (id in selectedIds) {
            selectBatchList.add(batchList[id])
        }
        tvSelectBatch.text = commonSeparatedData
    }

    override fun onCancel() {}
}
