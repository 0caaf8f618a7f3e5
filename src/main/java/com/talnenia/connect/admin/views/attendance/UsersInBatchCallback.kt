/*
 * Retrofit callback for a batch's users. It replaces activity.respBatchUsers and
 * activity.adminAttendanceAdapter with the reply's data and binds a new adapter to rvAttendance,
 * so earlier ticks are discarded.
 */
package com.talnenia.connect.admin.views.attendance

import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.nbs.connect.R
import com.talnenia.connect.admin.model.attendance.RespBatchUsers
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Shows the users of the chosen batch for marking and starts a fresh marking: nothing ticked and
 * the Update List button hidden.
 */
class UsersInBatchCallback(val activity: TakeAttendanceActivity) : Callback<RespBatchUsers> {
    override fun onResponse(call: Call<RespBatchUsers>, response: Response<RespBatchUsers>) {
        activity.pbAttendance.visibility = View.GONE
        // A missing body, such as on an error reply, becomes an empty RespBatchUsers whose users
        // list is empty, so the !! below holds unless the reply itself carries a null users.
        activity.respBatchUsers = response.body() ?: RespBatchUsers()
        // The new adapter reads presentList on bind, so clearing it here makes every row start
        // unticked.
        activity.presentList.clear()
        // In view mode the same button is Search, which stays.
        if (activity.take) {
            activity.findViewById<TextView>(R.id.btUpdate).visibility = View.GONE
        }
        val users = activity.respBatchUsers.users!!
        activity.adminAttendanceAdapter = AdminAttendanceAdapter(activity, users)
        val rvAttendance = activity.findViewById<RecyclerView>(R.id.rvAttendance)
        rvAttendance.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        rvAttendance.adapter = activity.adminAttendanceAdapter
        // The placeholder shows only when the batch has no users.
        activity.ll_noAttendanceAdmin.visibility = if (users.isEmpty()) View.VISIBLE else View.GONE
    }

    /**
     * Only the progress bar is hidden; the earlier list and adapter stay as they were.
     */
    override fun onFailure(call: Call<RespBatchUsers>, t: Throwable) {
        Log.i("failed", "failed")
        activity.pbAttendance.visibility = View.GONE
    }
}
