/*
 * Robolectric tests that drive TakeAttendanceActivity against a Routes-backed MockWebServer. Each
 * test sets replies by path, opens the screen, clicks its controls, and checks both what the
 * screen shows and the JSON bodies it posted. The user_role pref picks where batches come from:
 * role 2, the default, asks batch/org and role 3 asks batch/faculty. The first batch's users are
 * then loaded, ticks build presentList, and btUpdate either stores the marks or, in view mode,
 * searches a date. The helpers read the laid-out rows, so every check sees only what RecyclerView
 * actually bound.
 */
package com.talnenia.connect.admin.views.attendance

import android.view.View
import android.widget.CheckBox
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.nbs.connect.R
import com.talnenia.connect.TestServer
import com.talnenia.connect.admin.views.Routes
import com.talnenia.connect.admin.views.role
import com.talnenia.connect.admin.views.rows
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class TakeAttendanceActivityTest {
    @get:Rule
    val ts = TestServer()
    /**
     * Built along with the rule, so every reply in these tests comes from its per-path table
     * rather than from TestServer's queue.
     */
    private val routes = Routes(ts)
    /**
     * An org batch reply: two batches under "batches", identified by _id.
     */
    private val twoBatches = """{"batches":[{"_id":"b1","name":"Alpha"},{"_id":"b2","name":"Beta"}]}"""

    /**
     * One batch/users entry: the user object sits under a "users" key, and each organisation entry
     * carries the three fields the screen filters on. The defaults give an active member of org1
     * who is not self-registered.
     */
    private fun user(id: String, org: String = "org1", active: Boolean = true, self: Boolean = false) =
        """{"users":{"_id":"$id","name":"N$id","organisations":[{"orgId":"$org","active":$active,"isSelfRegistered":$self}]}}"""

    /**
     * Wraps entries into the reply shape: users(user("u1")) gives {"users":[{"users":{...}}]}.
     */
    private fun users(vararg u: String) = """{"users":[${u.joinToString(",")}]}"""

    /** Opens the screen once its batch's users are in (asked for twice: after the fetch and by the spinner). */
    private fun open(): TakeAttendanceActivity {
        val activity = Robolectric.buildActivity(TakeAttendanceActivity::class.java).setup().get()
        // Returns once both batch/users calls are recorded and the list has bound rows; either can
        // happen first.
        ts.idleUntil { routes.to("batch/users").size == 2 && activity.rows().isNotEmpty() }
        // The pause and the extra idle let a reply still in flight be handled before the test
        // starts asserting.
        Thread.sleep(200)
        ts.idleUntil { true }
        return activity
    }

    private fun TakeAttendanceActivity.rows() = findViewById<RecyclerView>(R.id.rvAttendance).rows()

    private fun TakeAttendanceActivity.texts(id: Int) = rows().map { it.findViewById<TextView>(id).text.toString() }

    private fun TakeAttendanceActivity.ticks() = rows().map { it.findViewById<CheckBox>(R.id.cbPresent).isChecked }

    private fun TakeAttendanceActivity.click(id: Int) = findViewById<View>(id).performClick()

    /**
     * The button's visibility and text together tell which mode the screen is in: "Update List" or
     * "Search".
     */
    private fun TakeAttendanceActivity.button() = findViewById<TextView>(R.id.btUpdate).let { it.visibility to it.text.toString() }

    /**
     * Flattens the stored userDetails, in the order sent, into text such as "u1=false u2=true".
     */
    private fun marks(sent: JSONObject) = sent.getJSONArray("userDetails").let { a ->
        (0 until a.length()).joinToString(" ") { a.getJSONObject(it).run { getString("userId") + "=" + getBoolean("present") } }
    }

    /**
     * With the default role 2, batches come from batch/org for org1 and the users of the first
     * batch, b1, are shown. Ticking one user and saving posts every shown user with its present
     * flag, plus today's date.
     */
    @Test
    fun takeStoresTheTickedUsersAsPresent() {
        routes.on("batch/org", twoBatches).on("batch/users", users(user("u1"), user("u2"))).on("attendance/store", "{}")
        val activity = open()
        // Both requests must carry the organisation from prefs and the first batch's _id.
        assertEquals("org1" to "b1", routes.to("batch/org")[0].getString("orgId") to routes.to("batch/users")[0].getString("batchId"))
        // The button stays hidden until something is ticked.
        assertEquals(listOf("Nu1", "Nu2") to View.GONE, activity.texts(R.id.tvName) to activity.button().first)
        activity.rows()[1].findViewById<CheckBox>(R.id.cbPresent).performClick()
        // Ticking row 1 adds only that row's userId, and the button appears labelled Update List.
        assertEquals(listOf("u2") to (View.VISIBLE to "Update List"), activity.presentList to activity.button())
        assertEquals("Attendance Recorded Successfully", routes.toastAfter { activity.click(R.id.btUpdate) })
        val sent = routes.to("attendance/store").single()
        // The same form that TimeUtility.getCurrentDeviceTime produces, so this checks that the
        // stored date is today's.
        val today = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())
        assertEquals(listOf("b1", "org1", today), listOf("batchId", "orgId", "date").map { sent.getString(it) })
        // Unticked users are sent too, marked false.
        assertEquals("u1=false u2=true", marks(sent))
    }

    /**
     * Role 3 reads batches from batch/faculty, a bare array keyed by id rather than _id. Select
     * all, reset and single ticks drive presentList and the button. Picking another batch reloads
     * the users and clears every mark.
     */
    @Test
    fun facultyBatchesMarkingControlsAndABatchChange() {
        role(3)
        routes.on("batch/faculty", """[{"id":"f1","name":"Fac A"},{"id":"f2","name":"Fac B"}]""").on("batch/users", users(user("u1"), user("u2")))
        val activity = open()
        assertEquals("org1" to "f1", routes.to("batch/faculty")[0].getString("orgId") to routes.to("batch/users")[0].getString("batchId"))
        // Select all ticks every row and lists every user as present.
        activity.click(R.id.tvSelectAll)
        assertEquals(listOf("u1", "u2") to listOf(true, true), activity.presentList to activity.ticks())
        assertEquals(View.VISIBLE to "Update List", activity.button())
        // Reset clears both the list and the boxes and hides the button.
        activity.click(R.id.tvReset)
        assertEquals(Triple(emptyList<String>(), listOf(false, false), View.GONE), Triple(activity.presentList, activity.ticks(), activity.button().first))
        val box = activity.rows()[0].findViewById<CheckBox>(R.id.cbPresent)
        box.performClick()
        assertEquals(View.VISIBLE, activity.button().first)
        // A second click unticks the box; removing the last mark hides the button again.
        box.performClick()
        assertEquals(emptyList<String>() to View.GONE, activity.presentList to activity.button().first)

        // Left ticked, so the check below shows that the batch change clears it.
        box.performClick()
        // Replaced before the spinner change, so the refetch returns the new batch's users.
        routes.on("batch/users", users(user("u3")))
        activity.findViewById<Spinner>(R.id.spBatch).setSelection(1)
        ts.idleUntil { activity.texts(R.id.tvName) == listOf("Nu3") }
        // Spinner index 1 is the second faculty batch, f2.
        assertEquals("f2", routes.to("batch/users").last().getString("batchId"))
        assertEquals(Triple(emptyList<String>(), listOf(false), View.GONE), Triple(activity.presentList, activity.ticks(), activity.button().first))
    }

    /**
     * Only users with an organisations entry for org1 that is active and not self-registered are
     * sent, and any entry may be the one that matches. Statuses 409 and 500 give different toasts.
     * An empty or failed batch load shows "No batches found" and hides the progress bar.
     */
    @Test
    fun storeKeepsActiveStaffOfThisOrganisationAndReportsFailures() {
        val twoOrgs = """{"users":{"_id":"u5","organisations":[{"orgId":"org2","active":true,"isSelfRegistered":false},""" +
            """{"orgId":"org1","active":true,"isSelfRegistered":false}]}}"""
        // u2 belongs to another organisation, u3 is inactive and u4 is self-registered; u5 belongs
        // to both org2 and org1.
        routes.on("batch/org", twoBatches).on("attendance/store", "{}", 409)
            .on("batch/users", users(user("u1"), user("u2", org = "org2"), user("u3", active = false), user("u4", self = true), twoOrgs))
        val activity = open()
        activity.click(R.id.tvSelectAll)
        assertEquals("Attendance Already Recorded", routes.toastAfter { activity.click(R.id.btUpdate) })
        // u5 passes on its second organisation, so matching is not limited to the first entry.
        assertEquals("u1=true u5=true", marks(routes.to("attendance/store").single()))
        // The same list is sent again; only the reply status changes the toast.
        routes.on("attendance/store", """{"message":"Server error"}""", 500)
        assertEquals("Failed to record attendance", routes.toastAfter { activity.click(R.id.btUpdate) })

        routes.on("batch/org", """{"batches":[]}""")
        lateinit var empty: TakeAttendanceActivity
        // An empty batch list ends with the toast, and no users request follows.
        assertEquals("No batches found", routes.toastAfter { empty = Robolectric.buildActivity(TakeAttendanceActivity::class.java).setup().get() })
        assertEquals(View.GONE, empty.pbAttendance.visibility)

        role(4) // loads no batches, so no users either
        // With no users, clicking the controls must leave presentList empty and the button hidden.
        Robolectric.buildActivity(TakeAttendanceActivity::class.java).setup().get().run {
            click(R.id.tvSelectAll)
            click(R.id.tvReset)
            assertEquals(emptyList<String>() to View.GONE, presentList to button().first)
        }

        role(3)
        // A 401 from batch/faculty leads to the same toast as an empty list.
        routes.on("batch/faculty", """{"message":"Token expired"}""", 401)
        assertEquals("No batches found", routes.toastAfter { empty = Robolectric.buildActivity(TakeAttendanceActivity::class.java).setup().get() })
        assertEquals(View.GONE, empty.pbAttendance.visibility)
    }

    /**
     * Takes attendance for today, then switches to view mode and searches that date. The view
     * request must use the stored date as both start and end, and each row must show Present or
     * Absent for its mark.
     */
    @Test
    fun viewFindsTheDayTakeStoredAndShowsEachMark() {
        routes.on("batch/org", twoBatches).on("batch/users", users(user("u1"))).on("attendance/store", "{}")
        val activity = open()
        activity.click(R.id.tvSelectAll)
        routes.toastAfter { activity.click(R.id.btUpdate) }
        val stored = routes.to("attendance/store").single().getString("date")

        // View mode relabels btUpdate as Search.
        activity.click(R.id.tvView)
        assertEquals(View.VISIBLE to "Search", activity.button())
        // Searching before a date is picked only shows a toast.
        assertEquals("Please select a data!!", routes.toastAfter { activity.click(R.id.btUpdate) })
        routes.on("attendance/view", """[{"userDetails":[{"userId":"u1","name":"Asha","present":true},{"userId":"u2","name":"Ravi","present":false}]}]""")
        // No set block is given, so today's date is confirmed.
        routes.pickDate(activity.findViewById(R.id.start))
        activity.click(R.id.btUpdate)
        // The reply names u2, who is not in the batch, yet u2 still gets a row: the rows come from
        // the reply, not from the batch list.
        ts.idleUntil { activity.rows().size == 2 }
        val asked = routes.to("attendance/view").single()
        assertEquals(listOf("b1", stored, stored), listOf("batchId", "startDate", "endDate").map { asked.getString(it) })
        assertEquals(listOf("Asha", "Ravi") to listOf("Present", "Absent"), activity.texts(R.id.tvName) to activity.texts(R.id.tvStatus))

        routes.on("attendance/view", "[]")
        // DatePicker months count from 0, so month index 0 means January, and the request's
        // startDate ends in -01-05.
        routes.pickDate(activity.findViewById(R.id.start)) { updateDate(2026, 0, 5) }
        assertEquals("No record Found!!", routes.toastAfter { activity.click(R.id.btUpdate) })
        assertEquals("2026-01-05", routes.to("attendance/view").last().getString("startDate"))
        // An empty reply shows the no-records view and hides the list.
        assertEquals(listOf(View.VISIBLE, View.GONE), listOf(R.id.ll_noAttendanceAdmin, R.id.rvAttendance).map { activity.findViewById<View>(it).visibility })
    }
}
