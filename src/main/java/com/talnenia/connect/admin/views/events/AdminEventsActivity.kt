/*
 * Runs an admin screen with two tabs. One lists the organization's events from the server. The
 * other collects a title, description, batch, type and start and end dates to create a new event.
 * Every server call goes through UserService with a Bearer token and an organization id read from
 * Prefs, and its Retrofit callback updates the views when the reply arrives. The two date pickers
 * write into startCalendar and endCalendar, which getUtcDate later turns into UTC strings. Batch
 * choices come from fetchAttendanceBatches, and deletes arrive as DeleteEvent messages on EventBus
 * while the activity is started, after which the event list is reloaded.
 */
package com.talnenia.connect.admin.views.events

import android.app.DatePickerDialog
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager

import com.nbs.connect.R
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.admin.model.attendance.BatchesItem
import com.talnenia.connect.admin.model.attendance.ReqOrgBatches
import com.talnenia.connect.admin.model.attendance.RespOrgBatches
import com.talnenia.connect.admin.model.event.ReqDeleteEvent
import com.talnenia.connect.admin.model.event.ReqEventCreate
import com.talnenia.connect.admin.model.event.ReqViewEvents
import com.talnenia.connect.admin.model.event.RespDeleteEvent
import com.talnenia.connect.admin.model.event.RespEventCreate
import com.talnenia.connect.retrofit.ApiUtils
import com.talnenia.connect.retrofit.UserService
import com.talnenia.connect.utils.events.DeleteEvent

