/*
 * The row ticks hold no state of their own. Each bind reads activity.presentList, and each click
 * writes to it, so that list is the single record of who is marked present. reset and selectAll
 * rewrite the whole list and then rebind every row.
 */
package com.talnenia.connect.admin.views.attendance

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.nbs.connect.R
import com.talnenia.connect.admin.model.attendance.UsersItem

/**
 * Lists a batch's users with a tick for present. The ticks mirror activity.presentList (user
 * `_id`s), and the Update List button shows while at least one user is ticked.
 */
class AdminAttendanceAdapter(
    val activity: TakeAttendanceActivity,
    val list: List<UsersItem?>
) :
    RecyclerView.Adapter<AdminAttendanceAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(activity)
            .inflate(R.layout.item_admin_attendance, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Every entry, its users and (on click) its `_id` are forced non-null, so a partial record
        // throws here.
        val user = list[position]!!.users!!
        holder.name.text = user.name
        holder.cbPresent.isChecked = activity.presentList.contains(user._id)

        // CompoundButton toggles before it calls the listener, so isChecked is already the new
        // state. For example, with users A and B, ticking A gives [A] and shows the button, and
        // unticking A again gives [] and hides it.
        holder.cbPresent.setOnClickListener {
            if (holder.cbPresent.isChecked) activity.presentList.add(user._id!!)
            else activity.presentList.remove(user._id)
            val btUpdate = activity.findViewById<TextView>(R.id.btUpdate)
            btUpdate.text = "Update List"
            btUpdate.visibility = if (activity.presentList.isEmpty()) View.GONE else View.VISIBLE
        }
    }

    fun reset() {
        activity.presentList.clear()
        notifyDataSetChanged()
    }

    /**
     * The list is cleared first so ids aren't added twice. With three users, presentList ends as
     * their three `_id`s in list order.
     */
    fun selectAll() {
        activity.presentList.clear()
        for (item in list) {
            activity.presentList.add(item!!.users!!._id!!)
        }
        notifyDataSetChanged()
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val name: TextView = itemView.findViewById(R.id.tvName)
        val cbPresent: CheckBox = itemView.findViewById(R.id.cbPresent)
    }
}
