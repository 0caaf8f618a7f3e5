/*
 * Declares the server's POST endpoints as Retrofit calls, which ApiUtils turns into an
 * implementation. Every call takes the Authorization header value, which the callers here build as
 * "Bearer " plus the stored token, and a body that Gson writes as JSON. The paths are relative:
 * they join the base URL, and the interceptor then sets their host. Each method returns an
 * unstarted Call. Callers enqueue it and get the reply on the main thread through ApiUtils'
 * callback executor.
 */
package com.talnenia.connect.retrofit

import com.talnenia.connect.admin.model.attendance.RepStoreAttendance
import com.talnenia.connect.admin.model.attendance.ReqBatchUsers
import com.talnenia.connect.admin.model.attendance.ReqOrgBatches
import com.talnenia.connect.admin.model.attendance.ReqStoreAttendance
import com.talnenia.connect.admin.model.attendance.ReqViewAttendance
import com.talnenia.connect.admin.model.attendance.RespBatchUsers
import com.talnenia.connect.admin.model.attendance.RespOrgBatches
import com.talnenia.connect.admin.model.attendance.RespViewAttendance
import com.talnenia.connect.admin.model.content.ReqFolderUpdate
import com.talnenia.connect.admin.model.content.ReqStoreFolder
import com.talnenia.connect.admin.model.content.RespFolderUpdate
import com.talnenia.connect.admin.model.content.RespStoreFolder
import com.talnenia.connect.admin.model.enquiry.ReqFetchEnquiry
import com.talnenia.connect.admin.model.enquiry.ReqFetchOrgCourses
import com.talnenia.connect.admin.model.enquiry.ReqSendSms
import com.talnenia.connect.admin.model.enquiry.ReqStoreEnquiry
import com.talnenia.connect.admin.model.enquiry.RespFetchOrgCourses
import com.talnenia.connect.admin.model.enquiry.RespSendSms
import com.talnenia.connect.admin.model.enquiry.RespStoreEnquiry
import com.talnenia.connect.admin.model.event.ReqDeleteEvent
import com.talnenia.connect.admin.model.event.ReqEventCreate
import com.talnenia.connect.admin.model.event.ReqViewEvents
import com.talnenia.connect.admin.model.event.RespDeleteEvent
import com.talnenia.connect.admin.model.event.RespEventCreate
import com.talnenia.connect.data.model.practice.Chapter
import com.talnenia.connect.data.model.practice.ContentVideos
import com.talnenia.connect.model.RespFacultyBatches
import com.talnenia.connect.model.practice.ReqStorePractice
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

interface UserService {

    /**
     * The reply is a JSON array of attendance records, each holding its userDetails.
     */
    @POST("attendance/view")
    fun fetchBatchWiseUser(@Header("Authorization") token: String, @Body body: ReqViewAttendance): Call<List<RespViewAttendance>>

    /**
     * The outcome is carried by the HTTP status: the attendance screen shows a 409 with a
     * different message from other failures.
     */
    @POST("attendance/store")
    fun storeAttendance(@Header("Authorization") token: String, @Body body: ReqStoreAttendance): Call<RepStoreAttendance>

    @POST("batch/users")
    fun fetchUsersInBatch(@Header("Authorization") token: String, @Body body: ReqBatchUsers): Call<RespBatchUsers>

    /**
     * Takes the same request type as batch/org, but the reply is a bare JSON array of batches
     * rather than one object wrapping them.
     */
    @POST("batch/faculty")
    fun fetchBatchesForFaculty(@Header("Authorization") token: String, @Body body: ReqOrgBatches): Call<List<RespFacultyBatches>>

    @POST("batch/org")
    fun fetchBatchesInOrg(@Header("Authorization") token: String, @Body body: ReqOrgBatches): Call<RespOrgBatches>

    @POST("folder/store")
    fun storeFolder(@Header("Authorization") token: String, @Body body: ReqStoreFolder): Call<RespStoreFolder>

    @POST("folder/update")
    fun updateFolder(@Header("Authorization") token: String, @Body body: ReqFolderUpdate): Call<RespFolderUpdate>

    @POST("enquiry/store")
    fun storeEnquiry(@Header("Authorization") token: String, @Body body: ReqStoreEnquiry): Call<RespStoreEnquiry>

    /**
     * Each enquiry in the reply list is read into the same type that the store request sends.
     */
    @POST("enquiry/list")
    fun fetchEnquiry(@Header("Authorization") token: String, @Body body: ReqFetchEnquiry): Call<List<ReqStoreEnquiry>>

    @POST("course/org")
    fun fetchOrgCourses(@Header("Authorization") token: String, @Body body: ReqFetchOrgCourses): Call<RespFetchOrgCourses>

    @POST("sms/send")
    fun sendSms(@Header("Authorization") token: String, @Body body: ReqSendSms): Call<RespSendSms>

    @POST("event/create")
    fun createEvent(@Header("Authorization") token: String, @Body body: ReqEventCreate): Call<RespEventCreate>

    @POST("event/delete")
    fun deleteEvent(@Header("Authorization") token: String, @Body body: ReqDeleteEvent): Call<RespDeleteEvent>

    /**
     * Call<Any> leaves the reply untyped: Gson reads it into maps, lists, strings, doubles and
     * booleans, so callers must cast what they need.
     */
    @POST("event/list")
    fun viewEvents(@Header("Authorization") token: String, @Body body: ReqViewEvents): Call<Any>

    /**
     * The reply is untyped, as it is for event/list.
     */
    @POST("practice/response")
    fun storePracticeResponse(@Header("Authorization") token: String, @Body body: ReqStorePractice): Call<Any>

    /**
     * The map is written as one JSON object, with its keys as field names and each value
     * serialized by its own runtime type.
     */
    @POST("quiz/response")
    fun storeQuizResponse(@Header("Authorization") token: String, @Body body: HashMap<String, Any>): Call<Any>

    /**
     * The body is a string map such as subjectId to an id, and the reply is a JSON array of
     * chapters.
     */
    @POST("subject/chapters")
    fun fetchChapters(@Header("Authorization") token: String, @Body body: HashMap<String, String>): Call<List<Chapter>>

    /**
     * Takes the same kind of string map, here subtopicId to an id, and returns one ContentVideos
     * object.
     */
    @POST("subtopic/content")
    fun fetchContent(@Header("Authorization") token: String, @Body body: HashMap<String, String>): Call<ContentVideos>
}
