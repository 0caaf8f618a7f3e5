/*
 * JUnit rule that wraps one MockWebServer per test. before() starts the server, points
 * connect.api.url at it and commits the token, organisation and role prefs the screens read.
 * after() shuts the server down and stops Koin, so the next test's app can start it again. Tests
 * queue replies with reply() or a Dispatcher, read what was sent with request(), and run the main
 * looper with idleUntil(), because Retrofit callbacks are posted there.
 */
package com.talnenia.connect

import android.os.Looper
import android.preference.PreferenceManager
import androidx.test.core.app.ApplicationProvider
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.json.JSONObject
import org.junit.rules.ExternalResource
import org.koin.core.context.stopKoin
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit

/**
 * A test's server: a MockWebServer that the app reaches through the "connect.api.url" setting,
 * with the preferences the login would write; https goes nowhere off this machine. Stops Koin
 * after each test.
 */
class TestServer(private val role: Int = 2) : ExternalResource() {
    /**
     * role defaults to 2, and each test can pass another value through the constructor.
     */
    val server = MockWebServer()

    override fun before() {
        server.start()
        // ApiUtils reads this property on every request, so setting it here redirects even a
        // service built in an earlier test.
        System.setProperty("connect.api.url", server.url("/").toString())
        // The course screen's banner URLs are fixed https addresses: send them to a closed port here.
        System.setProperty("https.proxyHost", "127.0.0.1")
        System.setProperty("https.proxyPort", "9")
        // commit rather than apply, so the values are written before the activity under test reads
        // them.
        PreferenceManager.getDefaultSharedPreferences(ApplicationProvider.getApplicationContext())
            .edit().putString("token", "t0k").putString("my_organization", "org1").putInt("user_role", role).commit()
    }

    override fun after() {
        server.shutdown()
        stopKoin()
    }

    /**
     * Queued replies are served in order, one per request, while no other dispatcher is installed.
     */
    fun reply(body: String, code: Int = 200) = server.enqueue(MockResponse().setResponseCode(code).setBody(body))

    /** The next request the app sent, as path and JSON body. */
    fun request(): Pair<String, JSONObject> {
        // Waits up to 5 s; if nothing arrives, !! throws and the test fails.
        val r: RecordedRequest = server.takeRequest(5, TimeUnit.SECONDS)!!
        // An empty body is read as {}, so a request without JSON still yields an object.
        return r.path to JSONObject(r.body.readUtf8().ifEmpty { "{}" })
    }

    /** Runs the main looper until [done] holds (replies are handled there), at most 5 s. */
    fun idleUntil(done: () -> Boolean) {
        // The sleep gives OkHttp's thread time to receive the reply and post its callback between
        // idles.
        val deadline = System.currentTimeMillis() + 5000
        while (!done() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        // A last idle runs whatever is already queued, even when done held at once or the deadline
        // passed, so idleUntil { true } just drains the looper once.
        shadowOf(Looper.getMainLooper()).idle()
    }
}
