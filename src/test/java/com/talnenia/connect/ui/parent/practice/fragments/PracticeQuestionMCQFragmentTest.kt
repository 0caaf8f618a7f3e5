/*
 * Drives PracticeQuestionMCQFragment under Robolectric with a four-option question whose second
 * option is right, then clicks option and submit views and checks what follows. show builds a
 * fresh activity, adds the fragment as question 5 and keeps it in page. The View extensions read
 * option background colours, correct-answer frame visibility and the Constants answer counters. A
 * server reply is queued before the click that posts, and request() then gives the path and JSON
 * body that were sent. The test instance subscribes to EventBus to record NextQueEvent and
 * PauseTimer in the order they arrive.
 */
package com.talnenia.connect.ui.parent.practice.fragments

import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.Button
import androidx.fragment.app.FragmentActivity
import com.nbs.connect.R
import com.talnenia.connect.TestServer
import com.talnenia.connect.data.model.quiz.Option
import com.talnenia.connect.data.model.quiz.QuestionPractice
import com.talnenia.connect.data.model.quiz.QuizUserResponse
import com.talnenia.connect.persistance.dao.ApplicationDao
import com.talnenia.connect.utils.Constants
import com.talnenia.connect.utils.Utils
import com.talnenia.connect.utils.events.NextQueEvent
import com.talnenia.connect.utils.events.PauseTimer
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class PracticeQuestionMCQFragmentTest {
    @get:Rule
    val api = TestServer()
    /**
     * Filled by the two subscribers only while this instance is registered; only the first test
     * registers, so in the others it stays empty.
     */
    private val events = mutableListOf<String>()

    @Subscribe
    fun on(e: NextQueEvent) { events += "next" }

    @Subscribe
    fun on(e: PauseTimer) { events += "pause" }

    /**
     * Runs after every test; the default EventBus outlives the test instance, so unregistering
     * keeps it from holding this instance and delivering events to it later.
     */
    @After
    fun off() = EventBus.getDefault().unregister(this)

    /**
     * Both lists are in option order, so index 2 always means option 3 and its frame.
     */
    private val options = listOf(R.id.option1_html, R.id.option2_html, R.id.option3_html, R.id.option4_html)
    private val frames = listOf(R.id.corrFrame_1, R.id.corrFrame_2, R.id.corrFrame_3, R.id.corrFrame_4)

    /** Question [qid] with options o1..o4, o2 the right one, shown as question 5. */
    private fun show(qid: String): View {
        // Each option o gets id "o$o" and value o + 2: for o = 2 that gives id "o2", value "4",
        // correct true, and it is the only correct one.
        val q = QuestionPractice().apply {
            id = qid; body = "2 + 2?"; solution = "<p>Four</p>"
            options = (1..4).map { o -> Option().apply { id = "o$o"; value = "${o + 2}"; correct = o == 2 } }
        }
        // A new activity on every call, so a second show in the same test leaves page and the
        // returned view on the newer fragment.
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // Kept in page so the timer test can call setMenuVisibility on the fragment directly.
        page = PracticeQuestionMCQFragment.newInstance(q, 5)
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, page).commitNow()
        // The content root is returned, and every later findViewById searches under it.
        return activity.findViewById(android.R.id.content)
    }

    /**
     * Set only by show, so using it in a test before show throws.
     */
    private lateinit var page: PracticeQuestionMCQFragment

    /**
     * Robolectric's WebView shadow records the colour passed to setBackgroundColor, which is what
     * these lists compare.
     */
    private fun View.colours() = options.map { shadowOf(findViewById<WebView>(it)).backgroundColor }
    /**
     * Resolves a colour resource to its ARGB int so it can be compared with the recorded
     * backgrounds.
     */
    private fun View.colour(c: Int) = context.getColor(c)
    private fun View.frames() = frames.map { findViewById<View>(it).visibility }
    /**
     * Counters are read before acting and compared as deltas, since they are shared static values
     * that the first two tests both change.
     */
    private fun counts() = Constants.RIGHT_COUNT to Constants.INCORRECT_COUNT

    @Test
    fun submittingAWrongPickShowsTheSolutionMarksBothAndStoresTheResponse() {
        // Only this test registers, so only here are the pause and next events recorded.
        EventBus.getDefault().register(this)
        // The attempt id held by the Utils from Koin is what the body later carries as
        // practiceAttemptId "pa1".
        GlobalContext.get().get<Utils>().currentAttemptId = "pa1"
        val (right, wrong) = counts()
        val v = show("q1")
        // Picking option 3 turns index 2 to the selected colour and leaves the other three white.
        v.findViewById<View>(R.id.option3_click_web).performClick()
        val white = v.colour(R.color.white)
        assertEquals(listOf(white, white, v.colour(R.color.selected_pratice_color), white), v.colours())

        // Queued before the submit click, which is what sends the request.
        api.reply("{}")
        val submit = v.findViewById<Button>(R.id.submit_answer)
        submit.performClick()
        assertEquals(View.VISIBLE, v.findViewById<View>(R.id.solution_textView).visibility)
        assertEquals("<p>Four</p>", shadowOf(v.findViewById<WebView>(R.id.load_answer)).lastLoadData.data)
        // After a wrong pick only the right option's frame (index 1, option 2) is shown, while the
        // picked option 3 turns the incorrect colour.
        assertEquals(listOf(View.GONE, View.VISIBLE, View.GONE, View.GONE), v.frames())
        assertEquals(v.colour(R.color.incorrect_color), v.colours()[2])
        assertEquals(right to wrong + 1, counts())
        // The same button now reads "Next"; its second click at the end moves on instead of
        // submitting again.
        assertEquals("Next", submit.text.toString())
        val (path, body) = api.request()
        assertEquals("/practice/response", path)
        // The options field is a JSON array of the picked ids, so its text is ["o3"].
        assertEquals(listOf("[\"o3\"]", "pa1", "q1", "MCQ", "1"),
            listOf("options", "practiceAttemptId", "questionId", "questionType", "responseTime").map { body.get(it).toString() })

        // A second click fires PauseTimer and then NextQueEvent, and the list keeps that order.
        submit.performClick()
        assertEquals(listOf("pause", "next"), events)
    }

    @Test
    fun aRightPickScoresRightAndNothingPickedScoresNothingAndSendsNothing() {
        // A single reply for both questions: the empty submit must not use it, so it is left for
        // q-right.
        api.reply("{}")
        val (right, wrong) = counts()
        val none = show("q-none")
        // Submitting with nothing picked leaves both counters unchanged but still reveals the
        // right option's frame.
        none.findViewById<View>(R.id.submit_answer).performClick()
        assertEquals(right to wrong, counts())
        assertEquals(listOf(View.GONE, View.VISIBLE, View.GONE, View.GONE), none.frames())

        val v = show("q-right")
        v.findViewById<View>(R.id.option2_click_web).performClick()
        v.findViewById<View>(R.id.submit_answer).performClick()
        assertEquals(right + 1 to wrong, counts())
        assertEquals(v.colour(R.color.correct_color), v.colours()[1])
        // A right pick shows no frames, only option 2's correct colour.
        assertEquals(listOf(View.GONE, View.GONE, View.GONE, View.GONE), v.frames())
        // Drains every request the server got; takeRequest gives null after 500 ms with none left,
        // which ends the sequence, so ["q-right"] proves q-none posted nothing.
        val sent = generateSequence { api.server.takeRequest(500, TimeUnit.MILLISECONDS) }
            .map { org.json.JSONObject(it.body.readUtf8()).optString("questionId") }.toList()
        assertEquals(listOf("q-right"), sent)
    }

    @Test
    fun aStoredAnswerIsColouredAgainWhenTheFragmentIsBuilt() {
        // The response stored through the DAO from Koin before the fragment exists, with status 1
        // and option o4, is what colours index 3 on build with no click.
        GlobalContext.get().get<ApplicationDao>()
            .updateUserResponse(QuizUserResponse().apply { ques_id = "q1"; ques_status = 1; optionId = "o4" })
        val v = show("q1")
        val white = v.colour(R.color.white)
        assertEquals(listOf(white, white, white, v.colour(R.color.selected_pratice_color)), v.colours())
    }

    @Test
    fun theTimerCountsOnceAndOnlyWhileTheQuestionIsShown() {
        // With TestScheduler as the computation scheduler, time moves only when advanceTimeBy is
        // called.
        val clock = TestScheduler()
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        try {
            val v = show("q1")
            // Moves the virtual clock and then idles the main looper so work posted to the main
            // thread runs before the next step.
            fun wait(seconds: Long) = clock.advanceTimeBy(seconds, TimeUnit.SECONDS).also { shadowOf(Looper.getMainLooper()).idle() }
            page.setMenuVisibility(true)
            // The repeated true must not start a second count.
            page.setMenuVisibility(true)
            wait(2)
            page.setMenuVisibility(false)
            wait(5)
            page.setMenuVisibility(true)
            wait(1)
            api.reply("{}")
            v.findViewById<View>(R.id.option2_click_web).performClick()
            v.findViewById<View>(R.id.submit_answer).performClick()
            // The leading 1 matches what the first test gets without any waiting; the 2 and 1
            // seconds come while visible, and the 5 seconds hidden add nothing.
            assertEquals(1 + 2 + 1, api.request().second.getInt("responseTime"))
        } finally {
            // In finally, so later tests get the normal schedulers even when an assertion fails.
            RxJavaPlugins.reset()
        }
    }
}
