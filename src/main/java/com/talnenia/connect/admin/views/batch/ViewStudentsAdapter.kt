/*
 * RecyclerView adapter that shows students in rows of alternating colour, each with a tick box and
 * four action controls. Every control reports to the BatchClick listener with the row position,
 * the f value given to the constructor and an action code: 0 for the box, 1 view, 2 edit, 3
 * message, 4 password. Tick state is kept in the checked set of positions. onBindViewHolder reads
 * that set, and reset() and selectAll() rewrite it in one step and then rebind every row.
 */
package com.talnenia.connect.admin.views.batch

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.nbs.connect.R
import com.talnenia.connect.admin.model.batch.UsersItem

class ViewStudentsAdapter(
    val context: Context,
    val f: Int,
    val list: List<UsersItem>,
    val mListener: BatchClick
) :
    RecyclerView.Adapter<ViewStudentsAdapter.ViewHolder>() {
    var selectAll: Boolean = false
    var reset: Boolean = false
    /** The positions whose box is ticked, so a recycled row shows its own student's tick. */
    val checked = HashSet<Int>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.view_students_adapter, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Even positions get #1e2532 and odd ones #171d28, so position 0 and 2 match while 1 and 3
        // take the other colour.
        if (position % 2 == 0) holder.rlStudents.setBackgroundColor(Color.parseColor("#1e2532")) else
            holder.rlStudents.setBackgroundColor(Color.parseColor("#171d28"))

        // The !! throws if an item's users is null.
        holder.name.text = list.get(position).users!!.name
        // Read on every bind because a recycled holder still shows the tick of whatever row it
        // held before.
        holder.cbBatch.isChecked = checked.contains(position)

        // The listener is replaced on each bind so it captures this bind's position. By the time
        // it runs the click has already toggled the box, so isChecked is the new state.
        holder.cbBatch.setOnClickListener {
            if (holder.cbBatch.isChecked) checked.add(position) else checked.remove(position)
            mListener.onClick(position, f, 0)
        }

        holder.imgPass.setOnClickListener {
            mListener.onClick(position, f, 4)
        }

        holder.imgMsg.setOnClickListener {
            mListener.onClick(position, f, 3)
        }

        holder.imgEdit.setOnClickListener {
            mListener.onClick(position, f, 2)
        }

        holder.tvView.setOnClickListener {
            mListener.onClick(position, f, 1)
        }
    }

    /**
     * reset() and selectAll() each clear the other flag and untick or tick every student.
     */
    fun reset() {
        this.reset = true
        this.selectAll = false
        checked.clear()
        // notifyDataSetChanged rebinds every visible row so each one reads the now-empty set.
        notifyDataSetChanged()
    }

    fun selectAll() {
        this.selectAll = true
        this.reset = false
        // list.indices runs from 0 until size, so for three students the set becomes 0, 1 and 2.
        checked.addAll(list.indices)
        notifyDataSetChanged()
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val rlStudents: RelativeLayout = itemView.findViewById(R.id.rlStudents)
        val name: TextView = itemView.findViewById(R.id.name)
        val cbBatch: CheckBox = itemView.findViewById(R.id.cbStudent)
        val tvView: TextView = itemView.findViewById(R.id.btView)
        val imgEdit: ImageView = itemView.findViewById(R.id.imgEdit)
        val imgMsg: ImageView = itemView.findViewById(R.id.imgMsg)
        val imgPass: ImageView = itemView.findViewById(R.id.imgPassword)
    }
}
