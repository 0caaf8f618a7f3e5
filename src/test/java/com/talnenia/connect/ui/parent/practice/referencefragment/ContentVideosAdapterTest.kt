/*
 * Binds ContentVideosAdapter to a RecyclerView in a bare activity with three YouTube URLs of
 * different forms. It checks that each row's player is loaded with the id taken from its URL and
 * that tapping a row passes that row's URL to the adapter's callback. The player view used here
 * shows the loaded id as text in its first child, and that is how the ids are read back.
 */
package com.talnenia.connect.ui.parent.practice.referencefragment

import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.nbs.connect.R
import com.talnenia.connect.data.model.practice.Videos
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ContentVideosAdapterTest {
    @After
    fun tearDown() { stopKoin() }

    @Test
    fun eachRowLoadsItsVideoIdAndATapReportsItsUrl() {
        // Expected ids: watch?v=abc123&t=4 gives "abc123" with the &t part dropped,
        // youtu.be/Xy_z-9 gives "Xy_z-9", and embed/e7 gives "e7".
        val urls = listOf("https://www.youtube.com/watch?v=abc123&t=4", "https://youtu.be/Xy_z-9", "https://www.youtube.com/embed/e7")
        val tapped = mutableListOf<String>()
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val rv = RecyclerView(activity).apply {
            layoutManager = LinearLayoutManager(activity)
            adapter = ContentVideosAdapter(urls.map { Videos().apply { videoType = "youtube"; url = it } }) { tapped += it }
        }
        activity.setContentView(rv)
        // Laid out by hand, 3000 tall so all three rows are created.
        rv.measure(0, 0); rv.layout(0, 0, 1000, 3000)

        val players = (0 until rv.childCount).map { rv.getChildAt(it).findViewById<ViewGroup>(R.id.youtube_player_view) }
        // Child 0 is the TextView the player view adds, which holds the id handed to loadVideo.
        assertEquals(listOf("abc123", "Xy_z-9", "e7"), players.map { (it.getChildAt(0) as TextView).text.toString() })
        // Tapping row 1 must report urls[1] and nothing else.
        rv.getChildAt(1).performClick()
        assertEquals(listOf(urls[1]), tapped)
    }
}
