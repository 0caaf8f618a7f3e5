/*
 * Adds ContentFragment with a subtopic id argument to a bare activity and checks the content
 * request, the listed titles and the failure path. show returns the rv_books list. The reply is
 * queued first, because the fragment asks for content as it is created. The failure test plants a
 * Timber tree that records messages, so the logged error can be waited for and compared.
 */
package com.talnenia.connect.ui.parent.practice.referencefragment

import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.nbs.connect.R
import com.talnenia.connect.TestServer
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import timber.log.Timber

@RunWith(RobolectricTestRunner::class)
class ContentFragmentTest {
    @get:Rule
    val api = TestServer()

    private fun show(): RecyclerView {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction()
            .add(android.R.id.content, ContentFragment().apply { arguments = bundleOf("subtopic" to "st1") }).commitNow()
        return activity.findViewById(R.id.rv_books)
    }

    @Test
    fun theSubtopicsContentTitlesAreListed() {
        api.reply("""{"content":[{"title":"Vectors"},{"title":"Forces"}],"videos":[]}""")
        val rv = show()
        val (path, body) = api.request()
        // The "subtopic" argument "st1" reaches the server as subtopicId.
        assertEquals("/subtopic/content" to "st1", path to body.getString("subtopicId"))
        // The adapter is set only once the reply is handled, so the rows are read after that.
        api.idleUntil { rv.adapter != null }
        // Laid out by hand so the RecyclerView creates rows without a real layout pass.
        rv.measure(0, 0); rv.layout(0, 0, 1000, 2000)
        assertEquals(listOf("Vectors", "Forces"),
            (0 until rv.childCount).map { rv.getChildAt(it).findViewById<TextView>(R.id.content_name).text.toString() })
    }

    @Test
    fun aFailedFetchReachesTheErrorObserver() {
        val logged = mutableListOf<String>()
        val tree = object : Timber.Tree() {
            // Keeps only the message text, so the assert below compares exact strings.
            override fun log(priority: Int, tag: String?, message: String, t: Throwable?) { logged += message }
        }
        Timber.plant(tree)
        try {
            api.reply("{}", 500)
            val rv = show()
            // Waits for the failure to be logged instead of for a fixed time.
            api.idleUntil { logged.isNotEmpty() }
            // A 500 reply gives exactly this one message, and no adapter is ever set.
            assertEquals(listOf("list Failed to load content (500)"), logged)
            assertEquals(null, rv.adapter)
        } finally {
            // Removed in finally so the tree does not collect logs from later tests.
            Timber.uproot(tree)
        }
    }
}
