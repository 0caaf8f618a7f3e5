/*
 * Lets an admin or faculty user pick one of their organisation's batches, then either record
 * today's attendance for it or look up the attendance stored for a chosen day. Startup loads the
 * batch list for the stored user role, fills the spinner and loads the first batch's users, and
 * each spinner pick reloads users while in take mode. The take and view tabs flip the take flag,
 * and the single bottom button reads it to choose between storing attendance and searching. In
 * take mode, presentList holds the ids marked present; storeUserResponse turns it into a present
 * or absent entry per eligible user.
 */
package com.talnenia.connect.admin.views.attendance

import android.app.DatePickerDialog
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.DatePicker
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.nbs.connect.R
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.admin.model.attendance.BatchesItem
import com.talnenia.connect.admin.model.attendance.RepStoreAttendance
import com.talnenia.connect.admin.model.attendance.ReqBatchUsers
import com.talnenia.connect.admin.model.attendance.ReqOrgBatches
import com.talnenia.connect.admin.model.attendance.ReqStoreAttendance
import com.talnenia.connect.admin.model.attendance.ReqViewAttendance
import com.talnenia.connect.admin.model.attendance.RespBatchUsers
import com.talnenia.connect.admin.model.attendance.RespOrgBatches
import com.talnenia.connect.admin.model.attendance.RespViewAttendance
import com.talnenia.connect.admin.model.attendance.UserDetailsItem
import com.talnenia.connect.admin.model.attendance.UsersItem
import com.talnenia.connect.model.RespFacultyBatches
import com.talnenia.connect.retrofit.ApiUtils
import com.talnenia.connect.retrofit.UserService
import com.talnenia.connect.utils.TimeUtility
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class TakeAttendanceActivity : AppCompatActivity() {
    /**
     * Retrofit service behind every request here, set in the init block; each call adds a "Bearer
     * " token read from Prefs.
     */
    val userService: UserService
    var batchAdapter: ArrayAdapter<String>? = null
    var userList: ArrayList<UsersItem>
    /**
     * Batches in the same order as the spinner's names, so a spinner position indexes straight
     * into this list; both loaders only append to it.
     */
    var batchList: ArrayList<BatchesItem>
    /**
     * Id of the batch in use; stays empty until a batch reply gives it the first batch's id, and
     * the spinner overwrites it on each pick.
     */
    var batchId = ""
    /**
     * User ids counted as present for the next save; cleared by reset and rebuilt in full by
     * select all.
     */
    var presentList: ArrayList<String>
    lateinit var adminAttendanceAdapter: AdminAttendanceAdapter
    lateinit var respBatchUsers: RespBatchUsers
    /**
     * True while the take tab is active and false on the view tab; the bottom button and the
     * spinner both branch on it.
     */
    var take = true

    //date picker
    private val myCalendar: Calendar = Calendar.getInstance()
    lateinit var ll_noAttendanceAdmin: LinearLayout
    lateinit var pbAttendance: ProgressBar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_take_attendance)
        // Both start hidden: the date card belongs to view mode, and the button appears only once
        // there is something to save or search.
        findViewById<View>(R.id.start).visibility = View.GONE
        findViewById<View>(R.id.btUpdate).visibility = View.GONE

        //fetch actual batches as per orgId
        val userRole = Prefs.getInt("user_role", 2)
        if (userRole == 2) {
            fetchAttendanceBatches()
        } else if (userRole == 3) {
            fetchFacultyBatches()
        }


        // Given empty instances so the lateinits are initialized before any click handler reads
        // them; reading one unset would throw.
        respBatchUsers = RespBatchUsers()
        adminAttendanceAdapter = AdminAttendanceAdapter(this, respBatchUsers.users!!)
        // The batch calls above are already queued, but their callbacks run only after onCreate
        // returns, by which time these views are assigned.
        pbAttendance = findViewById(R.id.pbAttendance)
        ll_noAttendanceAdmin = findViewById(R.id.ll_noAttendanceAdmin)
        pbAttendance.visibility = View.VISIBLE

        findViewById<TextView>(R.id.tvToolbarHeading).text = "Attendance"
        findViewById<LinearLayout>(R.id.btToolbarBack).setOnClickListener { onBackPressed() }


        // Reset clears every mark in the adapter and presentList together and hides the button, so
        // a save needs a new selection first.
        findViewById<TextView>(R.id.tvReset).setOnClickListener {
            findViewById<TextView>(R.id.tvReset).setTextColor(
                ContextCompat.getColor(
                    this,
                    R.color.admin_main_text_color
                )
            )
            findViewById<TextView>(R.id.tvSelectAll).setTextColor(
                ContextCompat.getColor(
                    this,
                    R.color.admin_main_unselected_text_color
                )
            )
            adminAttendanceAdapter.reset()
            presentList.clear()
            findViewById<TextView>(R.id.btUpdate).visibility = View.GONE
        }
        // Marks every user in the loaded batch present.
        findViewById<TextView>(R.id.tvSelectAll).setOnClickListener {
            findViewById<TextView>(R.id.tvSelectAll).setTextColor(
                ContextCompat.getColor(
                    this,
                    R.color.admin_main_text_color
                )
            )
            findViewById<TextView>(R.id.tvReset).setTextColor(
                ContextCompat.getColor(
                    this,
                    R.color.admin_main_unselected_text_color
                )
            )
            presentList.clear()
            // Rebuilds presentList from the users in respBatchUsers, one id per entry; with three
            // users it holds their three ids, in order.
            for (i in respBatchUsers.users!!.indices) {
                presentList.add(respBatchUsers.users!![i]!!.users!!._id!!)
            }
            adminAttendanceAdapter.selectAll()
            // With an empty batch the list stays empty and the button stays hidden, so no empty
            // save can start from here.
            if (presentList.isNotEmpty()) {
                findViewById<TextView>(R.id.btUpdate).text = "Update List"
                findViewById<TextView>(R.id.btUpdate).visibility = View.VISIBLE
            }
        }

        // DatePicker and Calendar both count months from 0, so the picked month is stored as
        // given; updateStartDate then prints it 1-based.
        val startDate =
            DatePickerDialog.OnDateSetListener { view: DatePicker?, year: Int, monthOfYear: Int, dayOfMonth: Int ->
                myCalendar[Calendar.YEAR] = year
                myCalendar[Calendar.MONTH] = monthOfYear
                myCalendar[Calendar.DAY_OF_MONTH] = dayOfMonth
                updateStartDate(findViewById(R.id.tvStart))
            }
        findViewById<View>(R.id.start).setOnClickListener {
            DatePickerDialog(
                this@TakeAttendanceActivity,
                startDate,
                myCalendar[Calendar.YEAR],
                myCalendar[Calendar.MONTH],
                myCalendar[Calendar.DAY_OF_MONTH]
            ).show()
        }
        // Switches to view mode: shows the date card, relabels the shared button "Search" and
        // hides the take list until a search fills it.
        findViewById<TextView>(R.id.tvView).setOnClickListener {
            findViewById<TextView>(R.id.tvView).setBackgroundResource(R.drawable.attendance_selected_bg)
            findViewById<TextView>(R.id.tvTake).setBackgroundResource(R.drawable.attendance_unselected_bg)
            take = false
            findViewById<CardView>(R.id.start).visibility = View.VISIBLE
            findViewById<TextView>(R.id.btUpdate).text = "Search"
            findViewById<TextView>(R.id.btUpdate).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.rlUpper).visibility = View.GONE
            findViewById<RecyclerView>(R.id.rvAttendance).visibility = View.GONE
        }
        // Switches back to take mode and reloads the current batch's users, since view mode may
        // have replaced the list's adapter.
        findViewById<TextView>(R.id.tvTake).setOnClickListener {
            findViewById<TextView>(R.id.tvTake).setBackgroundResource(R.drawable.attendance_selected_bg)
            findViewById<TextView>(R.id.tvView).setBackgroundResource(R.drawable.attendance_unselected_bg)
            fetchUsersInBatch(batchId)
            take = true
            findViewById<TextView>(R.id.btUpdate).text = "Update List"
            findViewById<CardView>(R.id.start).visibility = View.GONE
            // Hidden again until select all finds users, so no stale "Search" button stays on
            // screen in take mode.
            findViewById<TextView>(R.id.btUpdate).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.rlUpper).visibility = View.VISIBLE
            findViewById<RecyclerView>(R.id.rvAttendance).visibility = View.VISIBLE
        }
        // One button serves both modes: in take mode it saves attendance; in view mode it
        // searches, but only once tvStart no longer reads "Date", since updateStartDate always
        // replaces it with a yyyy-MM-dd date.
        findViewById<TextView>(R.id.btUpdate).setOnClickListener {
            if (take) {
                storeUserResponse()
            }
            else if (findViewById<TextView>(R.id.tvStart)
                    .text.toString() == "Date"
            ) Toast.makeText(this@TakeAttendanceActivity, "Please select a data!!", Toast.LENGTH_SHORT)
                    .show()
            else callViewAttendanceApi()
        }
        // Spinner positions match batchList indices because both are filled in the same loop; the
        // picked view's text is made white, and users are reloaded only in take mode, so in view
        // mode only batchId changes.
        findViewById<Spinner>(R.id.spBatch).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                adapterView: AdapterView<*>?,
                view: View?,
                i: Int,
                l: Long
            ) {
                batchId = batchList[i]._id!!
                (view as TextView?)?.setTextColor(Color.parseColor("#FFFFFF"))
                if (take) {
                    fetchUsersInBatch(batchId)
                }
            }

            override fun onNothingSelected(adapterView: AdapterView<*>?) {}
        }
    }

    /**
     * Runs after the property initializers above it, in declaration order, and gives the
     * non-nullable lists and the service their values before any method can use them.
     */
    init {
        userService = ApiUtils.userService
        userList = ArrayList()
        batchList = ArrayList()
        presentList = ArrayList()
    }

    /**
     * Asks for the stored attendance of the selected batch on the one date in tvStart, using it as
     * both start and end so the range covers a single day.
     */
    fun callViewAttendanceApi(){
        val token = "Bearer " + Prefs.getString("token", " ")
        val reqViewAttendance = ReqViewAttendance()
        reqViewAttendance.batchId = batchId
        reqViewAttendance.startDate = findViewById<TextView>(R.id.tvStart).text.toString()
        reqViewAttendance.endDate = findViewById<TextView>(R.id.tvStart).text.toString()

        userService.fetchBatchWiseUser(token,reqViewAttendance).enqueue(object : retrofit2.Callback<List<RespViewAttendance>>{
            override fun onFailure(call: Call<List<RespViewAttendance>>, t: Throwable) {
                Log.i("failed","failed")
            }

            override fun onResponse(
                call: Call<List<RespViewAttendance>>,
                response: Response<List<RespViewAttendance>>
            ) {
                // Only a 200 reply changes the screen; other codes and network failures only log,
                // leaving the view as it was.
                if(response.code() == 200){
                    val respList =  response.body()
                    findViewById<RecyclerView>(R.id.rvAttendance).layoutManager = LinearLayoutManager(this@TakeAttendanceActivity, LinearLayoutManager.VERTICAL, false)
                    if(respList != null){
                        if(respList.isNotEmpty()){
                            // Only the first record's userDetails are shown; with an empty list
                            // the placeholder layout appears in place of the list.
                            findViewById<RecyclerView>(R.id.rvAttendance).adapter = ViewAttendanceAdapter(this@TakeAttendanceActivity,respList[0].userDetails as List<UserDetailsItem>)
                            ll_noAttendanceAdmin.visibility = View.GONE
                            findViewById<RecyclerView>(R.id.rvAttendance).visibility = View.VISIBLE
                        }
                        else {
                            ll_noAttendanceAdmin.visibility = View.VISIBLE
                            findViewById<RecyclerView>(R.id.rvAttendance).visibility = View.GONE
                            Toast.makeText(this@TakeAttendanceActivity, "No record Found!!", Toast.LENGTH_SHORT)
                                .show()
                        }
                    }else{
                        findViewById<RecyclerView>(R.id.rvAttendance).visibility = View.GONE
                        Toast.makeText(this@TakeAttendanceActivity, "No record Found!!", Toast.LENGTH_SHORT)
                            .show()
                    }
                }
            }
        })
    }

    /**
     * Saves today's attendance for the selected batch with a present flag per eligible user; the
     * date comes from TimeUtility, not the date picker.
     */
    fun storeUserResponse(){
        val token = "Bearer " + Prefs.getString("token", " ")
        val reqStoreAttendance = ReqStoreAttendance()
        reqStoreAttendance.batchId = batchId
        reqStoreAttendance.orgId = Prefs.getString("my_organization", "")
        reqStoreAttendance.date = TimeUtility.getCurrentDeviceTime()
        val selectedUsers = ArrayList<UserDetailsItem?>()
        val finalUsers = ArrayList<UsersItem?>()
        // A batch user is eligible only if their organisations include an entry for the stored
        // organisation that is active and not self-registered; users failing this get no entry at
        // all, not even absent.
        for(i in 0 until respBatchUsers.users!!.size){
            for(j in 0 until respBatchUsers.users!![i]!!.users!!.organisations!!.size){
                if(respBatchUsers.users!![i]!!.users!!.organisations!![j]!!.orgId == Prefs.getString("my_organization", "")){
                    if(respBatchUsers.users!![i]!!.users!!.organisations!![j]!!.active!!){
                        if(!respBatchUsers.users!![i]!!.users!!.organisations!![j]!!.isSelfRegistered!!){
                            finalUsers.add(respBatchUsers.users!![i]!!)
                        }
                    }
                }
            }
        }
        // Each eligible user is present only if their id is in presentList; with eligible users A
        // and B and presentList [A], the request holds A present and B absent.
        for(i in finalUsers.indices){
            val userDetailsItem = UserDetailsItem()
            userDetailsItem.present = presentList.contains(finalUsers.get(i)!!.users!!._id)
            userDetailsItem.userId = finalUsers.get(i)!!.users!!._id
            selectedUsers.add(userDetailsItem)
        }
        reqStoreAttendance.userDetails = selectedUsers
        userService.storeAttendance(token,reqStoreAttendance).enqueue(object : retrofit2.Callback<RepStoreAttendance?>{
            override fun onFailure(call: Call<RepStoreAttendance?>, t: Throwable) {
                Log.i("failed","failed")
                Toast.makeText(this@TakeAttendanceActivity, "Failed to record attendance", Toast.LENGTH_SHORT)
                    .show()
            }

            override fun onResponse(
                call: Call<RepStoreAttendance?>,
                response: Response<RepStoreAttendance?>
            ) {
                // 409 means the batch's attendance for the day is already stored; any other
                // non-200 reply is a failure.
                if(response.code() == 200){
                    Toast.makeText(this@TakeAttendanceActivity, "Attendance Recorded Successfully", Toast.LENGTH_SHORT)
                        .show()
                }else if(response.code() != 409){
                    Toast.makeText(this@TakeAttendanceActivity, "Failed to record attendance", Toast.LENGTH_SHORT)
                        .show()
                }else{
                    Toast.makeText(this@TakeAttendanceActivity, "Attendance Already Recorded", Toast.LENGTH_SHORT)
                        .show()
                }
            }
        })
    }

    /**
     * Loads the users of the given batch; the reply is handled by UsersInBatchCallback, given this
     * activity.
     */
    fun fetchUsersInBatch(batch: String) {
        val token = "Bearer " + Prefs.getString("token", " ")
        val reqBatchUsers = ReqBatchUsers()
        reqBatchUsers.batchId = batch
        userService.fetchUsersInBatch(token, reqBatchUsers).enqueue(UsersInBatchCallback(this))
    }

    /**
     * Loads the faculty member's batches for the stored organisation and fills the spinner from
     * them, then loads the first batch's users.
     */
    fun fetchFacultyBatches() {
        val token = "Bearer " + Prefs.getString("token", " ")
        val reqOrgBatches = ReqOrgBatches()
        reqOrgBatches.orgId = Prefs.getString("my_organization", "")
        userService.fetchBatchesForFaculty(token, reqOrgBatches)
            .enqueue(object : Callback<List<RespFacultyBatches>?> {
                override fun onFailure(call: Call<List<RespFacultyBatches>?>, t: Throwable) {
                    Log.i("failed", "failed")
                    pbAttendance.visibility = View.GONE
                    Toast.makeText(this@TakeAttendanceActivity, "No batches found", Toast.LENGTH_SHORT)
                        .show()
                }

                override fun onResponse(
                    call: Call<List<RespFacultyBatches>?>,
                    response: Response<List<RespFacultyBatches>?>
                ) {
                    // Faculty batches are converted to BatchesItem, with id copied into _id, so
                    // the spinner handler reads both lists the same way. An error reply has no
                    // body and is shown like an empty list.
                    val batchItemList = response.body() ?: emptyList()
                    val batchNameList = ArrayList<String>()
                    for (i in batchItemList.indices) {
                        batchNameList.add(batchItemList[i].name!!)
                        val batchesItem = BatchesItem()
                        batchesItem.name = batchItemList[i].name
                        batchesItem._id = batchItemList[i].id
                        batchList.add(batchesItem)
                    }
                    // With no batches, batchId keeps its earlier value, which at startup is empty,
                    // and the users call below still goes out with it.
                    if (batchItemList.isNotEmpty()) {
                        batchId = batchItemList[0].id!!
                    }
                    batchAdapter = ArrayAdapter(
                        this@TakeAttendanceActivity,
                        android.R.layout.simple_spinner_item,
                        batchNameList
                    )
                    batchAdapter!!.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                    findViewById<Spinner>(R.id.spBatch).adapter = batchAdapter
                    fetchUsersInBatch(batchId)
                    // Only an empty list hides the progress bar here; when batches exist, it stays
                    // visible after this callback returns.
                    if (batchNameList.isEmpty()) {
                        pbAttendance.visibility = View.GONE
                        Toast.makeText(
                            this@TakeAttendanceActivity,
                            "No batches found",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            })
    }

    /**
     * Loads every batch of the stored organisation for role 2 and fills the spinner, following the
     * same steps as the faculty loader.
     */
    fun fetchAttendanceBatches() {
        val token = "Bearer " + Prefs.getString("token", " ")
        val reqOrgBatches = ReqOrgBatches()
        reqOrgBatches.orgId = Prefs.getString("my_organization", "")
        userService.fetchBatchesInOrg(token, reqOrgBatches)
            .enqueue(object : Callback<RespOrgBatches?> {
                override fun onFailure(call: Call<RespOrgBatches?>, t: Throwable) {
                    Log.i("failed", "failed")
                    pbAttendance.visibility = View.GONE
                    Toast.makeText(this@TakeAttendanceActivity, "No batches found", Toast.LENGTH_SHORT)
                        .show()
                }

                override fun onResponse(
                    call: Call<RespOrgBatches?>,
                    response: Response<RespOrgBatches?>
                ) {
                    // Batches are added to the spinner only on a 200 reply; any other reply is
                    // reported like a failure.
                    if (response.code() == 200) {
                        val respOrgBatches = response.body()
                        val batchNameList = ArrayList<String>()
                        // The body and its batches list are asserted non-null, so a 200 reply
                        // without them throws here instead of showing "No batches found".
                        for (i in respOrgBatches!!.batches!!.indices) {
                            batchNameList.add(respOrgBatches.batches!![i].name!!)
                            batchList.add(respOrgBatches.batches!![i])
                        }
                        // The first batch is the spinner's initial position, so its id is the one
                        // whose users load first.
                        if (respOrgBatches.batches!!.isNotEmpty()) {
                            batchId = respOrgBatches.batches!![0]._id!!
                        }
                        batchAdapter = ArrayAdapter(
                            this@TakeAttendanceActivity,
                            android.R.layout.simple_spinner_item,
                            batchNameList
                        )
                        batchAdapter!!.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                        findViewById<Spinner>(R.id.spBatch).adapter = batchAdapter
                        fetchUsersInBatch(batchId)
                        if (batchNameList.isEmpty()) {
                            pbAttendance.visibility = View.GONE
                            Toast.makeText(
                                this@TakeAttendanceActivity,
                                "No batches found",
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    } else {
                        pbAttendance.visibility = View.GONE
                        Toast.makeText(this@TakeAttendanceActivity, "No batches found", Toast.LENGTH_SHORT)
                            .show()
                    }
                }
            })
    }

    /**
     * Writes the chosen date into the view as yyyy-MM-dd; Locale.US keeps the digits ASCII on any
     * device locale, and month index 2 prints as "03".
     */
    private fun updateStartDate(dateTV: TextView) {
        val myFormat = "yyyy-MM-dd"
        val sdf = SimpleDateFormat(myFormat, Locale.US)
        dateTV.text = sdf.format(myCalendar.time)
    }

    /**
     * Formats the same shared calendar as updateStartDate, so it would show whatever date was
     * picked last.
     */
    private fun updateEndDate(dateTV: TextView) {
        val myFormat = "yyyy-MM-dd"
        val sdf = SimpleDateFormat(myFormat, Locale.US)
        dateTV.text = sdf.format(myCalendar.time)
    }
}
