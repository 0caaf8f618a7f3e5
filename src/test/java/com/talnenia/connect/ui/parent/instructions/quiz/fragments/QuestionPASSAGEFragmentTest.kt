/*
 * Tests QuestionPASSAGEFragment, the quiz page that shows a passage with up to four
 * multiple-choice sub-questions. Each tap on an option block posts to quiz/response through
 * TestServer: api.reply queues an answer before the tap, and api.request returns the path and JSON
 * body sent. The pick is also stored through ApplicationDao. The test class subscribes itself on
 * EventBus to count NextQueEvent posts and unregisters after each test. Pages are rebuilt with
 * show() or by detaching and attaching the fragment, to check that picks come back and that
 * sub-question ids are not stored twice.
 */
package com.talnenia.connect.ui.parent.instructions.quiz.fragments

import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.connect.talnenia.R
import com.talnenia.connect.TestServer
import com.talnenia.connect.data.model.quiz.Option
import com.talnenia.connect.data.model.quiz.Question
import com.talnenia.connect.data.model.quiz.QuizUserResponse
import com.talnenia.connect.persistance.dao.ApplicationDao
import com.talnenia.connect.utils.Utils
import com.talnenia.connect.utils.events.NextQueEvent
import com.orhanobut.hawk.Hawk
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
class QuestionPASSAGEFragmentTest {
    @get:Rule
    val api = TestServer()
    private val events = mutableListOf<Any>()
    /**
     * Read from Koin on every use, so it is always the DAO of the current test's context.
     */
    private val dao get() = GlobalContext.get().get<ApplicationDao>()

    @Subscribe
    fun on(e: NextQueEvent) { events += e }

    @After
    fun off() = EventBus.getDefault().unregister(this)

    /**
     * Option blocks in sub-question order, four per sub-question, so index i is sub-question
     * i/4+1, option i%4+1; for example, 6 is q2 option 3.
     */
    private val ids = listOf(R.id.q1option1_click_web, R.id.q1option2_click_web, R.id.q1option3_click_web, R.id.q1option4_click_web,
        R.id.q2option1_click_web, R.id.q2option2_click_web, R.id.q2option3_click_web, R.id.q2option4_click_web,
        R.id.q3option1_click_web, R.id.q3option2_click_web, R.id.q3option3_click_web, R.id.q3option4_click_web,
        R.id.q4option1_click_web, R.id.q4option2_click_web, R.id.q4option3_click_web, R.id.q4option4_click_web)

    /** The passage "p" with [n] sub-questions "s1".."sn", options "sNoM", and the rows the quiz host seeds. */
    private fun passage(n: Int) = Question().apply {
        id = "p"; questionType = "PASSAGE"; body = "A plain passage"
        questions = (1..n).map { s ->
            Question().apply {
                // One body is wrapped in tags and one is not, and the same goes for the options.
                // This lets the test see both the markup loaded as it is and the text wrapped with
                // getHtmlString.
                id = "s$s"; body = if (s == 1) "<p>First?</p>" else "Second & more?"
                options = (1..4).map { o -> Option().apply { id = "s${s}o$o"; value = if (o == 1) "<b>yes</b>" else "no $o" } }
            }
        }
        (listOf(id) + questions.map { it.id }).forEach { dao.updateUserResponse(QuizUserResponse().apply { ques_id = it }) }
    }

    private lateinit var page: QuestionPASSAGEFragment

