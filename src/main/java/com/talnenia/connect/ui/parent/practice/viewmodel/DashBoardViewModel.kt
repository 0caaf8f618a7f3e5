/*
 * Posts subtopicId to subtopic/content and sends the outcome to one of two LiveData. A 200 reply
 * with a body goes to contentData; anything else becomes a message in subjectError(). Each call
 * sets only one of them, so observers should watch both.
 */
package com.talnenia.connect.ui.parent.practice.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.data.model.practice.ContentVideos
import com.talnenia.connect.retrofit.ApiUtils
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Fetches the content and videos of a subtopic into contentData; failures go to subjectError().
 */
class DashBoardViewModel {
    private val content = MutableLiveData<ContentVideos>()
    private val error = MutableLiveData<String>()
    /**
     * A read-only view of content, so only this class can set it.
     */
    val contentData: LiveData<ContentVideos> = content

    /**
     * Replies are delivered on the main thread, which allows the direct value assignments below.
     */
    fun getContentForSubTopicId(id: String) {
        val token = "Bearer " + Prefs.getString("token", " ")
        ApiUtils.getUserService().fetchContent(token, hashMapOf("subtopicId" to id))
            .enqueue(object : Callback<ContentVideos> {
                override fun onResponse(call: Call<ContentVideos>, response: Response<ContentVideos>) {
                    val body = response.body()
                    // A 200 with no body counts as a failure: it yields "Failed to load content
                    // (200)".
                    if (response.code() == 200 && body != null) {
                        content.value = body
                    } else {
                        error.value = "Failed to load content (${response.code()})"
                    }
                }

                // Reached when no HTTP reply arrives at all, for example on a connection error,
                // rather than on an error status.
                override fun onFailure(call: Call<ContentVideos>, t: Throwable) {
                    error.value = "Failed to load content: ${t.message}"
                }
            })
    }

    fun subjectError(): LiveData<String> = error
}
