/*
 * Screen that creates a content folder and assigns it to batches. On create it loads the
 * organisation's batches, taking every batch for role 2 and the faculty's own for role 3, through
 * callback classes that are handed this activity. Submit needs a non-blank name and a non-empty
 * seletedRegList, then runs two requests in order. storeFolder creates the folder and returns its
 * _id, and only on a 200 does updateFolder send that id with the chosen batch ids. A second 200
 * closes the screen. The token and organisation id are read from Prefs again before each request.
 */
package com.talnenia.connect.admin.views.content

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.nbs.connect.R
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.admin.model.attendance.BatchesItem
import com.talnenia.connect.admin.model.attendance.ReqOrgBatches
import com.talnenia.connect.admin.model.content.ReqFolderUpdate
import com.talnenia.connect.admin.model.content.ReqStoreFolder
import com.talnenia.connect.admin.model.content.RespFolderUpdate
import com.talnenia.connect.admin.model.content.RespStoreFolder
import com.talnenia.connect.admin.views.batch.RegisteredBatchAdapter
import com.talnenia.connect.retrofit.ApiUtils
import com.talnenia.connect.retrofit.UserService

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AddContentActivity : AppCompatActivity() {
    /**
     * One service instance is built with the activity and shared by all of its requests.
     */
    val userService: UserService = ApiUtils.getUserService()
    lateinit var regBatchAdapter: RegisteredBatchAdapter
    var deletedList: ArrayList<BatchesItem> = ArrayList()
    var registerdList: ArrayList<BatchesItem> = ArrayList()
    /**
     * Source of the batch ids sent on submit; while it is empty a submit tap does nothing.
     */
    var seletedRegList: ArrayList<BatchesItem> = ArrayList()
    var batchList: ArrayList<BatchesItem> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_content)

        findViewById<TextView>(R.id.tvToolbarHeading).text = "Create Folder"
        findViewById<ImageView>(R.id.imgBack).setImageDrawable(
            resources.getDrawable(R.drawable.content_back)
        )
        findViewById<TextView>(R.id.tvToolbarHeading).setTextColor(resources.getColor(R.color.content_text_color))
        findViewById<LinearLayout>(R.id.btToolbarBack).setOnClickListener {
            super.onBackPressed()
        }

        // The role defaults to 2 when none is stored, so a missing role loads every batch in the
        // organisation; a role other than 2 or 3 loads nothing.
        val userType = Prefs.getInt("user_role", 2)
        when (userType) {
            2 -> {
                fetchAllBatches()
            }

            3 -> {
                fetchFacultyBatches()
            }
        }

        findViewById<LinearLayout>(R.id.btSubmit).setOnClickListener {
            val folderName = findViewById<EditText>(R.id.etFolderName)
            // A name of only spaces counts as blank. If either check fails the tap does nothing
            // and shows no message.
            if (!folderName.text.toString().isNullOrBlank() && seletedRegList.isNotEmpty()) {
                val selectedBatches = arrayListOf<String>()
                for (batch in seletedRegList) {
                    // The !! throws if a selected batch has no _id.
                    selectedBatches.add(batch._id!!)
                }
                storeFolderApi(folderName.text.toString(), selectedBatches)
            }
        }
    }

    fun storeFolderApi(folderName: String, selectedBatches: ArrayList<String>) {
        val token = "Bearer " + Prefs.getString("token", " ")
        val reqStoreFolder =
            ReqStoreFolder().apply {
                name = folderName
                orgId = Prefs.getString("my_organization", "")
            }
        userService.storeFolder(token, reqStoreFolder).enqueue(object : Callback<RespStoreFolder> {
            override fun onResponse(
                call: Call<RespStoreFolder>,
                response: Response<RespStoreFolder>
            ) {
                // Only exactly 200 counts as success, so a 201 still shows the failure toast.
                if (response.code() == 200) {
                    // Both !! throw if a 200 reply has no body or no _id.
                    val resp = response.body()!!
                    // The update is chained here so it runs only once the folder exists and its id
                    // is known.
                    updateFolderApi(resp._id!!, folderName, selectedBatches)
                } else {
                    Toast.makeText(this@AddContentActivity, "Failed to create folder", Toast.LENGTH_SHORT).show()
                }
            }

            override fun onFailure(call: Call<RespStoreFolder>, t: Throwable) {
                Toast.makeText(this@AddContentActivity, "Failed to create folder", Toast.LENGTH_SHORT).show()
            }

        })
    }

    fun updateFolderApi(
        id: String,
        folderName: String,
        selectedBatches: ArrayList<String>
    ) {
        val token = "Bearer " + Prefs.getString("token", " ")
        // The update resends name and organisation together with the new folder id and the list of
        // batch ids.
        val reqFolderUpdate =
            ReqFolderUpdate().apply {
                name = folderName
                orgId = Prefs.getString("my_organization", "")
                folderId = id
                batches = selectedBatches
            }
        userService.updateFolder(token, reqFolderUpdate).enqueue(object : Callback<RespFolderUpdate> {
            override fun onResponse(
                call: Call<RespFolderUpdate>,
                response: Response<RespFolderUpdate>
            ) {
                // Only a 200 shows the toast and leaves the screen. Any other code or a failure
                // keeps the user here with the form as it was, and says so.
                if (response.code() == 200) {
                    Toast.makeText(
                        this@AddContentActivity,
                        "Folder Created Successfully",
                        Toast.LENGTH_SHORT
                    ).show()
                    onBackPressed()
                } else {
                    Toast.makeText(this@AddContentActivity, "Failed to create folder", Toast.LENGTH_SHORT).show()
                }
            }

            override fun onFailure(call: Call<RespFolderUpdate>, t: Throwable) {
                Toast.makeText(this@AddContentActivity, "Failed to create folder", Toast.LENGTH_SHORT).show()
            }

        })
    }

    fun fetchFacultyBatches() {
        val token = "Bearer " + Prefs.getString("token", " ")
        val reqOrgBatches = ReqOrgBatches().apply {
            orgId = Prefs.getString("my_organization", "")
        }
        // The reply is handled by FetchFacultyBatchesCallback, which is given this activity.
        userService.fetchBatchesForFaculty(token, reqOrgBatches)
            .enqueue(FetchFacultyBatchesCallback(this@AddContentActivity))
    }

    fun fetchAllBatches() {
        val token = "Bearer " + Prefs.getString("token", " ")
        val reqOrgBatches = ReqOrgBatches().apply {
            orgId = Prefs.getString("my_organization", "")
        }
        userService.fetchBatchesInOrg(token, reqOrgBatches)
            .enqueue(FetchAllBatchesCallback(this@AddContentActivity))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only a RESULT_OK reply to request code 256 is read. Both data and the ResultPickImage
        // extra must be present, or the !! throws.
        if (requestCode == 256 && resultCode == Activity.RESULT_OK) {
            val imageList: ArrayList<Parcelable> =
                data!!.getParcelableArrayListExtra<Parcelable>("ResultPickImage")!!
            imageList.size
        }
    }
}
