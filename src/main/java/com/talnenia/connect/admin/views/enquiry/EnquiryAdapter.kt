/*
 * Enquiry rows with a Send SMS action. The adapter does no sending itself. It writes the target
 * phone into the shared activity.mob and posts the message text on the default EventBus, so the
 * sending is done wherever SmsEvent is handled. Because mob is shared by all rows, the last Send
 * pressed decides the number.
 */
package com.talnenia.connect.admin.views.enquiry

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView

import com.nbs.connect.R
import com.talnenia.connect.admin.model.enquiry.ReqStoreEnquiry
import com.talnenia.connect.utils.events.SmsEvent

import org.greenrobot.eventbus.EventBus

/**
 * Lists enquiries with the enquirer's name, phone and enquiry text. "Send SMS" asks for a message,
 * points the activity's mob at that enquirer's phone and posts an SmsEvent.
 */
class EnquiryAdapter(val activity: AdminEnquiryActivity, val list: List<ReqStoreEnquiry>) :
    RecyclerView.Adapter<EnquiryAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(activity).inflate(R.layout.item_enquiry, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val enquiry = list[position]
        // Missing details give an empty phone, and that value is captured for both the dialog
        // title and mob.
        val phone = enquiry.details?.phone ?: ""
        holder.tvEnquiryName.text = enquiry.details?.name
        holder.tvEnquiryPhone.text = phone
        holder.tvEnquiryText.text = enquiry.enquiry
        holder.tvSendSms.setOnClickListener {
            // A new EditText for each dialog keeps text from carrying over between taps.
            val etSms = EditText(activity)
            etSms.hint = "Message"
            AlertDialog.Builder(activity)
                .setTitle("Send SMS to $phone")
                .setView(etSms)
                .setPositiveButton("Send") { _, _ ->
                    val sms = etSms.text.toString()
                    // A blank message posts nothing, but the positive button still closes the
                    // dialog.
                    if (sms.isNotBlank()) {
                        // mob is set before the post so it is already in place when the event is
                        // delivered.
                        activity.mob = phone
                        EventBus.getDefault().post(SmsEvent(sms))
                    }
                }
                .setNegativeButton("Cancel", null)
                .show()
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvEnquiryName: TextView = itemView.findViewById(R.id.tvEnquiryName)
        val tvEnquiryPhone: TextView = itemView.findViewById(R.id.tvEnquiryPhone)
        val tvEnquiryText: TextView = itemView.findViewById(R.id.tvEnquiryText)
        val tvSendSms: TextView = itemView.findViewById(R.id.tvSendSms)
    }
}