import kotlinx.android.synthetic.main.activity_admin_events.*

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AdminEventsActivity : AppCompatActivity() {
    var eventAdapter: ArrayAdapter<String>? = null
    var batchAdapter: ArrayAdapter<String>? = null
    val userService: UserService = ApiUtils.userService
    lateinit var pbEvent: ProgressBar
    lateinit var ll_noInfoEvent: LinearLayout
    private val startCalendar: Calendar = Calendar.getInstance()
    private val endCalendar: Calendar = Calendar.getInstance()
    /**
     * Filled by fetchAttendanceBatches in the same order as the batch spinner's names, so a
     * spinner position indexes straight into this list.
     */
    var batchList = ArrayList<BatchesItem>()
    /**
     * Stays empty until a batch is known, and the create button refuses to submit while it is
     * blank. It is set to the first batch after each successful fetch and to the chosen batch on
     * each spinner selection.
     */
    var batchId: String = ""
    /**
     * Stays empty until the type spinner reports a selection. It holds one of the display strings
     * from eventList.
     */
    var eventType: String = ""
    /**
     * After the first start pick this refers to the same Calendar object as startCalendar, not a
     * copy, so later picks change it as well. Before any pick it holds the time the activity was
     * created.
     */
    var startDate: Calendar = Calendar.getInstance()
    /**
     * After the first end pick this is the same object as endCalendar, so it always reflects the
     * latest end pick.
     */
    var endDate: Calendar = Calendar.getInstance()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_admin_events)
        pbEvent = findViewById(R.id.pbEvents)
        ll_noInfoEvent = findViewById(R.id.ll_noInfoAdmin)
        // The progress bar stays up until the first callViewEventsApi reply or failure hides it.
        pbEvent.visibility = View.VISIBLE
        tvToolbarHeading.text = "Events"
        tvToolbarHeading.setTextColor(resources.getColor(R.color.events_text_color))
        imgBack.setImageDrawable(resources.getDrawable(R.drawable.events_back))
        btToolbarBack.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                super@AdminEventsActivity.onBackPressed()
            }
        })
        // Both requests start at once and can return in either order, because each callback
        // touches only its own views.
        callViewEventsApi()
        fetchAttendanceBatches()
        llViewEvent.visibility = View.VISIBLE
        llAddEvent.visibility = View.GONE
        // The checks run in this order and report only the first missing field. The date checks
        // compare the label text with "From" and "To", so the labels serve as the not-yet-picked
        // marker, and callCreateEventApi restores them after a success.
        btAddEvent.setOnClickListener {
            if (tvTitle.text.toString().isNotBlank()) {
                if (tvDesc.text.toString().isNotBlank()) {
                    if (batchId.isNotBlank()) {
                        if (eventType.isNotBlank()) {
                            if (tvEventStart.text.toString() != "From") {
                                if (tvEventEnd.text.toString() != "To") {
                                    callCreateEventApi()
                                } else {
                                    Toast.makeText(this, "Please select End date ", Toast.LENGTH_SHORT).show()
                                }
                            } else {
                                Toast.makeText(this, "Please select Start date ", Toast.LENGTH_SHORT).show()
                            }

                        } else {
                            Toast.makeText(this, "Please select Event type ", Toast.LENGTH_SHORT).show()
                        }
                    } else {
                        Toast.makeText(this, "Please select Batch ", Toast.LENGTH_SHORT).show()
                    }
                } else {
                    Toast.makeText(this, "Please enter event Description", Toast.LENGTH_SHORT).show()
                }
            } else {
                Toast.makeText(this, "Please enter event Title", Toast.LENGTH_SHORT).show()
            }

        }

        // Each switch to the list tab asks for the events again, so events created on the add tab
        // show up.
        tvEventView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                llViewEvent.visibility = View.VISIBLE
                llAddEvent.visibility = View.GONE
                callViewEventsApi()
                tvEventView.setBackgroundResource(R.drawable.events_selected_bg)
                tvEventAdd.setBackgroundResource(R.drawable.events_unselected_bg)
                btAddEvent.visibility = View.GONE
            }
        })
        // Each switch to the add tab fetches the batches again, which resets batchId to the first
        // batch.
        tvEventAdd.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                llViewEvent.visibility = View.GONE
                llAddEvent.visibility = View.VISIBLE
                ll_noInfoAdmin.visibility = View.GONE
                fetchAttendanceBatches()
                tvEventView.setBackgroundResource(R.drawable.events_unselected_bg)
                tvEventAdd.setBackgroundResource(R.drawable.events_selected_bg)
                btAddEvent.visibility = View.VISIBLE
            }
        })

        // Only year, month and day are set. Hour, minute, second and millisecond keep the values
        // from when the Calendar was created, and those are what getUtcDate sends.
        val dateSetStart =
            DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
                startCalendar[Calendar.YEAR] = year
                startCalendar[Calendar.MONTH] = monthOfYear
                startCalendar[Calendar.DAY_OF_MONTH] = dayOfMonth
                startDate = startCalendar
                updateStartDate(tvEventStart)
                // An end already picked before the new start has to be picked again.
                if (endCalendar.before(startCalendar)) tvEventEnd.text = "To"
            }
        val dateSetEnd =
            DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
                endCalendar[Calendar.YEAR] = year
                endCalendar[Calendar.MONTH] = monthOfYear
                endCalendar[Calendar.DAY_OF_MONTH] = dayOfMonth
                endDate = endCalendar
                updateEndDate(tvEventEnd)
            }
        // The dialog opens on the last picked start, or on today before any pick.
        eventStart.setOnClickListener {
            DatePickerDialog(
                this@AdminEventsActivity, dateSetStart,
                startCalendar[Calendar.YEAR],
                startCalendar[Calendar.MONTH],
                startCalendar[Calendar.DAY_OF_MONTH]
            ).show()
        }
        eventEnd.setOnClickListener {
            val dDialog: DatePickerDialog = DatePickerDialog(
                this@AdminEventsActivity, dateSetEnd,
                endCalendar[Calendar.YEAR],
                endCalendar[Calendar.MONTH],
                endCalendar[Calendar.DAY_OF_MONTH]
            )
            // the end date may not be earlier than the chosen start date
            dDialog.datePicker.minDate = startCalendar.timeInMillis
            dDialog.show()
        }
        // A position maps directly into batchList because batchList and the adapter's names are
        // built in the same loop.
        spBatch.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Throws if the selected batch has no _id.
                batchId = batchList[position]._id!!
                (view as TextView?)?.setTextColor(Color.parseColor("#FFFFFF"))

            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }

        // The strings shown here are also the eventType values sent to the server.
        val eventList = ArrayList<String>()
        eventList.add("Announcement")
        eventList.add("Event")
        eventAdapter = ArrayAdapter(
            this,
            android.R.layout.simple_spinner_item,
            eventList
        )
        eventAdapter!!.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spType.adapter = eventAdapter
        spType.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                (view as TextView?)?.setTextColor(Color.parseColor("#FFFFFF"))
                eventType = eventList[position]
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }
    }

    /**
     * Builds the request from the form fields and the shared state. Notification, urgency and
     * colour are fixed values. Only HTTP 200 counts as success. On success the text fields and
     * date labels are reset, but the Calendars, batchId and eventType keep their values, so the
     * next picker opens on the previous choice.
     */
    fun callCreateEventApi() {
        // With no stored token the header becomes "Bearer" followed by two spaces, and the request
        // is still sent.
        val token = "Bearer " + Prefs.getString("token", " ")
        val eventRequest = ReqEventCreate()
        eventRequest.scheduleStart = getUtcDate(startDate)
        eventRequest.scheduleEnd = getUtcDate(endDate)
        eventRequest.batches = listOf(batchId)
        eventRequest.orgId = Prefs.getString("my_organization", "")
        eventRequest.eventType = eventType
        eventRequest.sendNotification = true
        eventRequest.urgent = false
        eventRequest.title = tvTitle.text.toString()
        eventRequest.description = tvDesc.text.toString()
        eventRequest.color = "#FFFFFF"
        // The call runs asynchronously. Because the form is read before this point, edits made
        // while the call is in flight do not change the request.
        userService.createEvent(token, eventRequest).enqueue(object : Callback<RespEventCreate> {
            override fun onFailure(call: Call<RespEventCreate>, t: Throwable) {
                Log.i("failed", "failed")
                Toast.makeText(this@AdminEventsActivity, "Failed to create event", Toast.LENGTH_SHORT).show()
            }

            override fun onResponse(call: Call<RespEventCreate>, response: Response<RespEventCreate>) {
                if (response.code() == 200) {
                    tvTitle.text.clear()
                    tvDesc.text.clear()
                    tvEventStart.text = "From"
                    tvEventEnd.text = "To"
                    Toast.makeText(this@AdminEventsActivity, "Event created successfully", Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(this@AdminEventsActivity, "Failed to create event", Toast.LENGTH_SHORT).show()
                }

            }
        })
    }

    /**
     * Deletes one event by id. On a 200 reply it reloads the list through callViewEventsApi so the
     * deleted row disappears. Any other code only shows a toast.
     */
    fun callDeleteEventApi(id : String) {
        val token = "Bearer " + Prefs.getString("token", " ")
        val deleteRequest = ReqDeleteEvent()
        deleteRequest.eventId = id
        userService.deleteEvent(token, deleteRequest).enqueue(object : Callback<RespDeleteEvent> {
            override fun onFailure(call: Call<RespDeleteEvent>, t: Throwable) {
                Log.i("failed", "failed")
                Toast.makeText(this@AdminEventsActivity, "Failed to delete event", Toast.LENGTH_SHORT).show()
            }

            override fun onResponse(call: Call<RespDeleteEvent>, response: Response<RespDeleteEvent>) {
                if (response.code() == 200) {
                    callViewEventsApi()
                    Toast.makeText(this@AdminEventsActivity, "Event deleted successfully", Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(this@AdminEventsActivity, "Failed to delete event", Toast.LENGTH_SHORT).show()
                }

            }
        })
    }

    /**
     * Loads the organization's events and rebuilds the RecyclerView on every 200 reply. A failure
     * hides the progress bar and shows the empty-state layout.
     */
    fun callViewEventsApi() {
        val token = "Bearer " + Prefs.getString("token", " ")
        val viewEventRequest = ReqViewEvents()
        viewEventRequest.orgId = Prefs.getString("my_organization", "")
        userService.viewEvents(token, viewEventRequest).enqueue(object : Callback<Any?> {
            override fun onFailure(call: Call<Any?>, t: Throwable) {
                Log.i("failed", "failed")
                pbEvent.visibility = View.GONE
                ll_noInfoEvent.visibility = View.VISIBLE

            }

            override fun onResponse(call: Call<Any?>, response: Response<Any?>) {
                // A non-200 reply hides nothing and changes nothing, so the progress bar stays
                // visible and any earlier list remains.
                if (response.code() == 200) {
                    pbEvent.visibility = View.GONE
                    // The body is untyped. It is cast to a List and passed to ViewEventsAdapter
                    // unchanged. A null body or a body that is not a list throws here.
                    var list = response.body()!! as List<*>
                    if (list.isEmpty()) {
                        pbEvent.visibility = View.GONE
                        ll_noInfoEvent.visibility = View.VISIBLE
                    } else {
                        pbEvent.visibility = View.GONE
                        ll_noInfoEvent.visibility = View.GONE
                    }
                    // A new layout manager and a new adapter are set on each reload, rather than
                    // updating the old adapter.
                    rvEvents.layoutManager = LinearLayoutManager(this@AdminEventsActivity, LinearLayoutManager.VERTICAL, false)
                    rvEvents.adapter = ViewEventsAdapter(
                        this@AdminEventsActivity, list
                    )
                }
            }
        })
    }

    /**
     * Fetches the organization's batches and rebuilds the batch spinner. A failure is only logged,
     * so the spinner keeps its earlier entries.
     */
    fun fetchAttendanceBatches() {
        val token = "Bearer " + Prefs.getString("token", " ")
        val batchRequest = ReqOrgBatches()
        batchRequest.orgId = Prefs.getString("my_organization", "")
        userService.fetchBatchesInOrg(token, batchRequest).enqueue(object : Callback<RespOrgBatches> {
            override fun onFailure(call: Call<RespOrgBatches>, t: Throwable) {
                Log.i("failed", "failed")

            }

            override fun onResponse(call: Call<RespOrgBatches>, response: Response<RespOrgBatches>) {
                if (response.code() == 200) {
                    val resp = response.body()
                    val batchNameList = ArrayList<String>()
                    // keep the batch list aligned with the spinner entries on every refetch
                    batchList.clear()
                    // For an empty list the range 0..-1 is empty and the loop is skipped. A null
                    // batches field or a batch without a name throws at the !! operator.
                    for (i in 0..resp?.batches!!.size - 1) {
                        batchNameList.add(resp.batches!![i].name!!)
                        batchList.add(resp.batches!![i])
                    }
                    if (batchNameList.isNotEmpty()) {
                        // Preselects the first batch so an event can be created without touching
                        // the spinner.
                        batchId = resp.batches!![0]._id!!
                    }
                    batchAdapter = ArrayAdapter(
                        this@AdminEventsActivity,
                        android.R.layout.simple_spinner_item,
                        batchNameList
                    )
                    batchAdapter!!.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                    spBatch.adapter = batchAdapter

                    // An empty result still replaces the adapter. The spinner then shows nothing,
                    // while batchId keeps its previous value.
                    if (batchNameList.isEmpty()) {
                        Toast.makeText(this@AdminEventsActivity, "No Batches Found", Toast.LENGTH_SHORT).show()
                    }
                }

            }
        })
    }

    /**
     * Delivered on the main thread, and only while the activity is registered between onStart and
     * onStop.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: DeleteEvent) {
        callDeleteEventApi(event.id)
    }
    /**
     * Registration is paired with onStop, so each start registers once and each stop unregisters
     * once.
     */
    override fun onStart() {
        super.onStart()
        EventBus.getDefault().register(this);
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this);
    }
    /**
     * Calendar months count from 0, while the pattern's MM counts from 1. For example, a pick with
     * month index 2 and day 5 shows as "-03-05" after the year.
     */
    private fun updateEndDate(textView: TextView) {
        val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        textView.text = sdf.format(endCalendar.time)
    }

    private fun updateStartDate(textView: TextView) {
        val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        textView.text = sdf.format(startCalendar.time)
    }
    /**
     * Formats the instant held by the Calendar in UTC with millisecond precision. For example,
     * 10:00:00.000 local time in a UTC+05:30 zone comes out with the time part "04:30:00.000Z",
     * and for some zones the date part can also shift by one day.
     */
    fun getUtcDate(cal : Calendar): String {
        val tz = TimeZone.getTimeZone("UTC")
        // The literal 'Z' is correct only because the formatter's zone is set to UTC just below.
        // Locale.US keeps the digits ASCII whatever the device language.
        val df = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US) // Quoted "Z" to indicate UTC, no timezone offset
        df.timeZone = tz
        return df.format(cal.time)
    }

}
