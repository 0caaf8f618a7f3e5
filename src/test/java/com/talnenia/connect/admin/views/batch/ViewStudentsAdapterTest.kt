/*
 * Robolectric tests of ViewStudentsAdapter in a bare FragmentActivity with a real RecyclerView.
 * The first test checks the names, the alternating row colours, the position, flag and action
 * codes that each control reports to BatchClick, and selectAll and reset. The second test checks
 * that, while a long list scrolls, ticks follow the students rather than the recycled views.
 */
package com.talnenia.connect.admin.views.batch

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.nbs.connect.R
import com.talnenia.connect.admin.model.batch.UsersItem
import com.talnenia.connect.admin.views.rows
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ViewStudentsAdapterTest {
    @After
    fun tearDown() {
        // Stopped after each test, so the next one can start Koin afresh.
        stopKoin()
    }

    @Test
    fun rowsReportTheirActionsAlternateColoursAndAreTickedTogether() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // Each item wraps a User that holds only a name.
        val students = listOf("Asha", "Ravi", "Meena").map { n -> UsersItem().apply { users = UsersItem.User().apply { name = n } } }
        val clicks = ArrayList<String>()
        // The 7 passed here comes back unchanged as the second onClick argument.
        val adapter = ViewStudentsAdapter(activity, 7, students, object : BatchClick {
            override fun onClick(position: Int, f: Int, action: Int) {
                clicks.add("$position/$f/$action")
            }
        })
        val rv = RecyclerView(activity).apply { layoutManager = LinearLayoutManager(activity); this.adapter = adapter }
        activity.setContentView(rv)
        fun ticks() = rv.rows().map { it.findViewById<CheckBox>(R.id.cbStudent).isChecked }

        val rows = rv.rows()
        assertEquals(listOf("Asha", "Ravi", "Meena"), rows.map { it.findViewById<TextView>(R.id.name).text.toString() })
        // Even rows get one colour and odd rows the other.
        assertEquals(listOf("#1e2532", "#171d28", "#1e2532").map { Color.parseColor(it) },
            rows.map { (it.findViewById<View>(R.id.rlStudents).background as ColorDrawable).color })
        // The action codes by control are cbStudent 0, btView 1, imgEdit 2, imgMsg 3 and
        // imgPassword 4, each reported with the row's position.
        listOf(R.id.cbStudent, R.id.btView, R.id.imgEdit, R.id.imgMsg, R.id.imgPassword).forEach { rows[1].findViewById<View>(it).performClick() }
        rows[2].findViewById<View>(R.id.imgMsg).performClick()
        assertEquals(listOf("1/7/0", "1/7/1", "1/7/2", "1/7/3", "1/7/4", "2/7/3"), clicks)

        // Only row 1 is ticked, by the cbStudent click above.
        assertEquals(listOf(false, true, false), ticks())
        adapter.selectAll()
        assertEquals(listOf(true, true, true), ticks())
        adapter.reset()
        assertEquals(listOf(false, false, false), ticks())
    }

    @Test
    fun aTickStaysWithItsStudentWhenRowsAreRecycled() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // 120 rows are more than the 1920-pixel screen holds, so scrolling reuses row views.
        val students = (1..120).map { n -> UsersItem().apply { users = UsersItem.User().apply { name = "S$n" } } }
        val adapter = ViewStudentsAdapter(activity, 0, students, object : BatchClick {
            override fun onClick(position: Int, f: Int, action: Int) {}
        })
        val rv = RecyclerView(activity).apply { layoutManager = LinearLayoutManager(activity); this.adapter = adapter }
        activity.setContentView(rv)
        /** The positions shown ticked while the list scrolls by [dy] a step, to one end and back. */
        fun tickedWhileScrolling(dy: Int) = (1..80).flatMap { step ->
            rv.scrollBy(0, if (step > 40) -dy else dy)
            // Collects the positions of rows shown ticked after each step, over 40 steps down and
            // 40 steps back.
            rv.rows().filter { it.findViewById<CheckBox>(R.id.cbStudent).isChecked }.map { rv.getChildAdapterPosition(it) }
        }.toSet()

        rv.rows()[0].findViewById<View>(R.id.cbStudent).performClick()
        // Only position 0 ever shows ticked, so a reused view never carries the tick to another
        // student.
        assertEquals(setOf(0), tickedWhileScrolling(150))
        adapter.selectAll()
        rv.rows()[1].findViewById<View>(R.id.cbStudent).performClick()
        // After selectAll, unticking position 1 must still hold when that row scrolls off and
        // back.
        assertEquals(false, 1 in tickedWhileScrolling(150))
    }
}
