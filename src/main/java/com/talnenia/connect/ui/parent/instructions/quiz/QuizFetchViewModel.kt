/*
 * Posts an answer map as a JSON object to quiz/response with the stored bearer token; the map's
 * keys become the JSON field names.
 */
package com.talnenia.connect.ui.parent.instructions.quiz

import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.retrofit.ApiUtils
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Sends the learner's quiz answers to the server.
 */
class QuizFetchViewModel {

    fun sendResponseToServer(map: HashMap<String, Any>) {
        // Both callbacks do nothing, so the outcome of the send is never reported back to the
        // caller.
        ApiUtils.getUserService().storeQuizResponse("Bearer " + Prefs.getString("token", " "), map)
            .enqueue(object : Callback<Any> {
                override fun onResponse(call: Call<Any>, response: Response<Any>) {}

                override fun onFailure(call: Call<Any>, t: Throwable) {}
            })
    }
}
