/*
 * Opens FullCourseActivity under Robolectric with a subject name and id in the intent and checks
 * its toolbar, recently studied cards and chapter list. open seeds the Hawk key recently_studied
 * first, because the activity reads it while it is being set up; the chapters reply is queued
 * before open, because setup sends that request. The helpers read a view's text or visibility by
 * id.
 */
package com.talnenia.connect.ui.parent.practice.fullcourse

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.nbs.connect.R
import com.orhanobut.hawk.Hawk
import com.talnenia.connect.TestServer
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FullCourseActivityTest {
    @get:Rule
    val api = TestServer()

    /**
     * A null list leaves whatever Hawk already holds, which is why the second test deletes the key
     * before open(null).
     */
    private fun open(recent: List<String>?): FullCourseActivity {
        recent?.let { Hawk.put("recently_studied", it) }
        val intent = Intent().putExtra("name", "Physics").putExtra("_id", "sub1")
        return Robolectric.buildActivity(FullCourseActivity::class.java, intent).setup().get()
    }

    private fun FullCourseActivity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun FullCourseActivity.shown(id: Int) = findViewById<View>(id).visibility

    @Test
    fun theCourseShowsItsNameRecentSubjectsAndTheServersChapters() {
        api.reply("""[{"_id":"c1","name":"Motion"},{"_id":"c2","name":"Waves"}]""")
        val a = open(listOf("Algebra", "Optics"))
        val (path, body) = api.request()
        // The intent's _id "sub1" is posted as subjectId.
        assertEquals("/subject/chapters" to "sub1", path to body.getString("subjectId"))
        // Hiding the progress view marks the end of loading, so the screen is read only after
        // that.
        api.idleUntil { a.shown(R.id.progress) == View.GONE }

        // The toolbar shows the intent's name, the two recent cards show the stored list in order,
        // and the heading reads "Recently Studied" when the list has items.
        assertEquals(listOf("Physics", "Algebra", "Optics", "Recently Studied"),
            listOf(R.id.tvToolbarHeading, R.id.subjectName, R.id.subjectName2, R.id.recent_heading).map { a.text(it) })
        assertEquals(listOf(View.VISIBLE, View.VISIBLE, View.GONE, View.GONE),
            listOf(R.id.hsv, R.id.cardView2, R.id.progress, R.id.false_layout).map { a.shown(it) })
        val rv = a.findViewById<RecyclerView>(R.id.chaptersRecyclerview)
        // Robolectric runs no layout pass of its own, so measuring and laying out by hand is what
        // makes the RecyclerView create its rows; 1000 by 2000 fits both.
        rv.measure(0, 0); rv.layout(0, 0, 1000, 2000)
        // Chapters are numbered from 1 in the order the server sent them.
        assertEquals(listOf("Chapter 1: Motion", "Chapter 2: Waves"),
            (0 until rv.childCount).map { rv.getChildAt(it).findViewById<TextView>(R.id.chapter_name).text.toString() })
    }

    @Test
    fun oneRecentSubjectHidesTheSecondCardAndNoneHidesTheRecentRow() {
        // Two replies, because each of the two opens sends its own chapters request.
        repeat(2) { api.reply("[]") }
        val one = open(listOf("Algebra"))
        assertEquals("Algebra", one.text(R.id.subjectName))
        // With one stored subject the second card is hidden while the row stays visible.
        assertEquals(View.GONE, one.shown(R.id.cardView2))
        assertEquals(View.VISIBLE, one.shown(R.id.hsv))

        Hawk.delete("recently_studied")
        val none = open(null)
        // With nothing stored, the heading becomes "Chapters" and the recent row is hidden.
        assertEquals("Chapters", none.text(R.id.recent_heading))
        assertEquals(View.GONE, none.shown(R.id.hsv))
    }
}
