/*
 * Shows one practice multiple-choice question and its first four options, lets the user pick one,
 * and on Submit reveals the solution, grades the pick and stores it on the server. The question
 * body, each option and the solution render in WebViews. Text that DetectHtml flags as HTML loads
 * as is, and anything else is wrapped by utils.getHtmlString first. An option click highlights
 * that option and snapshots the answer into map; the first Submit reads map, userResponseId and
 * selectedPos to color the options and send the request, and later presses post NextQueEvent. A
 * one-second interval counts timeTaken while the fragment is visible, and grading raises the
 * shared counters in Constants.
 */
package com.talnenia.connect.ui.parent.practice.fragments

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.net.http.SslError
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.SslErrorHandler
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.nbs.connect.R
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.customviews.RegularTextView
import com.talnenia.connect.data.model.quiz.QuestionPractice
import com.talnenia.connect.model.practice.ReqStorePractice
import com.talnenia.connect.persistance.dao.ApplicationDao
import com.talnenia.connect.retrofit.ApiUtils
import com.talnenia.connect.retrofit.UserService
import com.talnenia.connect.utils.Constants
import com.talnenia.connect.utils.DetectHtml
import com.talnenia.connect.utils.Utils
import com.talnenia.connect.utils.events.NextQueEvent
import com.talnenia.connect.utils.events.PauseTimer

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

import java.util.concurrent.TimeUnit

