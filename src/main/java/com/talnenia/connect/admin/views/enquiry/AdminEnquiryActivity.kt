/*
 * Lets an admin list enquiries and record new ones for the organisation whose id is stored in
 * Prefs under "my_organization". Every request sends a bearer token read from Prefs. onCreate
 * fills the enquiry type and status spinners from fixed lists, wires two tabs that switch between
 * the view and add panels, and starts the enquiry and course fetches. The spinner listeners write
 * the current choices into enqTp, enStatus and courseId, and callStoreEnquiryApi reads them once
 * btAddEnquiry's checks pass. SmsEvent posts on EventBus reach this activity only between onStart
 * and onStop, and each one sends its text to the number held in mob.
 */
package com.talnenia.connect.admin.views.enquiry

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

import com.nbs.connect.R
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.admin.model.enquiry.Detail
import com.talnenia.connect.admin.model.enquiry.ReqFetchEnquiry
import com.talnenia.connect.admin.model.enquiry.ReqFetchOrgCourses
import com.talnenia.connect.admin.model.enquiry.ReqSendSms
import com.talnenia.connect.admin.model.enquiry.ReqStoreEnquiry
import com.talnenia.connect.admin.model.enquiry.RespFetchOrgCourses
import com.talnenia.connect.admin.model.enquiry.RespSendSms
import com.talnenia.connect.admin.model.enquiry.RespStoreEnquiry
import com.talnenia.connect.retrofit.ApiUtils
import com.talnenia.connect.retrofit.UserService
import com.talnenia.connect.utils.events.SmsEvent

