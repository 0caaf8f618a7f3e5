/*
 * Read-only rows for a looked-up day. Each row shows a name and a Present or Absent label built
 * from UserDetailsItem, and neither clicks nor shared state are involved. The list entries are
 * non-null here, unlike the nullable list in RespViewAttendance.
 */
package com.talnenia.connect.admin.views.attendance

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.nbs.connect.R
import com.talnenia.connect.admin.model.attendance.UserDetailsItem

/**
 * Shows each user's name and whether they were present on the day looked up.
 */
class ViewAttendanceAdapter(
    val context: Context,
    val list: List<UserDetailsItem>
) :
    RecyclerView.Adapter<ViewAttendanceAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.item_view_attendance, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.name.text = list[position].name
        // Only a true value shows Present, so both null and false read as Absent.
        holder.status.text = if (list[position].present == true) "Present" else "Absent"
    }

    /**
     * Looks up both views once per holder so that binds reuse them.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val name: TextView = itemView.findViewById(R.id.tvName)
        val status: TextView = itemView.findViewById(R.id.tvStatus)
    }
}