import org.greenrobot.eventbus.EventBus
import org.koin.android.ext.android.inject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PracticeQuestionMCQFragment : Fragment() {
    /**
     * False until the first Submit press; from then on a press on the Submit button means moving
     * to the next question.
     */
    private var loadNextQue=false
    /**
     * Answer payload rebuilt by prepResponse on each option click; it stays empty until then, and
     * Submit sends a request only when it holds a questionId.
     */
    private lateinit var map: HashMap<String, Any>
    /**
     * Seconds counter starting at 1, raised once per second by the interval in setMenuVisibility
     * and never reset, so hidden periods pause the count rather than restart it.
     */
    private var timeTaken=1
    private val utils: Utils by inject()
    private val compositeDisposable= CompositeDisposable()
    private val applicationDao: ApplicationDao by inject()
    /**
     * 1 to 4 for the clicked option, 0 while nothing has been clicked; setRightAnswer compares it
     * with the correct option's position.
     */
    private var selectedPos:Int =0
    /**
     * Id of the last clicked option; it stays empty if the user submits without clicking.
     */
    private var userResponseId=""
    /**
     * Id of the option marked correct, filled in onViewCreated.
     */
    private var rightOptionId=""
    private lateinit var question_data: QuestionPractice
    private val detectHtml: DetectHtml by inject()
    val userService: UserService = ApiUtils.getUserService()

    companion object {
        private const val QUESTION = "question_key"

        // Builds the fragment with the question serialized under QUESTION, its display number
        // under "no", and "last_element" always set to false.
        fun newInstance(question: QuestionPractice, count: Int ):PracticeQuestionMCQFragment {
            val fragment = PracticeQuestionMCQFragment()

            val args = Bundle()
            args.putSerializable(QUESTION, question)
            args.putInt("no", count)
            args.putBoolean("last_element", false)



            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_practice_question_mcq, container, false)
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        map = HashMap()

        val args = requireArguments()

        question_data = args.getSerializable(QUESTION) as QuestionPractice
        // The number shown is the count passed to newInstance.
        view.findViewById<TextView>(R.id.tv_queNo).text = args.getInt("no").toString()

        rightOptionId = ""
        // If several options are marked correct, the last one wins. If none is marked,
        // rightOptionId stays "" and setRightAnswer highlights nothing.
        for (option in question_data.options) {
            if (option.correct) {
                rightOptionId = option.id
            }
        }

        // Every WebView gets JavaScript and a WebViewClient that cancels any load hitting an SSL
        // error; only the question view also gets a default font size of 17.
        view.findViewById<WebView>(R.id.question_html).settings.defaultFontSize = 17
        view.findViewById<WebView>(R.id.question_html).settings.javaScriptEnabled = true
        view.findViewById<WebView>(R.id.question_html).webViewClient = QuestionHtmlWebViewClient()
        view.findViewById<WebView>(R.id.option1_html).settings.javaScriptEnabled = true
        view.findViewById<WebView>(R.id.option1_html).webViewClient = Option1HtmlWebViewClient()
        view.findViewById<WebView>(R.id.option2_html).settings.javaScriptEnabled = true
        view.findViewById<WebView>(R.id.option2_html).webViewClient = Option2HtmlWebViewClient()
        view.findViewById<WebView>(R.id.option3_html).settings.javaScriptEnabled = true
        view.findViewById<WebView>(R.id.option3_html).webViewClient = Option3HtmlWebViewClient()
        view.findViewById<WebView>(R.id.option4_html).settings.javaScriptEnabled = true
        view.findViewById<WebView>(R.id.option4_html).webViewClient = Option4HtmlWebViewClient()

        // A stored status of 1 re-highlights the option saved earlier. Only the highlight comes
        // back: selectedPos, userResponseId and map are untouched, so Submit stores nothing until
        // an option is clicked again.
        val questionStatus = applicationDao.getQuestionStatusById(question_data.id)
        if (questionStatus != null && questionStatus.ques_status == 1) {
            val optionId = questionStatus.optionId
            // Indexes 0 to 3 are read directly, so a question with fewer than four options throws
            // here; an optionId that matches none leaves every option unhighlighted.
            if (optionId == question_data.options[0].id) {
                setOption1()
            } else if (optionId == question_data.options[1].id) {
                setOption2()
            } else if (optionId == question_data.options[2].id) {
                setOption3()
            } else if (optionId == question_data.options[3].id) {
                setOption4()
            }
        }

        view.findViewById<Button>(R.id.submit_answer).run {
            typeface = utils.regularFont
        }

        // Each option and then the body go through the same choice: HTML loads as is, anything
        // else is wrapped by utils.getHtmlString; all load as UTF-8 text/html with a null
        // encoding.
        if (detectHtml.isHtml(question_data.options[0].value)) {
            view.findViewById<WebView>(R.id.option1_html)
                .loadData(question_data.options[0].value, "text/html; charset=UTF-8", null)
        } else {
            view.findViewById<WebView>(R.id.option1_html)
                .loadData(utils.getHtmlString(question_data.options[0].value), "text/html; charset=UTF-8", null)
        }
        if (detectHtml.isHtml(question_data.options[1].value)) {
            view.findViewById<WebView>(R.id.option2_html)
                .loadData(question_data.options[1].value, "text/html; charset=UTF-8", null)
        } else {
            view.findViewById<WebView>(R.id.option2_html)
                .loadData(utils.getHtmlString(question_data.options[1].value), "text/html; charset=UTF-8", null)
        }
        if (detectHtml.isHtml(question_data.options[2].value)) {
            view.findViewById<WebView>(R.id.option3_html)
                .loadData(question_data.options[2].value, "text/html; charset=UTF-8", null)
        } else {
            view.findViewById<WebView>(R.id.option3_html)
                .loadData(utils.getHtmlString(question_data.options[2].value), "text/html; charset=UTF-8", null)
        }
        if (detectHtml.isHtml(question_data.options[3].value)) {
            view.findViewById<WebView>(R.id.option4_html)
                .loadData(question_data.options[3].value, "text/html; charset=UTF-8", null)
        } else {
            view.findViewById<WebView>(R.id.option4_html)
                .loadData(utils.getHtmlString(question_data.options[3].value), "text/html; charset=UTF-8", null)
        }

        if (detectHtml.isHtml(question_data.body)) {
            view.findViewById<WebView>(R.id.question_html)
                .loadData(question_data.body, "text/html; charset=UTF-8", null)
        } else {
            view.findViewById<WebView>(R.id.question_html)
                .loadData(utils.getHtmlString(question_data.body), "text/html; charset=UTF-8", null)
        }




        // The button acts in two phases keyed on loadNextQue. Example: pick option 2 and press
        // Submit, and the solution appears, options are colored, PauseTimer is posted, the label
        // becomes Next and the answer is stored; press again and NextQueEvent is posted, as on
        // every later press.
        view.findViewById<Button>(R.id.submit_answer).setOnClickListener {
            if (loadNextQue) {
                EventBus.getDefault().post(NextQueEvent())
                loadNextQue = true
            } else {
                view.findViewById<RegularTextView>(R.id.solution_textView).visibility = View.VISIBLE
                // The solution is loaded as given, without the HTML check used for the body and
                // options.
                view.findViewById<WebView>(R.id.load_answer).loadData(question_data.solution, "text/html; charset=UTF-8", null)
                // Both graders read userResponseId; setRightAnswer also reads selectedPos, which
                // only the option clicks set.
                setRightAnswer()
                setWrongAnswer()
                EventBus.getDefault().post(PauseTimer())
                loadNextQue = true
                view.findViewById<Button>(R.id.submit_answer).text = "Next"

                // A questionId exists in map only after prepResponse ran, so submitting with no
                // option clicked reveals the answer but sends nothing.
                if (map["questionId"] != null) {
                    callStorePracticeApi()
                }
            }
        }

        // Each option row sets the position first, then redraws all four highlights, then
        // snapshots the answer, so the last click before Submit is the one graded and stored.
        view.findViewById<LinearLayout>(R.id.option1_click_web).setOnClickListener {
            selectedPos = 1
            setOption1()
            prepResponse(question_data.options[0].id)
        }

        view.findViewById<LinearLayout>(R.id.option2_click_web).setOnClickListener {
            selectedPos = 2
            setOption2()
            prepResponse(question_data.options[1].id)
        }

        view.findViewById<LinearLayout>(R.id.option3_click_web).setOnClickListener {
            selectedPos = 3
            setOption3()
            prepResponse(question_data.options[2].id)
        }

        view.findViewById<LinearLayout>(R.id.option4_click_web).setOnClickListener {
            selectedPos = 4
            setOption4()
            prepResponse(question_data.options[3].id)
        }

    }


    /**
     * Example: visible for 3 s, hidden, then visible again for 2 s leaves timeTaken at 1 + 3 + 2 =
     * 6; the first tick comes one second after each start.
     */
    override fun setMenuVisibility(visible: Boolean) {
        // Each call stops the running interval, so one at most runs, and only while the question
        // is shown; onDestroy stops it too.
        compositeDisposable.clear()
        if (visible) {
            val disposable: Disposable = Observable.interval(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { timeTaken++ }
            compositeDisposable.add(disposable)
        }
        super.setMenuVisibility(visible)
    }

    /**
     * Stops the timer if the fragment is destroyed while still counting.
     */
    override fun onDestroy() {
        compositeDisposable.clear()
        super.onDestroy()
    }

    /**
     * Rebuilds map from scratch on each click. responseTime is timeTaken at the click, not at
     * Submit: clicking at timeTaken 7 and submitting at 12 sends 7. A null id gives an empty
     * options list and leaves userResponseId as it was.
     */
    private fun prepResponse(optId: String?) {
        map = HashMap()
        val ansList: MutableList<String> = ArrayList()

        if (optId != null) {
            ansList.add(optId)
        }

        // callStorePracticeApi reads the attempt id from utils again rather than from this entry.
        map["practiceAttemptId"] = utils.currentAttemptId
        map["questionId"] = question_data.id
        map["responseTime"] = timeTaken
        map["options"] = ansList
        if (optId != null) {
            userResponseId = optId
        }
    }

    /**
     * Setting a background resource can replace a view's padding with the drawable's, so the four
     * paddings are saved first and restored afterwards.
     */
    private fun setViewBackgroundWithoutResettingPadding(v: View, backgroundResId: Int) {
        val paddingBottom = v.paddingBottom
        val paddingLeft = v.paddingLeft
        val paddingRight = v.paddingRight
        val paddingTop = v.paddingTop
        v.setBackgroundResource(backgroundResId)
        v.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom)
    }

    /**
     * setOption2 to setOption4 follow the same pattern, with the selected index moved to their own
     * option and the other three deselected.
     */
    private fun setOption1() { // select the option 1
        var view = requireView().findViewById<WebView>(R.id.option1_html)
        makeSelection(view)

        view = requireView().findViewById(R.id.option2_html)
        makeDeselection(view)

        view = requireView().findViewById(R.id.option3_html)
        makeDeselection(view)

        view = requireView().findViewById(R.id.option4_html)
        makeDeselection(view)
    }

    private fun setOption2() {
        var view = requireView().findViewById<WebView>(R.id.option1_html)
        makeDeselection(view)

        view = requireView().findViewById(R.id.option2_html)
        makeSelection(view)

        view = requireView().findViewById(R.id.option3_html)
        makeDeselection(view)

        view = requireView().findViewById(R.id.option4_html)
        makeDeselection(view)
    }

    private fun setOption3() {
        var view = requireView().findViewById<WebView>(R.id.option1_html)
        makeDeselection(view)

        view = requireView().findViewById(R.id.option2_html)
        makeDeselection(view)

        view = requireView().findViewById(R.id.option3_html)
        makeSelection(view)

        view = requireView().findViewById(R.id.option4_html)
        makeDeselection(view)
    }

    private fun setOption4() {
        var view = requireView().findViewById<WebView>(R.id.option1_html)
        makeDeselection(view)

        view = requireView().findViewById(R.id.option2_html)
        makeDeselection(view)

        view = requireView().findViewById(R.id.option3_html)
        makeDeselection(view)

        view = requireView().findViewById(R.id.option4_html)
        makeSelection(view)
    }

    /**
     * Acts only for a wrong pick: it paints the picked option with the incorrect color and adds
     * one to the shared Constants.INCORRECT_COUNT. If userResponseId matches no option id, nothing
     * is painted or counted.
     */
    private fun setWrongAnswer() {
        if (!userResponseId.contentEquals(rightOptionId)) {
            if (userResponseId == question_data.options[0].id) {
                val view = requireView().findViewById<WebView>(R.id.option1_html)
                showIncorrect(view)
                Constants.INCORRECT_COUNT++
            } else if (userResponseId == question_data.options[1].id) {
                val view = requireView().findViewById<WebView>(R.id.option2_html)
                showIncorrect(view)
                Constants.INCORRECT_COUNT++
            } else if (userResponseId == question_data.options[2].id) {
                val view = requireView().findViewById<WebView>(R.id.option3_html)
                showIncorrect(view)
                Constants.INCORRECT_COUNT++
            } else if (userResponseId == question_data.options[3].id) {
                val view = requireView().findViewById<WebView>(R.id.option4_html)
                showIncorrect(view)
                Constants.INCORRECT_COUNT++
            }
        }

    }

    /**
     * Adds one to Constants.RIGHT_COUNT when the pick matches, then marks the correct option:
     * painted with the correct color if selectedPos is its position, otherwise its corrFrame
     * overlay is shown. Example: the correct option is third and the user picked the first, so
     * corrFrame_3 appears while setWrongAnswer paints option 1 as incorrect.
     */
    private fun setRightAnswer() {

        if (userResponseId.contentEquals(rightOptionId)) {
            Constants.RIGHT_COUNT++
        }

        // The correct option is found by id but the pick is checked by position, so selectedPos 1
        // to 4 must line up with options[0] to options[3].
        if (rightOptionId == question_data.options[0].id) {
            if (selectedPos == 1) {
                val view = requireView().findViewById<WebView>(R.id.option1_html)
                showCorrect(view)
            } else {
                requireView().findViewById<RelativeLayout>(R.id.corrFrame_1).visibility = View.VISIBLE
            }
        } else if (rightOptionId == question_data.options[1].id) {
            if (selectedPos == 2) {
                val view = requireView().findViewById<WebView>(R.id.option2_html)
                showCorrect(view)
            } else {
                requireView().findViewById<RelativeLayout>(R.id.corrFrame_2).visibility = View.VISIBLE
            }
        } else if (rightOptionId == question_data.options[2].id) {
            if (selectedPos == 3) {
                val view = requireView().findViewById<WebView>(R.id.option3_html)
                showCorrect(view)
            } else {
                requireView().findViewById<RelativeLayout>(R.id.corrFrame_3).visibility = View.VISIBLE
            }
        } else if (rightOptionId == question_data.options[3].id) {
            if (selectedPos == 4) {
                val view = requireView().findViewById<WebView>(R.id.option4_html)
                showCorrect(view)
            } else {
                requireView().findViewById<RelativeLayout>(R.id.corrFrame_4).visibility = View.VISIBLE
            }
        }

    }

    /**
     * These five clients only cancel a load when an SSL error occurs; one is attached to each
     * WebView at setup and replaced by a state client once that view is highlighted.
     */
    inner class QuestionHtmlWebViewClient: WebViewClient() {
        override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
            handler.cancel()
        }
    }

    inner class Option1HtmlWebViewClient: WebViewClient() {
        override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
            handler.cancel()
        }
    }

    inner class Option2HtmlWebViewClient: WebViewClient() {
        override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
            handler.cancel()
        }
    }

    inner class Option3HtmlWebViewClient: WebViewClient() {
        override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
            handler.cancel()
        }
    }

    inner class Option4HtmlWebViewClient: WebViewClient() {
        override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
            handler.cancel()
        }
    }

    /**
     * Each of the four painters sets a background color when a context is attached, swaps in its
     * own client and reloads so the content is redrawn over the new color. Without a context the
     * color is skipped, but the client swap and reload still happen.
     */
    fun makeSelection(webview: WebView) {

        context?.let {
            webview.setBackgroundColor(ContextCompat.getColor(it, R.color.selected_pratice_color))
        }
        webview.webViewClient = SelectionWebViewClient()
        webview.reload()
    }


    fun makeDeselection(webView: WebView) {

        context?.let {
            webView.setBackgroundColor(ContextCompat.getColor(it, R.color.white))
        }
        webView.webViewClient = DeselectionWebViewClient()
        webView.reload()
    }

    fun showCorrect(webView: WebView) {

        context?.let {
            webView.setBackgroundColor(ContextCompat.getColor(it, R.color.correct_color))
        }
        webView.webViewClient = CorrectWebViewClient()
        webView.reload()
    }

    fun showIncorrect(webView: WebView) {
        context?.let {
            webView.setBackgroundColor(ContextCompat.getColor(it, R.color.incorrect_color))
        }
        webView.webViewClient = IncorrectWebViewClient()
        webView.reload()
    }

    /**
     * The four state clients override the page callbacks with empty bodies and return null from
     * shouldInterceptRequest, so the WebView loads every request itself; only the SSL cancel adds
     * behavior.
     */
    inner class SelectionWebViewClient: WebViewClient() {

        override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
            handler.cancel()
        }

        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {

        }

        override fun onPageFinished(view: WebView, url: String) {

        }

        override fun onReceivedError(
            view: WebView, errorCode: Int, description: String,
            failingUrl: String
        ) {

        }

        override fun shouldInterceptRequest(view: WebView, url: String): WebResourceResponse? {
            return null
        }
    }

    /**
     * Same behavior as SelectionWebViewClient; attached by showCorrect.
     */
    inner class CorrectWebViewClient: WebViewClient() {

        override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
            handler.cancel()
        }

        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {

        }

        override fun onPageFinished(view: WebView, url: String) {

        }

        override fun onReceivedError(
            view: WebView, errorCode: Int, description: String,
            failingUrl: String
        ) {

        }

        override fun shouldInterceptRequest(view: WebView, url: String): WebResourceResponse? {
            return null
        }
    }

    /**
     * Same behavior as SelectionWebViewClient; attached by showIncorrect.
     */
    inner class IncorrectWebViewClient: WebViewClient() {
        override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
            handler.cancel()
        }

        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {

        }

        override fun onPageFinished(view: WebView, url: String) {

        }

        override fun onReceivedError(
            view: WebView, errorCode: Int, description: String,
            failingUrl: String
        ) {

        }

        override fun shouldInterceptRequest(view: WebView, url: String): WebResourceResponse? {
            return null
        }
    }

    /**
     * Same behavior as SelectionWebViewClient; attached by makeDeselection.
     */
    inner class DeselectionWebViewClient: WebViewClient() {

        override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
            handler.cancel()
        }

        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {

        }

        override fun onPageFinished(view: WebView, url: String) {

        }

        override fun onReceivedError(
            view: WebView, errorCode: Int, description: String,
            failingUrl: String
        ) {

        }

        override fun shouldInterceptRequest(view: WebView, url: String): WebResourceResponse? {
            return null
        }
    }

    /**
     * Sends the answer snapshot taken at the last option click, with the question type fixed to
     * MCQ and the attempt id read from utils at send time. The token falls back to a single space
     * when none is stored, and the call runs asynchronously with StorePracticeCallback.
     */
    fun callStorePracticeApi() {
        val token = "Bearer " + Prefs.getString("token", " ")

        val dto = ReqStorePractice()
        // The casts mirror the types prepResponse put in map; a missing key gives null.
        dto.options = map["options"] as List<String>?
        dto.practiceAttemptId = utils.currentAttemptId
        dto.questionId = map["questionId"] as String?
        dto.questionType = "MCQ"
        dto.responseTime = map["responseTime"] as Int?

        userService.storePracticeResponse(token, dto).enqueue(StorePracticeCallback())
    }

    /**
     * A failed store or an error reply is reported; a stored response needs nothing more.
     */
    inner class StorePracticeCallback<T>: Callback<T> {
        /**
         * Any unsuccessful reply shows the same toast as a network failure; both skip the toast
         * once the fragment has no context.
         */
        override fun onResponse(call: Call<T>, response: Response<T>) {
            if (!response.isSuccessful) {
                context?.let { Toast.makeText(it, "Failed to save your answer", Toast.LENGTH_SHORT).show() }
            }
        }

        override fun onFailure(call: Call<T>, t: Throwable) {
            context?.let { Toast.makeText(it, "Failed to save your answer", Toast.LENGTH_SHORT).show() }
        }
    }
}
