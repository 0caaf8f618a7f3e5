/*
 * Tests QuestionPASSAGEReviewFragment, which shows a graded passage question with its
 * sub-questions. sub() builds a sub-question with four options, one of them correct, plus the
 * learner's pick and marks. show() wraps the subs in passage "p" and adds the fragment to a bare
 * activity. marks() reads, for each option row, the names of the drawables set on its result icon
 * and its clickable block, so an assertion sees exactly which rows were painted and how.
 */
package com.talnenia.connect.ui.parent.analysis.fragments

import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import com.nbs.connect.R
import com.talnenia.connect.data.model.analysis.QuestionS
import com.talnenia.connect.data.model.quiz.Option
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class QuestionPASSAGEReviewFragmentTest {
    @After
    fun tearDown() { stopKoin() }

    /** Sub-question s (1-based) with options "sNoM", option [right] correct, the learner's [pick] and [marks]. */
    private fun sub(s: Int, right: Int, pick: Int?, marks: Double = 0.0) = QuestionS().apply {
        id = "s$s"; body = "Sub $s"; this.marks = marks
        options = (1..4).map { o -> Option().apply { id = "s${s}o$o"; value = "opt $o"; correct = o == right } }
        responses = listOfNotNull(pick?.let { "s${s}o$it" })
    }

    private fun show(vararg subs: QuestionS): View {
        val q = QuestionS().apply { id = "p"; body = "<p>Passage</p>"; questions = subs.toList() }
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction()
            .add(android.R.id.content, QuestionPASSAGEReviewFragment.newInstance(q, 3, false)).commitNow()
        return activity.findViewById(android.R.id.content)
    }

    /**
     * Looks up a view id by its resource name, because the per-option ids are built from the
     * sub-question and option numbers.
     */
    private fun res(v: View, name: String) = v.resources.getIdentifier(name, "id", "com.nbs.connect")

    /** Each option row of sub-question [s] as "icon/background" drawable names ("-" when unset). */
    private fun View.marks(s: Int) = (1..4).map { o ->
        val icon = findViewById<ImageView>(res(this, "correct_or_not_q${s}_op$o")).drawable
        val back = findViewById<View>(res(this, "q${s}option${o}_click_web")).background
        // createdFromResId gives the resource a shadowed drawable was loaded from, which is turned
        // back into its entry name.
        listOf(icon, back).joinToString("/") { d -> d?.let { resources.getResourceEntryName(shadowOf(it).createdFromResId) } ?: "-" }
    }

    @Test
    fun withNothingAnsweredTheCorrectOptionsAreMarked() {
        val v = show(sub(1, 2, null), sub(2, 4, null))
        assertEquals("<p>Passage</p>", shadowOf(v.findViewById<WebView>(R.id.passage_html)).lastLoadData.data)
        // With two sub-questions the second block is shown and the third stays hidden.
        assertEquals(View.VISIBLE, v.findViewById<View>(R.id.second_mcq).visibility)
        assertEquals(View.GONE, v.findViewById<View>(R.id.third_mcq).visibility)
        assertEquals(listOf("-/-", "correct_green/show_right", "-/-", "-/-"), v.marks(1))
        assertEquals(listOf("-/-", "-/-", "-/-", "correct_green/show_right"), v.marks(2))
    }

    @Test
    fun picksAreGreenAboveTwoMarksElseRedAndAnUnansweredOneShowsItsCorrectOption() {
        val v = show(sub(1, 1, null), sub(2, 3, 3, 4.0), sub(3, 2, 4, 2.0), sub(4, 1, 1, 0.0))
        assertEquals(listOf("correct_green/show_right", "-/-", "-/-", "-/-"), v.marks(1))
        assertEquals(listOf("-/-", "-/-", "correct_green/show_right", "-/-"), v.marks(2))
        // Sub 3 picked option 4, which is wrong: that row is painted mark_incorrect/show_wrong,
        // while the correct option 2 is painted green.
        assertEquals(listOf("-/-", "correct_green/show_right", "-/-", "mark_incorrect/show_wrong"), v.marks(3))
        // A correct pick scored at 0 is painted red, then the correct-answer pass paints it green.
        assertEquals(listOf("correct_green/show_right", "-/-", "-/-", "-/-"), v.marks(4))
    }
}
