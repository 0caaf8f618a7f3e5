/*
 * Builds one Retrofit UserService whose requests all pass through an OkHttp interceptor. Just
 * before each request is sent, the interceptor rewrites its scheme, host and port from the
 * connect.api.url property. The paths declared in UserService stay fixed while the target can
 * change between requests.
 */
package com.talnenia.connect.retrofit

import android.os.Handler
import android.os.Looper
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The server's address is a setting: the system property "connect.api.url", read at each request,
 * defaulting to the stand-in server of stubs/ on this machine.
 */
object ApiUtils {
    const val DEFAULT_BASE_URL = "http://localhost:3000/"

    private val client = OkHttpClient.Builder().addInterceptor { chain ->
        val base = HttpUrl.get(System.getProperty("connect.api.url", DEFAULT_BASE_URL))
        // Only the scheme, host and port are replaced and the request keeps its own path, so a
        // path written in the setting is dropped.
        val url = chain.request().url().newBuilder()
            .scheme(base.scheme()).host(base.host()).port(base.port()).build()
        chain.proceed(chain.request().newBuilder().url(url).build())
    }.build()

    @JvmField
    val userService: UserService = Retrofit.Builder()
        .baseUrl(DEFAULT_BASE_URL)
        .client(client)
        // Replies are handled on the main thread, as on a device.
        .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(UserService::class.java)

    fun getUserService(): UserService = userService
}
