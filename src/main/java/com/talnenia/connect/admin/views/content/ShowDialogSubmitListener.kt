/*
 * Click handler that runs after local checks. It chains two network calls: the second is sent only
 * after the first returns 200 with the new folder's `_id`. The dialog closes only when both calls
 * succeed. Every failure, at either step, shows the same toast and leaves the dialog open, and
 * tapping again starts over from storeFolder. The caller shares selectBatchList, which
 * ShowDialogMultiSelectCallback fills.
 */
package com.talnenia.connect.admin.views.content

import android.app.Dialog
import android.content.Context
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.Toast

import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.admin.model.content.ReqFolderUpdate
import com.talnenia.connect.admin.model.content.ReqStoreFolder
import com.talnenia.connect.admin.model.content.RespFolderUpdate
import com.talnenia.connect.admin.model.content.RespStoreFolder
import com.talnenia.connect.data.model.user.Batche
import com.talnenia.connect.retrofit.ApiUtils

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Creates the folder from AddFolderDialog: storeFolder with the name (and the description unless
 * flag 4), then updateFolder with the picked batches' `_id`s; then toasts and closes the dialog.
 * A name is required, and a batch too unless flag 2.
 */
class ShowDialogSubmitListener(
    val flag: Int,
    val etFolderName: EditText,
    val etDesc: EditText,
    val selectBatchList: ArrayList<Batche>,
    val dialog: Dialog,
    val activity: Context
) : View.OnClickListener {

    override fun onClick(v: View?) {
        val folderName = etFolderName.text.toString()
        // isBlank rejects whitespace-only names before any call is made.
        if (folderName.isBlank()) {
            Toast.makeText(activity, "Please enter folder name", Toast.LENGTH_SHORT).show()
            return
        }
        // With flag 2, an empty selection passes, and updateFolder then sends an empty batches
        // list.
        if (flag != 2 && selectBatchList.isEmpty()) {
            Toast.makeText(activity, "Please select batch", Toast.LENGTH_SHORT).show()
            return
        }
        // The header is built once and reused for both calls.
        val token = "Bearer " + Prefs.getString("token", " ")
        val reqStoreFolder = ReqStoreFolder().apply {
            name = folderName
            orgId = Prefs.getString("my_organization", "")
            // With flag 4, description is left null rather than being read from etDesc.
            if (flag != 4) description = etDesc.text.toString()
        }
        ApiUtils.getUserService().storeFolder(token, reqStoreFolder).enqueue(object : Callback<RespStoreFolder> {
            override fun onResponse(call: Call<RespStoreFolder>, response: Response<RespStoreFolder>) {
                if (response.code() == 200) {
                    // A 200 reply without a body or an `_id` throws here.
                    updateFolder(token, response.body()!!._id!!, folderName)
                } else {
                    Toast.makeText(activity, "Failed to create folder", Toast.LENGTH_SHORT).show()
                }
            }

            override fun onFailure(call: Call<RespStoreFolder>, t: Throwable) {
                Log.i("failed", "failed")
                Toast.makeText(activity, "Failed to create folder", Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * Sends the name and organisation again together with the new folder id. Each picked batch's
     * `_id` is forced non-null, so a batch without one throws before the call is made.
     */
    private fun updateFolder(token: String, id: String, folderName: String) {
        val reqFolderUpdate = ReqFolderUpdate().apply {
            name = folderName
            orgId = Prefs.getString("my_organization", "")
            folderId = id
            batches = selectBatchList.map { it._id!! }
        }
        ApiUtils.getUserService().updateFolder(token, reqFolderUpdate).enqueue(object : Callback<RespFolderUpdate> {
            override fun onResponse(call: Call<RespFolderUpdate>, response: Response<RespFolderUpdate>) {
                if (response.code() == 200) {
                    Toast.makeText(activity, "Folder Created Successfully", Toast.LENGTH_SHORT).show()
                    // This is the only place the dialog closes.
                    dialog.dismiss()
                } else {
                    Toast.makeText(activity, "Failed to create folder", Toast.LENGTH_SHORT).show()
                }
            }

            override fun onFailure(call: Call<RespFolderUpdate>, t: Throwable) {
                Log.i("failed", "failed")
                Toast.makeText(activity, "Failed to create folder", Toast.LENGTH_SHORT).show()
            }
        })
    }
}
