/*
 * Retrofit callback for the enquiry list. Every outcome, whether success, error code or failure,
 * goes through showEnquiries, so the progress bar always hides and the placeholder reflects what
 * is shown.
 */
package com.talnenia.connect.admin.views.enquiry

import android.util.Log
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.nbs.connect.R
import com.talnenia.connect.admin.model.enquiry.ReqStoreEnquiry

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Shows the fetched enquiries in rvEnquiry, or the no-enquiry placeholder when there are none or
 * the fetch failed.
 */
class CallFetchEnquiryApiCallback(val activity: AdminEnquiryActivity) : Callback<List<ReqStoreEnquiry>> {

    override fun onFailure(call: Call<List<ReqStoreEnquiry>>, t: Throwable) {
        Log.i("failed", "failed")
        showEnquiries(emptyList())
    }

    override fun onResponse(
        call: Call<List<ReqStoreEnquiry>>,
        response: Response<List<ReqStoreEnquiry>>
    ) {
        // A non-200 code and a null body both become an empty list, which shows the placeholder.
        val list = if (response.code() == 200) response.body() else null
        showEnquiries(list ?: emptyList())
    }

    /**
     * Each call binds a new adapter, so the latest reply replaces whatever was listed before.
     */
    private fun showEnquiries(list: List<ReqStoreEnquiry>) {
        activity.pbEnquiry.visibility = View.GONE
        activity.ll_noEnquiryAdmin.visibility = if (list.isEmpty()) View.VISIBLE else View.GONE
        val rvEnquiry = activity.findViewById<RecyclerView>(R.id.rvEnquiry)
        rvEnquiry.layoutManager = LinearLayoutManager(activity)
        rvEnquiry.adapter = EnquiryAdapter(activity, list)
    }
}
