/*
 * MockWebServer dispatcher for the admin screen tests: it keeps a reply table by path and a log of
 * every request. The helpers around it wait for toasts, drive date pickers and lay out lists, so a
 * test can act and then read what the screen did.
 */
package com.talnenia.connect.admin.views

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.preference.PreferenceManager
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.talnenia.connect.TestServer
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import org.json.JSONObject
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * Answers each path with the reply last set for it, so calls a screen starts together get their
 * own answers whatever order they arrive in; keeps every request's path and JSON body.
 */
class Routes(private val ts: TestServer) : Dispatcher() {
    /**
     * Keys include the leading slash, as RecordedRequest.path does.
     */
    private val replies = HashMap<String, MockResponse>()
    /**
     * Every request in arrival order, unanswered ones included, as pairs of path and body.
     */
    private val sent = ArrayList<Pair<String, JSONObject>>()

    init {
        // Installing itself as the dispatcher replaces the server's queue, so TestServer.reply()
        // has no effect once a Routes exists.
        ts.server.dispatcher = this
    }

    /**
     * dispatch runs on the server's threads while tests call on() and to() on the test thread,
     * hence the shared lock.
     */
    @Synchronized
    fun on(path: String, body: String, code: Int = 200): Routes = apply {
        // Setting a path again replaces its reply for later requests: on("batch/users", a) then
        // on("batch/users", b) serves b to the next fetch.
        replies["/$path"] = MockResponse().setResponseCode(code).setBody(body)
    }

    @Synchronized
    override fun dispatch(request: RecordedRequest): MockResponse {
        // The request is recorded before it is answered, so unknown paths still show up in to().
        sent.add(request.path to JSONObject(request.body.readUtf8().ifEmpty { "{}" }))
        // A path with no reply gets a 404, which the app sees as a failed response.
        return replies[request.path] ?: MockResponse().setResponseCode(404)
    }

    /** The bodies sent to [path] so far. */
    @Synchronized
    fun to(path: String): List<JSONObject> = sent.filter { it.first == "/$path" }.map { it.second }

    /** The toast that [action] leads to, once the replies it waits for are handled. */
    fun toastAfter(action: () -> Unit): String {
        // Reset first, so a toast from an earlier step is not taken as this action's result.
        ShadowToast.reset()
        action()
        // Waits until some toast exists, which covers toasts that appear only after a reply is
        // handled.
        ts.idleUntil { ShadowToast.getTextOfLatestToast() != null }
        return ShadowToast.getTextOfLatestToast()
    }

    /** Clicks [card], lets [set] change the date picker it opens (today otherwise) and confirms. */
    fun pickDate(card: View, set: DatePickerDialog.() -> Unit = {}) {
        // The click must open a DatePickerDialog, or the cast below throws.
        card.performClick()
        (ShadowDialog.getLatestDialog() as DatePickerDialog).run { set(); getButton(DialogInterface.BUTTON_POSITIVE).performClick() }
        // Drains the looper once, so work started by confirming the date has run.
        ts.idleUntil { true }
    }
}

/** Stores the user_role the (absent) login would. */
fun role(role: Int) = PreferenceManager.getDefaultSharedPreferences(ApplicationProvider.getApplicationContext()).edit().putInt("user_role", role).commit()

/** Lays the list out on a phone-sized screen and gives its rows. */
fun RecyclerView.rows(): List<View> {
    // Measuring and laying out at 1080×1920 makes RecyclerView bind rows; only the rows that fit
    // become children.
    measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
    layout(0, 0, 1080, 1920)
    // Returns the bound child views in screen order, not every item in the adapter.
    return (0 until childCount).map { getChildAt(it) }
}
