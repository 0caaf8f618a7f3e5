/*
 * Tests AdminEventsActivity, which lists events and creates and deletes them for a batch chosen
 * from batch/org. open() keeps the ActivityController for close() and waits until the events
 * progress bar is gone and the batch spinner has an adapter. pick() sets a date through the card's
 * picker, and create() taps the add button and returns the toast that follows. Sent time stamps
 * are checked with localDay(), which insists on ASCII digits and turns the UTC stamp back into a
 * local day.
 */
package com.talnenia.connect.admin.views.events

import android.view.View
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.nbs.connect.R
import com.talnenia.connect.TestServer
import com.talnenia.connect.admin.views.Routes
import com.talnenia.connect.admin.views.rows
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class AdminEventsActivityTest {
    @get:Rule
    val ts = TestServer()
    private val routes = Routes(ts).on("batch/org", """{"batches":[{"_id":"b1","name":"Alpha"},{"_id":"b2","name":"Beta"}]}""")
    private lateinit var controller: ActivityController<AdminEventsActivity>

    /**
     * One event as event/list returns it. The title and description carry the id, so rows can be
     * told apart.
     */
    private fun event(id: String) = """{"_id":"$id","title":"T$id","eventType":"Event","scheduleStart":"2026-03-10","description":"D$id"}"""

    /** Opens the screen (delete events reach it until [close]) once its events and batches are answered. */
    private fun open(): AdminEventsActivity {
        controller = Robolectric.buildActivity(AdminEventsActivity::class.java).setup()
        val activity = controller.get()
        ts.idleUntil { activity.pbEvent.visibility == View.GONE && activity.findViewById<Spinner>(R.id.spBatch).adapter != null }
        ts.idleUntil { true }
        return activity
    }

    @After
    fun close() = controller.pause().stop().destroy().let { }

    private fun AdminEventsActivity.rows() = findViewById<RecyclerView>(R.id.rvEvents).rows()

    private fun AdminEventsActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun AdminEventsActivity.placeholder() = findViewById<View>(R.id.ll_noInfoAdmin).visibility

    /**
     * DatePicker months count from 0, so month 2 is March and day d gives 2026-03-d.
     */
    private fun AdminEventsActivity.pick(card: Int, day: Int) = routes.pickDate(findViewById(card)) { updateDate(2026, 2, day) }

    private fun AdminEventsActivity.create() = routes.toastAfter { findViewById<View>(R.id.btAddEvent).performClick() }

    /** The local day of a UTC time stamp the app sent, which must be in ASCII digits. */
    private fun localDay(utc: String): String {
        assertTrue(utc, utc.matches(Regex("""\d{4}-\d\d-\d\dT\d\d:\d\d:\d\d\.\d{3}Z""")))
        // The stamp is parsed as UTC and formatted in the default zone, so it must name the local
        // day the picker chose whatever zone the test runs in.
        return SimpleDateFormat("yyyy-MM-dd", Locale.US).format(
            SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }.parse(utc)!!)
    }

    @Test
    fun listsTheOrganisationsEventsOrThePlaceholder() {
        routes.on("event/list", "[]")
        val activity = open()
        assertEquals("org1", routes.to("event/list")[0].getString("orgId"))
        assertEquals(View.VISIBLE to 0, activity.placeholder() to activity.rows().size)

        routes.on("event/list", "[${event("e1")},${event("e2")}]")
        // The next fetch, started by tvEventView, returns two events.
        activity.findViewById<View>(R.id.tvEventView).performClick()
        ts.idleUntil { activity.rows().size == 2 }
        assertEquals(listOf("Te1 Event 2026-03-10 De1", "Te2 Event 2026-03-10 De2"), activity.rows().map { row ->
            listOf(R.id.tvEventTitle, R.id.tvEventType, R.id.tvEventDate, R.id.tvEventDescription).joinToString(" ") { row.findViewById<TextView>(it).text }
        })
        assertEquals(View.GONE, activity.placeholder())
    }

    @Test
    fun createsAnEventForTheChosenBatchAndClearsTheForm() {
        routes.on("event/list", "[]").on("event/create", "{}")
        val activity = open()
        val spinner = activity.findViewById<Spinner>(R.id.spBatch)
        val shown = spinner.adapter
        activity.findViewById<View>(R.id.tvEventAdd).performClick()
        // tvEventAdd fetches batches again. The test waits until a new adapter replaces the one
        // shown at open, so the selection below applies to it.
        ts.idleUntil { spinner.adapter !== shown }
        activity.findViewById<EditText>(R.id.tvTitle).setText("Sports day")
        activity.findViewById<EditText>(R.id.tvDesc).setText("On the ground")
        // Position 1 is Beta, which is sent as ["b2"].
        spinner.setSelection(1, false)
        activity.findViewById<Spinner>(R.id.spType).setSelection(1)
        activity.pick(R.id.eventStart, 10)
        activity.pick(R.id.eventEnd, 12)
        assertEquals("2026-03-10" to "2026-03-12", activity.text(R.id.tvEventStart) to activity.text(R.id.tvEventEnd))
        val locale = Locale.getDefault()
        // Creates under a default locale whose digits are not ASCII, so the stamps must still come
        // out in ASCII digits. The finally restores the old locale for later tests.
        Locale.setDefault(Locale.forLanguageTag("ar-EG"))
        try {
            assertEquals("Event created successfully", activity.create())
        } finally {
            Locale.setDefault(locale)
        }
        val sent = routes.to("event/create").single()
        assertEquals(listOf("2026-03-10", "2026-03-12"), listOf("scheduleStart", "scheduleEnd").map { localDay(sent.getString(it)) })
        assertEquals(listOf("[\"b2\"]", "org1", "Event", "Sports day", "On the ground", "true", "false"),
            listOf("batches", "orgId", "eventType", "title", "description", "sendNotification", "urgent").map { sent.get(it).toString() })
        // A successful create empties the text fields and sets the date labels back to From and
        // To.
        assertEquals(listOf("", "", "From", "To"), listOf(R.id.tvTitle, R.id.tvDesc, R.id.tvEventStart, R.id.tvEventEnd).map { activity.text(it) })
    }

    @Test
    fun checksTheFormInOrderAndReportsAFailedCreate() {
        // batch/org is overridden to return no batches, and event/create answers 500.
        routes.on("event/list", "[]").on("batch/org", """{"batches":[]}""").on("event/create", "{}", 500)
        val activity = open()
        assertEquals("No Batches Found", routes.toastAfter { activity.findViewById<View>(R.id.tvEventAdd).performClick() })
        // The checks run title, description, batch, start date, end date, each stopping the create
        // with its own toast.
        assertEquals("Please enter event Title", activity.create())
        activity.findViewById<EditText>(R.id.tvTitle).setText("Sports day")
        assertEquals("Please enter event Description", activity.create())
        activity.findViewById<EditText>(R.id.tvDesc).setText("On the ground")
        assertEquals("Please select Batch ", activity.create())
        routes.on("batch/org", """{"batches":[{"_id":"b1","name":"Alpha"}]}""")
        activity.findViewById<View>(R.id.tvEventAdd).performClick()
        // When only one batch is returned, the screen picks b1 by itself.
        ts.idleUntil { activity.batchId == "b1" }
        assertEquals("Please select Start date ", activity.create())
        activity.pick(R.id.eventStart, 10)
        assertEquals("Please select End date ", activity.create())
        activity.pick(R.id.eventEnd, 12)
        // Moving the start to the 14th, past the end on the 12th, makes the end check fail again
        // until an end after it is picked.
        activity.pick(R.id.eventStart, 14)
        assertEquals("Please select End date ", activity.create())
        activity.pick(R.id.eventEnd, 15)
        assertEquals("Failed to create event", activity.create())
        // Only the last create passed every check, so event/create saw one call, and the failed
        // create keeps the title.
        assertEquals(1, routes.to("event/create").size)
        assertEquals("Sports day", activity.text(R.id.tvTitle))
    }

    @Test
    fun deletesTheRowsEventAndReloadsTheList() {
        routes.on("event/list", "[${event("e1")},${event("e2")}]").on("event/delete", "{}")
        val activity = open()
        // The reply for the reload after the delete is set before the tap, so the list shrinks to
        // e1 alone.
        routes.on("event/list", "[${event("e1")}]")
        // Row 1 is e2, which is sent as eventId.
        val deleted = routes.toastAfter { activity.rows()[1].findViewById<View>(R.id.tvDeleteEvent).performClick() }
        ts.idleUntil { activity.rows().size == 1 }
        assertEquals("Event deleted successfully" to "e2", deleted to routes.to("event/delete").single().getString("eventId"))
        assertEquals(listOf("Te1"), activity.rows().map { it.findViewById<TextView>(R.id.tvEventTitle).text.toString() })

        // A failing delete reports through its own toast.
        routes.on("event/delete", "{}", 500)
        assertEquals("Failed to delete event", routes.toastAfter { activity.rows()[0].findViewById<View>(R.id.tvDeleteEvent).performClick() })
    }
}
