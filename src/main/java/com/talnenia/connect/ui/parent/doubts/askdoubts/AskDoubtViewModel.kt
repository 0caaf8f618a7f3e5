/*
 * Posts subjectId to subject/chapters with the stored bearer token. On a 200 reply with a body, it
 * publishes the list through a LiveData that observers read via chapterList().
 */
package com.talnenia.connect.ui.parent.doubts.askdoubts

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.data.model.practice.Chapter
import com.talnenia.connect.retrofit.ApiUtils
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import timber.log.Timber

/**
 * Fetches the chapters of a subject into chapterList().
 */
class AskDoubtViewModel {
    private val chapters = MutableLiveData<List<Chapter>>()

    /**
     * Each call starts a new request. Replies arrive on the main thread through ApiUtils' callback
     * executor, which is why value can be set directly.
     */
    fun getChaptersInASubject(subjectId: String) {
        val token = "Bearer " + Prefs.getString("token", " ")
        ApiUtils.getUserService().fetchChapters(token, hashMapOf("subjectId" to subjectId))
            .enqueue(object : Callback<List<Chapter>> {
                override fun onResponse(call: Call<List<Chapter>>, response: Response<List<Chapter>>) {
                    val body = response.body()
                    // Any other code, or an empty body, changes nothing, so observers keep the
                    // list they had; even a 201 is ignored.
                    if (response.code() == 200 && body != null) {
                        chapters.value = body
                    }
                }

                // Network failures are only logged; nothing reaches observers.
                override fun onFailure(call: Call<List<Chapter>>, t: Throwable) {
                    Timber.d(t, "chapters not fetched")
                }
            })
    }

    fun chapterList(): LiveData<List<Chapter>> = chapters
}
