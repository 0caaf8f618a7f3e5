/*
 * Retrofit callback that appends the organisation's batches to activity.batchList. It then binds a
 * new RegisteredBatchAdapter over that list and activity.seletedRegList.
 */
package com.talnenia.connect.admin.views.content

import android.util.Log
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.nbs.connect.R
import com.talnenia.connect.admin.model.attendance.RespOrgBatches
import com.talnenia.connect.admin.views.batch.RegisteredBatchAdapter
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Puts the organisation's batches into activity.batchList and lists them for picking into
 * activity.seletedRegList.
 */
class FetchAllBatchesCallback(val activity: AddContentActivity) : Callback<RespOrgBatches> {
    override fun onResponse(call: Call<RespOrgBatches>, response: Response<RespOrgBatches>) {
        if (response.code() == 200) {
            // Batches are appended without clearing first, so a second reply lists its batches
            // after those already there. A 200 reply with no body or no batches throws.
            activity.batchList.addAll(response.body()!!.batches!!)
            activity.regBatchAdapter =
                RegisteredBatchAdapter(activity, activity.batchList, activity.seletedRegList)
            val rvBatches = activity.findViewById<RecyclerView>(R.id.rvBatches)
            rvBatches.layoutManager = LinearLayoutManager(activity)
            rvBatches.adapter = activity.regBatchAdapter
        }
    }

    /**
     * Nothing is shown on failure; the list stays as it was.
     */
    override fun onFailure(call: Call<RespOrgBatches>, t: Throwable) {
        Log.i("failed", "failed")
    }
}
