/*
 * Tests AdminEnquiryActivity against canned replies: course/org fills the course spinner with two
 * courses and enquiry/list supplies the rows. open() keeps the ActivityController so that close()
 * can take the screen through pause, stop and destroy after each test. It returns only once the
 * list's progress bar is gone and the course spinner has an adapter. add() taps the add button and
 * returns the toast that follows, so validation messages and server outcomes are read the same
 * way. Sent enquiries are read back from the recorded enquiry/store and sms/send bodies.
 */
package com.talnenia.connect.admin.views.enquiry

import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.nbs.connect.R
import com.talnenia.connect.TestServer
import com.talnenia.connect.admin.views.Routes
import com.talnenia.connect.admin.views.rows
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class AdminEnquiryActivityTest {
    @get:Rule
    val ts = TestServer()
    private val routes = Routes(ts).on("course/org", """{"courseOffered":[{"_id":"c1","name":"Maths"},{"_id":"c2","name":"Physics"}]}""")
    private lateinit var controller: ActivityController<AdminEnquiryActivity>
    /**
     * The required fields, in the order the screen checks them. linkedMapOf keeps that order for
     * the validation loop, which pairs entry i with message i.
     */
    private val form = linkedMapOf(R.id.etName to "Kiran", R.id.etPhone to "9000000001", R.id.etCity to "Pune", R.id.etState to "MH", R.id.etEnquiry to "Fees?")
    /**
     * Fields the screen accepts but does not require; together with form they make the nine inputs
     * that a successful register clears.
     */
    private val optional = mapOf(R.id.etEmail to "k@mail.in", R.id.etPName to "Ravi", R.id.etPphone to "9000000009", R.id.etComment to "Later")

    /**
     * One list row as the server sends it, with name and phone nested under details.
     */
    private fun enquiry(name: String, phone: String) = """{"details":{"name":"$name","phone":"$phone"},"enquiry":"Fees for $name?"}"""

    /** Opens the screen (SMS events reach it until [close]) once both its fetches are answered. */
    private fun open(): AdminEnquiryActivity {
        controller = Robolectric.buildActivity(AdminEnquiryActivity::class.java).setup()
        val activity = controller.get()
        ts.idleUntil { activity.pbEnquiry.visibility == View.GONE && activity.findViewById<Spinner>(R.id.spCourse).adapter != null }
        ts.idleUntil { true }
        return activity
    }

    @After
    fun close() = controller.pause().stop().destroy().let { }

    private fun AdminEnquiryActivity.rows() = findViewById<RecyclerView>(R.id.rvEnquiry).rows()

    private fun AdminEnquiryActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun AdminEnquiryActivity.visible(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    private fun AdminEnquiryActivity.select(spinner: Int, position: Int) {
        // Selects without animation, then idles so the spinner's selection listener runs before
        // the next step.
        findViewById<Spinner>(spinner).setSelection(position, false)
        ts.idleUntil { true }
    }

    private fun AdminEnquiryActivity.add() = routes.toastAfter { findViewById<View>(R.id.btAddEnquiry).performClick() }

    private fun AdminEnquiryActivity.fill(fields: Map<Int, String>) = fields.forEach { (id, value) -> findViewById<EditText>(id).setText(value) }

    @Test
    fun listsTheOrganisationsEnquiriesOrThePlaceholder() {
        routes.on("enquiry/list", "[]")
        val activity = open()
        assertEquals("org1", routes.to("enquiry/list")[0].getString("orgId"))
        assertEquals(true to 0, activity.visible(R.id.ll_noEnquiryAdmin) to activity.rows().size)

        routes.on("enquiry/list", "[${enquiry("Kiran", "9000000001")},${enquiry("Meena", "9000000002")}]")
        // tvViewEnquiry fetches the list again, this time getting two enquiries.
        activity.findViewById<View>(R.id.tvViewEnquiry).performClick()
        ts.idleUntil { activity.rows().size == 2 }
        assertEquals(listOf("Kiran 9000000001 Fees for Kiran?", "Meena 9000000002 Fees for Meena?"), activity.rows().map { row ->
            listOf(R.id.tvEnquiryName, R.id.tvEnquiryPhone, R.id.tvEnquiryText).joinToString(" ") { row.findViewById<TextView>(it).text }
        })
        assertEquals(false to false, activity.visible(R.id.ll_noEnquiryAdmin) to activity.pbEnquiry.isShown)
    }

    @Test
    fun registersAFullEnquiryClearsTheFormAndAsksForATypeAgain() {
        routes.on("enquiry/list", "[]").on("enquiry/store", "{}")
        val activity = open()
        activity.findViewById<View>(R.id.tvAddEnquiry).performClick()
        activity.fill(form + optional)
        // Course position 2 maps to c2, one past its index in the reply, because position 0 holds
        // the placeholder.
        activity.select(R.id.spCourse, 2)
        activity.select(R.id.spEnquiryType, 1)
        activity.select(R.id.spEnquiryStatus, 2)
        // Type position 1 is sent as "General" and status position 2 as "2".
        assertEquals("Enquiry Registered Successfully", activity.add())
        val sent = routes.to("enquiry/store").single()
        val details = sent.getJSONObject("details")
        assertEquals(listOf("Kiran", "9000000001", "k@mail.in", "Pune", "MH", "Ravi", "9000000009", "c2"),
            listOf("name", "phone", "email", "city", "state", "parentName", "parentPhone", "course").map { details.getString(it) })
        assertEquals(listOf("org1", "Fees?", "Later", "General", "2"),
            listOf("orgId", "enquiry", "comments", "enquiryType", "status").map { sent.getString(it) })
        assertEquals(List(9) { "" }, (form + optional).keys.map { activity.text(it) })

        activity.fill(form)
        activity.select(R.id.spCourse, 1)
        // The successful register reset the enquiry type, so this submit stops on it while the
        // newly chosen course passes.
        assertEquals("Please select enquiry type", activity.add())
        activity.select(R.id.spEnquiryType, 3)
        assertEquals("Enquiry Registered Successfully", activity.add())
        // Type position 3 is sent as "other". Comments goes as an empty string because the cleared
        // field was not refilled.
        assertEquals(listOf("other", ""), routes.to("enquiry/store").last().run { listOf(getString("enquiryType"), getString("comments")) })
    }

    @Test
    fun checksTheFieldsInOrderAndMapsTheCoursePastItsPlaceholder() {
        // enquiry/store answers 500, so the one submit that passes every check fails on the
        // server.
        routes.on("enquiry/list", "[]").on("enquiry/store", "{}", 500)
        val activity = open()
        activity.findViewById<View>(R.id.tvAddEnquiry).performClick()
        val messages = listOf("Please Enter Name", "Please Enter Phone number", "Please Enter City name", "Please Enter State name", "Please Enter Enquiry details")
        // Each pass submits before filling field i, so the message for field i shows while all
        // later fields are still empty. Email is never filled and never stops the submit.
        for ((i, field) in form.entries.withIndex()) {
            assertEquals(messages[i], activity.add())
            activity.fill(mapOf(field.toPair()))
        }
        assertEquals("Please select course", activity.add())
        activity.select(R.id.spCourse, 1)
        // Course position 1 maps to c1, and the failed register leaves the form filled.
        assertEquals("Failed to register Enquiry", activity.add())
        assertEquals(listOf("c1"), routes.to("enquiry/store").map { it.getJSONObject("details").getString("course") })
        assertEquals("Kiran", activity.text(R.id.etName))
    }

    @Test
    fun sendsAnSmsToTheRowsEnquirer() {
        routes.on("enquiry/list", "[${enquiry("Kiran", "9000000001")},${enquiry("Meena", "9000000002")}]").on("sms/send", """{"message":"SMS sent"}""")
        val activity = open()
        fun sms(text: String) = routes.toastAfter {
            // Row 1 is Meena, so the SMS goes to her phone only.
            activity.rows()[1].findViewById<View>(R.id.tvSendSms).performClick()
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            (dialog.findViewById<ViewGroup>(androidx.appcompat.R.id.custom)!!.getChildAt(0) as EditText).setText(text)
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        // The success toast repeats the message field of the sms/send reply.
        assertEquals("SMS sent", sms("Visit us"))
        val sent = routes.to("sms/send").single()
        assertEquals(listOf("[\"9000000002\"]", "Visit us", "org1"), listOf("mobiles", "message", "orgId").map { sent.get(it).toString() })
        routes.on("sms/send", "{}", 500)
        assertEquals("Failed to Send sms", sms("Again"))
    }
}
