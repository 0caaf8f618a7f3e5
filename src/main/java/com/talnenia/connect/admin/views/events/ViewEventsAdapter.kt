/*
 * Bound to the raw viewEvents reply. Each element is cast to a map, and the shown fields are read
 * by key and turned into text. Deleting is left to whatever handles DeleteEvent on the default
 * EventBus, and this adapter does not remove the row itself.
 */
package com.talnenia.connect.admin.views.events

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.nbs.connect.R
import com.talnenia.connect.utils.events.DeleteEvent

import org.greenrobot.eventbus.EventBus

/**
 * Lists events from the untyped viewEvents reply (each item a Gson map, read by key). "Delete"
 * posts a DeleteEvent with the event's _id.
 */
class ViewEventsAdapter(val activity: AdminEventsActivity, val list: List<*>) :
    RecyclerView.Adapter<ViewEventsAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(activity).inflate(R.layout.item_view_events, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The cast throws when an element is not a map.
        val event = list[position] as Map<*, *>
        // A missing key gives null text, and a non-string value is shown through its toString.
        holder.tvEventTitle.text = event["title"]?.toString()
        holder.tvEventType.text = event["eventType"]?.toString()
        holder.tvEventDate.text = event["scheduleStart"]?.toString()
        holder.tvEventDescription.text = event["description"]?.toString()
        holder.tvDeleteEvent.setOnClickListener {
            // The id is cast at tap time, so a missing or non-string `_id` throws on the tap
            // rather than when the row is bound.
            EventBus.getDefault().post(DeleteEvent(event["_id"] as String))
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvEventTitle: TextView = itemView.findViewById(R.id.tvEventTitle)
        val tvEventType: TextView = itemView.findViewById(R.id.tvEventType)
        val tvEventDate: TextView = itemView.findViewById(R.id.tvEventDate)
        val tvEventDescription: TextView = itemView.findViewById(R.id.tvEventDescription)
        val tvDeleteEvent: TextView = itemView.findViewById(R.id.tvDeleteEvent)
    }
}