    private fun show(q: Question, no: Int, last: Boolean): View {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        page = QuestionPASSAGEFragment.newInstance(q, no, last, ArrayList(), ArrayList())
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, page).commitNow()
        return activity.findViewById(android.R.id.content)
    }

    private fun View.data(id: Int) = shadowOf(findViewById<WebView>(id)).lastLoadData.data
    /** The option blocks (by position in [ids]) that show option_clicked. */
    private fun View.picked() = ids.indices.filter {
        // The drawable id comes from com.nbs.connect.R, while the view ids come from the imported
        // R.
        shadowOf(findViewById<View>(ids[it]).background).createdFromResId == com.nbs.connect.R.drawable.option_clicked
    }

    @Test
    fun answeringASubQuestionHighlightsSendsAndStoresThePick() {
        EventBus.getDefault().register(this)
        val utils = GlobalContext.get().get<Utils>()
        // These ids come back as attemptId and quizId in the posted body.
        utils.currentAttemptId = "att1"; utils.currentQuizId = "quiz1"
        val v = show(passage(2), 1, true)

        assertEquals(utils.getHtmlString("A plain passage"), v.data(R.id.passage_html))
        assertEquals("<p>First?</p>", v.data(R.id.question1_html))
        assertEquals(utils.getHtmlString("Second & more?"), v.data(R.id.question2_html))
        assertEquals("<b>yes</b>", v.data(R.id.q2option1_html))
        assertEquals(utils.getHtmlString("no 4"), v.data(R.id.q2option4_html))
        assertEquals(listOf(View.VISIBLE, View.VISIBLE, View.GONE, View.GONE),
            listOf(R.id.first_mcq, R.id.second_mcq, R.id.third_mcq, R.id.fourth_mcq).map { v.findViewById<View>(it).visibility })
        assertEquals("1", v.findViewById<TextView>(R.id.tv_queNo).text.toString())
        // On page number 1 the previous button is hidden.
        assertEquals(View.GONE, v.findViewById<View>(R.id.que_prev).visibility)

        api.reply("{}")
        v.findViewById<View>(R.id.q1option2_click_web).performClick()
        val (path, body) = api.request()
        assertEquals("/quiz/response", path)
        // The first answer reports a responseTime of 1 and sends the option's value as answer,
        // here "no 2".
        assertEquals(listOf("att1", "s1", "MCQ", "1", "[\"s1o2\"]", "no 2", "quiz1"),
            listOf("attemptId", "questionId", "questionType", "responseTime", "options", "answer", "quizId").map { body.get(it).toString() })
        assertEquals(listOf(1), v.picked())
        // The sub-question row gets status 1 and the picked option's id.
        assertEquals(1 to "s1o2", dao.getQuestionStatusById("s1")!!.let { it.ques_status to it.optionId })

        api.reply("{}")
        v.findViewById<View>(R.id.q1option4_click_web).performClick()
        // A second answer to the same sub-question reports 0, and only the new block stays
        // highlighted.
        assertEquals(0, api.request().second.getInt("responseTime"))
        assertEquals(listOf(3), v.picked())

        val next = v.findViewById<Button>(R.id.que_next)
        // The last page labels the next button Finish, and tapping it posts exactly one
        // NextQueEvent.
        assertEquals("Finish", next.text.toString())
        next.performClick()
        assertEquals(1, events.size)
    }

    @Test
    fun thePassageTurnsAnsweredOnlyWithEverySubQuestionAndPicksComeBackOnRebuild() {
        val q = passage(4)
        // One queued reply for each of the five taps below.
        repeat(5) { api.reply("{}") }
        val v = show(q, 2, false)
        listOf(R.id.q1option3_click_web, R.id.q2option1_click_web, R.id.q3option4_click_web).forEach {
            v.findViewById<View>(it).performClick()
            // The passage stays at status 0 while any sub-question is unanswered.
            assertEquals(0, dao.queStatus("p"))
        }
        v.findViewById<View>(R.id.q4option2_click_web).performClick()
        assertEquals(1, dao.queStatus("p"))
        // Changing sub-question 2's answer after all four are answered keeps the passage at 1.
        v.findViewById<View>(R.id.q2option4_click_web).performClick()
        assertEquals(1, dao.queStatus("p"))

        val again = show(q, 2, false)
        // Indices 2, 7, 11 and 13 are s1o3, s2o4 (the latest pick), s3o4 and s4o2.
        assertEquals(listOf(2, 7, 11, 13), again.picked())
        assertEquals(View.VISIBLE, again.findViewById<View>(R.id.que_prev).visibility)
        assertEquals("Next", again.findViewById<Button>(R.id.que_next).text.toString())
    }

    @Test
    fun theTimerCountsOnlyWhileThePageIsShownAndAgainAfterNext() {
        val clock = TestScheduler()
        // The TestScheduler replaces the computation scheduler, so the timer ticks only when the
        // test advances it. The finally below resets the plugins so other tests get the real
        // schedulers.
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        try {
            val v = show(passage(2), 1, false)
            fun answerAfter(seconds: Long): Int {
                clock.advanceTimeBy(seconds, TimeUnit.SECONDS)
                // Idles the main looper so work from the ticks runs before the answer is posted.
                shadowOf(Looper.getMainLooper()).idle()
                api.reply("{}")
                v.findViewById<View>(R.id.q1option1_click_web).performClick()
                return api.request().second.getInt("responseTime")
            }
            page.setMenuVisibility(true)
            // Showing the page twice in a row must not start a second count: after 3 seconds the
            // answer reports 1 + 3.
            page.setMenuVisibility(true)
            assertEquals(1 + 3, answerAfter(3))
            page.setMenuVisibility(false)
            // Seconds spent hidden are not counted; after the page is shown again, 2 seconds
            // report 2.
            clock.advanceTimeBy(5, TimeUnit.SECONDS)
            page.setMenuVisibility(true)
            assertEquals(2, answerAfter(2))
            // Next and a new show start the count over, so 2 seconds again report 2.
            v.findViewById<Button>(R.id.que_next).performClick()
            page.setMenuVisibility(true)
            assertEquals(2, answerAfter(2))
        } finally {
            RxJavaPlugins.reset()
        }
    }

    @Test
    fun aViewRebuiltTwiceRestoresItsPicksAndKeepsOneIdPerSubQuestion() {
        api.reply("{}")
        val v = show(passage(2), 1, false)
        v.findViewById<View>(R.id.q2option3_click_web).performClick()
        val fm = page.parentFragmentManager
        repeat(2) {
            // Each detach and attach rebuilds the fragment's view.
            fm.beginTransaction().detach(page).commitNow()
            fm.beginTransaction().attach(page).commitNow()
        }
        // Hawk keeps the sub-question ids under the passage id, one per sub-question even after
        // two rebuilds.
        assertEquals(listOf("s1", "s2"), Hawk.get<List<String>>("p"))
        // Index 6 is q2 option 3, the pick made before the rebuilds.
        assertEquals(listOf(6), page.requireView().picked())
    }
}
