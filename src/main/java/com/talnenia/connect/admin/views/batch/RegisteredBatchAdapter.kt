/*
 * A batch picker. The caller owns selectedList and passes it in, so ticks made here are visible to
 * the caller without any callback. Each bind restores a row's tick from that list.
 */
package com.talnenia.connect.admin.views.batch

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox

import androidx.recyclerview.widget.RecyclerView

import com.nbs.connect.R
import com.talnenia.connect.admin.model.attendance.BatchesItem

/**
 * Lists batches with a tick each; ticking adds the batch to selectedList, unticking removes it.
 */
class RegisteredBatchAdapter(
    val context: Context,
    val list: List<BatchesItem>,
    val selectedList: ArrayList<BatchesItem>
) :
    RecyclerView.Adapter<RegisteredBatchAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.item_registered_batch, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val batch = list[position]
        holder.cbBatch.text = batch.name
        // BatchesItem does not override equals, so contains and remove match the same instance
        // only. If a new BatchesItem is built with an equal `_id`, it shows unticked.
        holder.cbBatch.isChecked = selectedList.contains(batch)

        holder.cbBatch.setOnClickListener {
            // The CheckBox has already toggled when this runs, so isChecked is the new state.
            if (holder.cbBatch.isChecked) selectedList.add(batch) else selectedList.remove(batch)
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val cbBatch: CheckBox = itemView.findViewById(R.id.cbBatch)
    }
}
