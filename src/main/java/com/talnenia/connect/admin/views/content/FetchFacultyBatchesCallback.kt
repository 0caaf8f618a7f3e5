/*
 * Retrofit callback that copies the faculty's batches into activity.batchList as BatchesItem
 * objects, then binds a RegisteredBatchAdapter over that list and activity.seletedRegList. Any
 * reply other than 200 leaves both the list and the view unchanged.
 */
package com.talnenia.connect.admin.views.content

import android.util.Log
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.nbs.connect.R
import com.talnenia.connect.admin.model.attendance.BatchesItem
import com.talnenia.connect.admin.views.batch.RegisteredBatchAdapter
import com.talnenia.connect.model.RespFacultyBatches
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Puts the faculty's batches into activity.batchList (their `id` as `_id`) and lists them for
 * picking into activity.seletedRegList.
 */
class FetchFacultyBatchesCallback(val activity: AddContentActivity) :
    Callback<List<RespFacultyBatches>> {
    override fun onResponse(
        call: Call<List<RespFacultyBatches>>,
        response: Response<List<RespFacultyBatches>>
    ) {
        if (response.code() == 200) {
            for (facultyBatch in response.body()!!) {
                // Converting to BatchesItem, with id copied into `_id`, lets the same adapter and
                // selection list serve both faculty and organisation batches.
                val batchesItem = BatchesItem()
                batchesItem.name = facultyBatch.name
                batchesItem._id = facultyBatch.id
                activity.batchList.add(batchesItem)
            }
            // The adapter wraps the shared lists by reference, so earlier selections stay in
            // seletedRegList.
            activity.regBatchAdapter =
                RegisteredBatchAdapter(activity, activity.batchList, activity.seletedRegList)
            val rvBatches = activity.findViewById<RecyclerView>(R.id.rvBatches)
            rvBatches.layoutManager = LinearLayoutManager(activity)
            rvBatches.adapter = activity.regBatchAdapter
        }
    }

    override fun onFailure(call: Call<List<RespFacultyBatches>>, t: Throwable) {
        Log.i("failed", "failed")
    }
}