import kotlinx.android.synthetic.main.activity_enquiry.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AdminEnquiryActivity : AppCompatActivity() {

    /**
     * Both views are bound with findViewById in onCreate, so reading either one before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var pbEnquiry: ProgressBar
    lateinit var ll_noEnquiryAdmin: LinearLayout

    /**
     * Returns the single UserService instance that ApiUtils supplies when the activity is
     * constructed; all four API calls below go through it.
     */
    fun getUserService(): UserService {
        return userService
    }

    private val userService = ApiUtils.getUserService()

    /**
     * The getter and setter pairs for the three spinner adapters only swap the stored reference.
     * onCreate and callFetchAllCourses assign the fields directly and attach them to the spinners,
     * so calling a setter does not change what a spinner shows.
     */
    fun getEnquiryTypeAdapter(): ArrayAdapter<String>? {
        return enquiryTypeAdapter
    }

    fun setEnquiryTypeAdapter(enquiryTypeAdapter: ArrayAdapter<String>?) {
        this.enquiryTypeAdapter = enquiryTypeAdapter
    }

    private var enquiryTypeAdapter: ArrayAdapter<String>? = null

    fun getStatusAdapter(): ArrayAdapter<String>? {
        return statusAdapter
    }

    fun setStatusAdapter(statusAdapter: ArrayAdapter<String>?) {
        this.statusAdapter = statusAdapter
    }

    private var statusAdapter: ArrayAdapter<String>? = null


    fun getCourseAdapter(): ArrayAdapter<String>? {
        return courseAdapter
    }

    fun setCourseAdapter(courseAdapter: ArrayAdapter<String>?) {
        this.courseAdapter = courseAdapter
    }

    private var courseAdapter: ArrayAdapter<String>? = null

    /**
     * Holds the _id of the chosen course, or an empty string while the placeholder is selected or
     * after a successful store; a blank value blocks submission.
     */
    var courseId: String = ""
    /**
     * Index of the status spinner item (0 Open, 1 Resolved, 2 Unresolved), sent unchanged as the
     * request's status.
     */
    var enStatus: Int = 0
    /**
     * Replaced by the body of a successful course fetch; the course spinner listener indexes into
     * its courseOffered list.
     */
    var respFetchOrgCourses: RespFetchOrgCourses = RespFetchOrgCourses()
    /**
     * Stays empty until the type spinner reports a selection. A Spinner reports its initial
     * position 0 after layout, so this usually becomes "Admission" without user action.
     */
    var enqTp: String = ""
    /**
     * The only recipient used by callSendSms, and it defaults to an empty string.
     */
    var mob: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_enquiry)

        pbEnquiry = findViewById(R.id.pbEnquiry)
        ll_noEnquiryAdmin = findViewById(R.id.ll_noEnquiryAdmin)
        pbEnquiry.visibility = View.VISIBLE

        tvToolbarHeading.text = "Enquiry"
        tvToolbarHeading.setTextColor(resources.getColor(R.color.enquiry_text_color))
        imgBack.setImageDrawable(resources.getDrawable(R.drawable.enquiry_back))
        // Calls the superclass back handling directly, so any onBackPressed override in this class
        // is skipped for the toolbar button.
        btToolbarBack.setOnClickListener { super.onBackPressed() }
        // The order of this list must match the position-to-string mapping in the type listener
        // below, because that listener rebuilds enqTp from the position.
        val enqType = arrayListOf<String>()
        enqType.add("Admission")
        enqType.add("General")
        enqType.add("Greivances")
        enqType.add("other")
        enquiryTypeAdapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, enqType)
        enquiryTypeAdapter!!.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spEnquiryType.adapter = enquiryTypeAdapter

        val enqStatus = arrayListOf<String>()
        enqStatus.add("Open")
        enqStatus.add("Resolved")
        enqStatus.add("Unresolved")
        statusAdapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, enqStatus)
        statusAdapter!!.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spEnquiryStatus.adapter = statusAdapter
        spEnquiryType.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?, view: View?, position: Int, id: Long,
            ) {
                // The selected view can be null, hence the guard; simple_spinner_item inflates a
                // TextView, so the cast holds for these adapters.
                if (view != null) {
                    (view as TextView).setTextColor(Color.parseColor("#FFFFFF"))
                }


                // Maps position to the same string shown in the list, for example position 2 gives
                // "Greivances". Any position beyond 3 leaves enqTp unchanged.
                when (position) {
                    0 -> {
                        enqTp = "Admission"
                    }
                    1 -> {
                        enqTp = "General"
                    }
                    2 -> {
                        enqTp = "Greivances"
                    }
                    3 -> {
                        enqTp = "other"
                    }
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }

        }
        spEnquiryStatus.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?, view: View?, position: Int, id: Long,
            ) {
                if (view != null) {
                    (view as TextView).setTextColor(Color.parseColor("#FFFFFF"))
                }
                // Stores the raw index rather than the label, so reordering enqStatus changes the
                // value the server receives.
                enStatus = position

            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }

        }
        spCourse.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?, view: View?, position: Int, id: Long,
            ) {
                if (view != null) {
                    (view as TextView).setTextColor(Color.parseColor("#FFFFFF"))
                }
                // Clears the id first so that choosing the placeholder leaves no stale course from
                // an earlier selection.
                courseId = ""
                // Position 0 is the "Select Course" placeholder
                if (position != 0) {
                    // Position 0 is the placeholder, so each entry is shifted by one: position 3
                    // selects courseOffered[2]. A null list, entry or _id throws a
                    // NullPointerException here.
                    courseId = respFetchOrgCourses.courseOffered!![position - 1]!!._id!!

                }


            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }

        }
        // Both requests run in parallel, and their responses can arrive in either order.
        callFetchEnquiryApi()
        callFetchAllCourses()
        // Reopening the view tab fetches the enquiry list again, so a newly stored enquiry
        // appears.
        tvViewEnquiry.setOnClickListener {
            llViewEnquiry.visibility = View.VISIBLE
            llAddEnquiry.visibility = View.GONE
            callFetchEnquiryApi()

            tvViewEnquiry.setBackgroundResource(R.drawable.enquiry_selected_bg)
            tvAddEnquiry.setBackgroundResource(R.drawable.enquiry_deselected_bg)

            tvAddEnquiry.setTextColor(resources.getColor(R.color.enquiry_text_color))
            tvViewEnquiry.setTextColor(resources.getColor(R.color.white))
            btAddEnquiry.visibility = View.GONE
        }
        tvAddEnquiry.setOnClickListener {
            llViewEnquiry.visibility = View.GONE
            llAddEnquiry.visibility = View.VISIBLE
            // Hides the empty-list notice, which belongs to the view panel.
            ll_noEnquiryAdmin.visibility = View.GONE


            tvViewEnquiry.setBackgroundResource(R.drawable.enquiry_deselected_bg)
            tvAddEnquiry.setBackgroundResource(R.drawable.enquiry_selected_bg)

            tvAddEnquiry.setTextColor(resources.getColor(R.color.white))
            tvViewEnquiry.setTextColor(resources.getColor(R.color.enquiry_text_color))
            btAddEnquiry.visibility = View.VISIBLE
        }

        // Required fields are checked in a fixed order, and only the first missing one gets a
        // toast. Email, parent name, parent phone and comment are optional.
        btAddEnquiry.setOnClickListener {
            if (!etName.text.isNullOrBlank()) {
                if (!etPhone.text.isNullOrBlank()) {
                    if (!etCity.text.isNullOrBlank()) {
                        if (!etState.text.isNullOrBlank()) {
                            if (!etEnquiry.text.isNullOrBlank()) {
                                // courseId is a non-null String, so this acts as a blank check. It
                                // fails while the placeholder is selected or before any course has
                                // loaded.
                                if (!courseId.isNullOrBlank()) {
                                    if (enqTp.isNotEmpty()) {
                                        callStoreEnquiryApi()
                                    } else {
                                        Toast.makeText(
                                            this,
                                            "Please select enquiry type",
                                            Toast.LENGTH_SHORT
                                        ).show()

                                    }


                                } else {
                                    Toast.makeText(this, "Please select course", Toast.LENGTH_SHORT)
                                        .show()

                                }

                            } else {
                                Toast.makeText(
                                    this,
                                    "Please Enter Enquiry details",
                                    Toast.LENGTH_SHORT
                                ).show()

                            }

                        } else {
                            Toast.makeText(this, "Please Enter State name", Toast.LENGTH_SHORT)
                                .show()
                        }
                    } else {
                        Toast.makeText(this, "Please Enter City name", Toast.LENGTH_SHORT).show()


                    }

                } else {
                    Toast.makeText(this, "Please Enter Phone number", Toast.LENGTH_SHORT).show()

                }

            } else {
                Toast.makeText(this, "Please Enter Name", Toast.LENGTH_SHORT).show()

            }
        }
    }


    /**
     * Builds the request from the current form and the spinner-derived fields. If no token is
     * stored, the header becomes "Bearer " followed by a single space.
     */
    fun callStoreEnquiryApi() {
        val bearerToken = "Bearer " + Prefs.getString("token", " ")
        val reqStoreEnquiry = ReqStoreEnquiry()

        reqStoreEnquiry.orgId = Prefs.getString("my_organization", "")

        val detail = Detail()
        detail.name = etName.text.toString()
        detail.phone = etPhone.text.toString()
        detail.email = etEmail.text.toString()
        detail.state = etState.text.toString()
        detail.city = etCity.text.toString()
        detail.parentName = etPName.text.toString()
        detail.parentPhone = etPphone.text.toString()
        detail.course = courseId
        reqStoreEnquiry.details = detail
        reqStoreEnquiry.comments = etComment.text.toString()
        reqStoreEnquiry.enquiry = etEnquiry.text.toString()
        reqStoreEnquiry.enquiryType = enqTp
        // Status is sent as the spinner index, for example 1 for Resolved.
        reqStoreEnquiry.status = enStatus
        userService.storeEnquiry(bearerToken, reqStoreEnquiry)
            .enqueue(object : Callback<RespStoreEnquiry> {
                override fun onFailure(call: Call<RespStoreEnquiry>, t: Throwable) {
                    Log.i("failed", "failed")
                    Toast.makeText(this@AdminEnquiryActivity, "Failed to register Enquiry", Toast.LENGTH_SHORT)
                        .show()
                }

                override fun onResponse(
                    call: Call<RespStoreEnquiry>,
                    response: Response<RespStoreEnquiry>
                ) {
                    // Only HTTP 200 counts as success, so any other 2xx code still shows the
                    // failure toast. On success the text fields are cleared and courseId and enqTp
                    // are reset. The spinners keep their selection, though, and reselecting the
                    // same item does not fire onItemSelected, so a different type and course must
                    // be picked before the next submit passes. enStatus is not reset.
                    if (response.code() == 200) {
                        etName.text.clear()
                        etPhone.text.clear()
                        etEmail.text.clear()
                        etCity.text.clear()
                        etState.text.clear()
                        etPName.text.clear()
                        etPphone.text.clear()
                        etEnquiry.text.clear()
                        etComment.text.clear()
                        courseId = ""
                        enqTp = ""

                        Toast.makeText(
                            this@AdminEnquiryActivity,
                            "Enquiry Registered Successfully",
                            Toast.LENGTH_SHORT
                        ).show()

                    } else {
                        Toast.makeText(this@AdminEnquiryActivity, "Failed to register Enquiry", Toast.LENGTH_SHORT)
                            .show()

                    }
                }

            })
    }

    /**
     * Loads the organisation's courses into spCourse. Until this succeeds, the course spinner has
     * no items and courseId stays empty.
     */
    fun callFetchAllCourses() {
        val bearerToken = "Bearer " + Prefs.getString("token", " ")
        val reqFetchOrgCourses = ReqFetchOrgCourses()
        reqFetchOrgCourses.orgId = Prefs.getString("my_organization", "")
        userService.fetchOrgCourses(bearerToken, reqFetchOrgCourses)
            .enqueue(object : Callback<RespFetchOrgCourses> {
                override fun onFailure(call: Call<RespFetchOrgCourses>, t: Throwable) {
                    Log.i("failed", "failed")
                    Toast.makeText(this@AdminEnquiryActivity, "Failed to fetch courses", Toast.LENGTH_SHORT).show()
                }

                override fun onResponse(
                    call: Call<RespFetchOrgCourses>,
                    response: Response<RespFetchOrgCourses>
                ) {
                    if (response.code() == 200) {
                        // The placeholder goes in first so spinner positions sit one above
                        // courseOffered indices, as the course listener expects.
                        val courses = arrayListOf<String>()
                        courses.add("Select Course")
                        // A 200 response with an empty body, a null courseOffered list or a course
                        // without a name throws here.
                        respFetchOrgCourses = response.body()!!
                        for (i in 0 until respFetchOrgCourses.courseOffered!!.size) {
                            courses.add(respFetchOrgCourses.courseOffered!![i]!!.name!!)

                        }

                        // Attaching a new adapter resets the selection to the placeholder, and the
                        // listener then clears courseId.
                        courseAdapter =
                            ArrayAdapter(this@AdminEnquiryActivity, android.R.layout.simple_spinner_item, courses)
                        courseAdapter!!.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                        spCourse.adapter = courseAdapter

                        // Only the placeholder: the organisation offers no course.
                        if (courses.size == 1)
                            Toast.makeText(this@AdminEnquiryActivity, "No Batches Found", Toast.LENGTH_SHORT).show()

                    }
                }

            })
    }

    /**
     * Sends one message to a single recipient, mob, on behalf of the stored organisation.
     */
    fun callSendSms(sms: String) {
        val bearerToken = "Bearer " + Prefs.getString("token", " ")
        val reqSendSms = ReqSendSms()
        val mobs = arrayListOf<String>()
        mobs.add(mob)
        reqSendSms.mobiles = mobs
        reqSendSms.message = sms
        reqSendSms.orgId = Prefs.getString("my_organization", "")
        userService.sendSms(bearerToken, reqSendSms).enqueue(object : Callback<RespSendSms> {
            override fun onFailure(call: Call<RespSendSms>, t: Throwable) {
                Log.i("failed", "failed")
                Toast.makeText(this@AdminEnquiryActivity, "Failed to Send sms", Toast.LENGTH_SHORT).show()
            }

            override fun onResponse(
                call: Call<RespSendSms>, response: Response<RespSendSms>
            ) {
                if (response.code() == 200) {
                    val respSendSms = response.body()

                    // Shows the server's own message on success. A 200 response with no body
                    // throws at the non-null assertion.
                    Toast.makeText(this@AdminEnquiryActivity, respSendSms!!.message, Toast.LENGTH_SHORT).show()

                } else {
                    Toast.makeText(this@AdminEnquiryActivity, "Failed to Send sms", Toast.LENGTH_SHORT).show()

                }
            }

        })
    }

    /**
     * Response handling is delegated to CallFetchEnquiryApiCallback, which is given this activity.
     */
    fun callFetchEnquiryApi() {
        val bearerToken = "Bearer " + Prefs.getString("token", " ")
        val reqFetchEnquiry = ReqFetchEnquiry()

        reqFetchEnquiry.orgId = Prefs.getString("my_organization", "")

        userService.fetchEnquiry(bearerToken, reqFetchEnquiry)
            .enqueue(CallFetchEnquiryApiCallback(this))
    }

    /**
     * ThreadMode.MAIN delivers the event on the main thread whatever thread posted it, so the
     * Toasts in the callbacks come from a UI context.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: SmsEvent) {
        callSendSms(event.sms)
    }

    /**
     * Registration is paired with unregister in onStop, so SmsEvents posted while the activity is
     * stopped are not delivered here.
     */
    override fun onStart() {
        super.onStart()
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }


}
